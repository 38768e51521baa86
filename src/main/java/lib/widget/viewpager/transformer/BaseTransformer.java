/*
 * PageTransformer base that passes every transformPage call unchanged to onTransform, so
 * subclasses implement only that method.
 */
package lib.widget.viewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * position is the page's offset from the centre: 0 is the current page, -1 one page to the
 * left, 1 one page to the right.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }

    protected abstract void onTransform(View view, float position);
}
