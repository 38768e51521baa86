/*
 * Shrinks a page toward its outer edge as it leaves the centre.
 */
package lib.widget.viewpager.transformer;

import android.view.View;

public class ScaleInOutTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setPivotY(view.getHeight() / 2.0f);
        // Equals 1 minus |position|, so -0.25 gives 0.75.
        float scale = position < 0 ? 1 + position : 1 - position;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
