/*
 * Checks two widget rules under Robolectric with native graphics. The first is that both Roboto
 * text views shrink a two-line text until it fits the view's width, but never below 12sp. The
 * second is that ChangePageHelper.showInitFragment cuts a pager's adapter back to its first
 * fragment and shows it. refit lays out the same view at a new width on each call and calls
 * setReFitText through reflection, so one helper serves both view classes, which are held here
 * only as TextView.
 */
package com.galrifen.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.galrifen.widget.robototextview.robotoFont_Reqular;
import com.galrifen.widget.robototextview.robotoFont_Thin;
import com.galrifen.widget.viewpager.ChangePageHelper;
import com.galrifen.widget.viewpager.CustomFragmentAdapter;
import com.galrifen.widget.viewpager.CustomViewPager;
import com.humaxdigital.mobile.quantume.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of the app's own widgets: the shrink-to-fit Roboto text views and the tab pager's page list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetRulesTest {

    /** The text size in px after the view, width px wide with padding px each side, refits the welcome text. */
    private static float refit(TextView view, int width, int padding) throws Exception {
        // Every call starts again from 24sp because the loop below refits the same view three
        // times, so each result depends only on the width and padding, not on the size left by the
        // previous refit.
        view.setTextSize(24);
        view.setPadding(padding, 0, padding, 0);
        ((Activity) view.getContext()).setContentView(view);
        // Exact specs fix the view at width by 200 px, so the room left for text is width minus
        // twice the padding; for 40 and 30 that is 40 - 60 = -20 px, the no-room case.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // Layout gives the view its bounds, so the refit sees the measured width rather than zero.
        view.layout(0, 0, width, 200);
        // The second line of the text is the longer one, 25 characters against 14, so it is the
        // line that must fit.
        view.getClass().getMethod("setReFitText", String.class).invoke(view, "Welcome, Robin\nYour home network is fine");
        // getTextSize reports px, not sp, which is why the test converts its 12sp floor to px.
        return view.getTextSize();
    }

    @Test
    public void refitShrinksTheLongestLineToTheWidthButNotBelowTwelveSp() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The 12sp floor converted to px through scaledDensity, the unit getTextSize returns.
        float min = 12 * a.getResources().getDisplayMetrics().scaledDensity;
        for (TextView view : Arrays.asList(new robotoFont_Reqular(a), new robotoFont_Thin(a))) {
            // At 300 px the size must land strictly between the floor and the 24 set in refit,
            // which proves the view shrank without reaching the floor.
            float fitted = refit(view, 300, 0);
            assertTrue(view.getClass().getSimpleName() + " " + fitted, fitted > min && fitted < 24);
            // At 100 px even the floor is too wide, so the size stops at the floor; the 1 px
            // tolerance allows for rounding.
            assertEquals(min, refit(view, 100, 0), 1f);
            // the padding leaves no room at all: the refit still ends
            assertEquals(min, refit(view, 40, 30), 1f);
        }
    }

    @Test
    public void returningToTheFirstPageKeepsOnlyTheFirstPage() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Three distinct fragments, so that assertSame can tell the first one apart from the
        // others.
        List<Fragment> pages = Arrays.asList(new Fragment(), new Fragment(), new Fragment());
        CustomViewPager pager = new CustomViewPager(a);
        pager.setId(R.id.main_viewpager);
        a.setContentView(pager);
        // The adapter gets a resizable ArrayList copy because its list must shrink from 3 pages to
        // 1, while pages keeps the three originals for the identity check.
        CustomFragmentAdapter adapter = new CustomFragmentAdapter(a.getSupportFragmentManager(), new ArrayList<>(pages));
        pager.setAdapter(adapter);
        // Leaves the first page so the test shows that showInitFragment both trims the list and
        // moves the pager back to item 0.
        pager.setCurrentItem(1);
        ChangePageHelper.showInitFragment(pager);
        assertEquals(1, adapter.getCount());
        assertSame(pages.get(0), adapter.getFragment(0));
        assertEquals(0, pager.getCurrentItem());
    }
}
