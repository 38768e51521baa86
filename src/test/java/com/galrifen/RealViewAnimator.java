package com.galrifen;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow swaps the children without their in/out animations, so an
 * AnimationListener (BaseFragment registers a page's title bar, back button and first load in
 * onAnimationEnd) never hears the end. With this shadow ViewFlipper runs its real code, as on a
 * phone. Use with @Config(shadows = RealViewAnimator.class).
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
