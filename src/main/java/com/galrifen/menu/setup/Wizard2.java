/*
 * Shows the second setup step: onCreateView inflates its layout, then init, which needs that view,
 * has Glide load the step image into the icon with fitCenter scaling. onDetach clears the request
 * and drops the reference.
 */
package com.galrifen.menu.setup;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;

public class Wizard2 extends Fragment implements View.OnClickListener {
    private View view;
    private Context context;
    private LinearLayout close_setup;
    private float touchDownX,touchUpX;

    private ImageView wizard_setup2_icon;

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setup_step_2, container, false);
        init();
        return view;
    }

    public static Wizard2 newInstance() {
        return new Wizard2();
    }

    private void init() {
        // Must run after inflation, because the lookup reads the view field that onCreateView set
        // just before.
        wizard_setup2_icon = view.findViewById(R.id.wizard_setup2_icon);
        Glide.with(this).load(R.mipmap.gr_wizard_2).fitCenter().into(wizard_setup2_icon);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Skipped when no view was made; nulling the field makes a repeat call a no-op.
        if(wizard_setup2_icon != null) {
            Glide.clear(wizard_setup2_icon);
            wizard_setup2_icon = null;
        }
    }
}
