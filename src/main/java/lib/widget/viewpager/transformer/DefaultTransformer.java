/*
 * Writes neutral translation, scale and alpha on every call whatever the position, so pages look
 * as with no transformer.
 */
package lib.widget.viewpager.transformer;

import android.view.View;

/**
 * The plain slide: pages keep their normal position, scale and opacity.
 */
public class DefaultTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setAlpha(1);
    }
}
