/*
 * Shows the fourth setup step: onCreateView inflates the layout, findView has Glide load the step
 * image into its icon with fitCenter, and onDetach clears that request and the reference.
 */
package com.galrifen.menu.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;

public class Wizard4 extends Fragment {
    private View view;

    private ImageView wizard_setup4_icon;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setup_step_4, container, false);
        findView();
        return view;
    }

    public static Wizard4 newInstance() {
        return new Wizard4();
    }

    private void findView() {
        wizard_setup4_icon = view.findViewById(R.id.wizard_setup4_icon);
        Glide.with(this).load(R.mipmap.gr_wizard_4).fitCenter().into(wizard_setup4_icon);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Covers a fragment detached without a view ever being created; nulling keeps a later call
        // from clearing again.
        if(wizard_setup4_icon != null) {
            Glide.clear(wizard_setup4_icon);
            wizard_setup4_icon = null;
        }
    }
}
