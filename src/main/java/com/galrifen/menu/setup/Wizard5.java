/*
 * Shows the last setup step: onCreateView inflates its layout, then findView loads the step image
 * through Glide with fitCenter and fills a text view with formatted text from a string resource.
 * onDetach clears only the image request and its reference.
 */
package com.galrifen.menu.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.humaxdigital.mobile.quantume.R;

public class Wizard5 extends Fragment implements View.OnClickListener {
    private View view;
    private LinearLayout done_setup;

    private ImageView wizard_setup5_icon;
    private TextView wizard_setup_txt;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setup_step_5, container, false);
        findView();
        return view;
    }

    public static Wizard5 newInstance() {
        return new Wizard5();
    }

    private void findView() {
        wizard_setup5_icon = view.findViewById(R.id.wizard_setup5_icon);
        Glide.with(this).load(R.mipmap.gr_wizard_5).fitCenter().into(wizard_setup5_icon);

        wizard_setup_txt = view.findViewById(R.id.wizard_setup5_txt);
        // The resource is parsed as HTML so its markup shows as styled spans; getActivity is
        // non-null here because onCreateView runs while the fragment is attached. SPANNABLE keeps
        // the text open to later span changes.
        wizard_setup_txt.setText(Html.fromHtml(getActivity().getString(R.string.setup_6_content)), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(wizard_setup5_icon != null) {
            Glide.clear(wizard_setup5_icon);
            wizard_setup5_icon = null;
        }

    }
}
