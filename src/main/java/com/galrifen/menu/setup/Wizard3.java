/*
 * Shows the third setup step: onCreateView inflates its layout, then findView fills it, loading
 * two images through Glide at their default scaling and setting the step's text from a string
 * resource. onDetach clears both Glide requests and drops both references.
 */
package com.galrifen.menu.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;

public class Wizard3 extends Fragment {
    private View view;

    private ImageView wizard_setup3_icon;
    private ImageView wizard_setupi_icon;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setup_step_3, container, false);
        findView();
        return view;
    }

    public static Wizard3 newInstance() {
        return new Wizard3();
    }

    /**
     * Public, but it reads the inflated view field, so it works only after onCreateView has set
     * it; called earlier it throws NullPointerException.
     */
    public void findView() {
        wizard_setup3_icon = view.findViewById(R.id.wizard_setup3_icon);
        Glide.with(this).load(R.mipmap.gr_wizard_3).into(wizard_setup3_icon);

        wizard_setupi_icon = view.findViewById(R.id.wizard_setupi_icon);
        Glide.with(this).load(R.mipmap.gr_wizard_3i).into(wizard_setupi_icon);
        TextView setup_content = view.findViewById(R.id.setup_content_3);
        // The text is set in code, so it replaces any text the layout declares.
        setup_content.setText(R.string.setup_4_content);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(wizard_setup3_icon != null) {
            Glide.clear(wizard_setup3_icon);
            wizard_setup3_icon = null;
        }
        if(wizard_setupi_icon != null) {
            Glide.clear(wizard_setupi_icon);
            wizard_setupi_icon = null;
        }
    }
}
