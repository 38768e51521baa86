/*
 * Shows the first setup step: onCreateView inflates the step layout, then findView, which needs
 * that inflated view, has Glide load the step image into the icon scaled with fitCenter. onDetach
 * clears that Glide request and drops the icon reference, so the image is loaded once per created
 * view and released when the fragment leaves its activity.
 */
package com.galrifen.menu.setup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;

import java.util.ArrayList;
import java.util.List;

public class Wizard1 extends Fragment {
    private View view;
    private List<Boolean> setuplist = new ArrayList<>();
    private int setupIndex;
    private Context context;
    private View setup_view;
    private List<Integer> image_list = new ArrayList<>();
    private boolean change = true;

    private static Bitmap wizard_02;
    private static Bitmap wizard_03;

    private ImageView wizard_setup1_icon;
    private boolean clearfrag = false;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves adding the view to the container to the fragment manager; the
        // container only supplies layout parameters here.
        view = inflater.inflate(R.layout.setup_step_1, container, false);
        findView();
        return view;
    }

    public static Wizard1 newInstance() {
        return new Wizard1();
    }

    private void findView() {
        wizard_setup1_icon = view.findViewById(R.id.wizard_setup1_icon);
        Glide.with(this).load(R.mipmap.gr_wizard_1).fitCenter().into(wizard_setup1_icon);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The check skips clearing when no view was ever created, and nulling the field makes a
        // second call do nothing.
        if(wizard_setup1_icon != null) {
            Glide.clear(wizard_setup1_icon);
            wizard_setup1_icon = null;
        }
    }
}
