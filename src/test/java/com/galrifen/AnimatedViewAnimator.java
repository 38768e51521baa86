package com.galrifen;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow switches pages without their in/out animations, so the
 * app's page stacks (BaseFragment) never hear an animation end, which is where a page is wired up
 * and loads its settings. This shadow implements nothing: the real ViewAnimator runs, and the
 * animations run on Robolectric's view animation runner. Registered in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class AnimatedViewAnimator extends ShadowViewGroup {
}
