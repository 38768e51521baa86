/*
 * Shows the first step of the setup wizard as a Fragment. It inflates setup_step_0, loads the
 * gr_wizard_0 image into its icon with Glide, and releases that image load when the fragment
 * detaches.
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

public class Wizard0 extends Fragment implements View.OnClickListener{
    private View view;
    private ImageView wizard_setup0_icon;
    private LinearLayout close_setup;
    private Context context;

    private float touchDownX;
    private float touchUpX;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view=inflater.inflate(R.layout.setup_step_0,container,false);

        init();

       return view;
    }

    public static Wizard0 newInstance(){
        return new Wizard0();
    }

    private void init(){


        wizard_setup0_icon =view.findViewById(R.id.wizard_setup0_icon);


        // Glide.with(this) binds the load to this fragment's lifecycle, so it pauses and stops
        // with the fragment.
        Glide.with(this).load(R.mipmap.gr_wizard_0).fitCenter().into(wizard_setup0_icon);

    }





    @Override
    public void onClick(View v) {

    }

    /**
     * Clears the Glide target and drops the view reference. The null check makes a second detach,
     * or a detach before onCreateView, do nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (wizard_setup0_icon != null) {
            Glide.clear(wizard_setup0_icon);
            wizard_setup0_icon = null;
        }


    }
}
