/*
 * RevealAnimation's animator writes each frame's radius through setRadius, and setClipping
 * switches the circular outline on or off. The outline provider reads the current radius whenever
 * the platform asks for the outline, so every radius change reshapes the visible circle.
 */
package lib.animation.circularreveal;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * State of one circular reveal: the target, the circle centre and the current radius. While
 * clipping is on, the target is clipped to that circle through its outline (API 21 and up;
 * older platforms show the target unclipped).
 */
public class RevealValues
{
    private final View target;
    private final int centerX;
    private final int centerY;
    private float radius;

    public RevealValues(View target, int centerX, int centerY, float startRadius)
    {
        this.target = target;
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = startRadius;
    }

    public View getTarget()
    {
        return target;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // This makes the platform ask getOutline again, so the clip follows the new radius on
            // each frame.
            target.invalidateOutline();
        }
    }

    public float getRadius()
    {
        return radius;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setClipping(boolean clipping)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            return;
        }
        if (clipping)
        {
            target.setOutlineProvider(new ViewOutlineProvider()
            {
                @Override
                public void getOutline(View view, Outline outline)
                {
                    // Example: centre (100, 200) and radius 50.7 truncate to 50, giving the oval
                    // (50, 150, 150, 250).
                    int r = (int) radius;
                    outline.setOval(centerX - r, centerY - r, centerX + r, centerY + r);
                }
            });
            target.setClipToOutline(true);
        } else
        {
            target.setClipToOutline(false);
            // BACKGROUND is the platform's default provider, which outlines the view by its
            // background.
            target.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }
    }
}
