package com.galrifen;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The phone's ViewAnimator (ViewFlipper) for the app's host: Robolectric's own shadow switches the
 * children without their in/out animations, and the fragments wire a page (top bar, back button,
 * first fetch) only when its slide-in animation ends. With no method replaced, the real code runs.
 * Named in src/test/resources/robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
