package com.galrifen;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow switches children without their in/out animations, so
 * BaseFragment's animation listeners (which load a page once it has slid in) never run. This
 * shadow implements nothing: the framework's ViewAnimator runs as on a device. Registered in
 * robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
