/*
 * Shows text in the bundled Roboto Regular face and can shrink the text size so the longest line
 * fits the view's width. Each constructor loads the font through init. setReFitText sets the text
 * first and then calls refitText, which measures the longest line with the view's Paint and lowers
 * the size one pixel at a time. findStr separately counts regex matches in a string.
 */
package com.galrifen.widget.robototextview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class robotoFont_Reqular extends AppCompatTextView {

    public robotoFont_Reqular(Context context) {
        super(context);
        init(context);
    }

    public robotoFont_Reqular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public robotoFont_Reqular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The asset font is skipped in the layout editor preview; at run time createFromAsset
        // throws if the asset path is missing.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            super.setTypeface(tf);
        }
    }

    /**
     * getWidth is 0 until layout, so a call before the view is measured leaves the size unchanged.
     */
    private void refitText(String text) {
        int textWidth;
        int textViewWidth = getWidth();
        if (text != null && !text.isEmpty() && textViewWidth > 0) {
            // With several lines, the one with the most characters is measured, not the widest in
            // pixels; an earlier line wins a tie.
            String[] strList = text.split("\n");
            int maxLength = text.length();
            String longestLine = text;
            if (strList.length > 1) {
                maxLength = Integer.MIN_VALUE;
                for (String str : strList) {
                    int length = str.length();
                    if (maxLength < length) {
                        maxLength = length;
                        longestLine = str;
                    }
                }
            }
            // For example, a 300px view with 10px padding on each side gives 280px.
            int availableTextViewWidth = (textViewWidth - getPaddingLeft()) - getPaddingRight();
            float[] widths = new float[maxLength];
            Rect boundsRect = new Rect();
            getPaint().getTextBounds(longestLine, 0, maxLength, boundsRect);
            textWidth = boundsRect.width();

            // shrink the text size until the longest line fits the available width, but not below
            // 12sp, the smallest size the platform's own auto-size text takes
            float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                    getResources().getDisplayMetrics());
            float textSize = getTextSize();
            // Each pass drops 1px and measures again; from 40px with a 36px floor, a line that
            // never fits ends at 36 because 35 would be below the floor.
            while (true) {
                if (textWidth <= availableTextViewWidth || textSize - 1.0f < minTextSize) {
                    break;
                }
                float nextTextSize = textSize - 1.0f;
                // Only the Paint takes each trial size, which avoids a relayout per step;
                // setTextSize then applies the final pixel value to the view.
                getPaint().setTextSize(nextTextSize);
                getPaint().getTextBounds(longestLine, 0, maxLength, boundsRect);
                textWidth = boundsRect.width();
                textSize = nextTextSize;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setReFitText(String str) {
        super.setText(str);
        if (str != null) {
            refitText(str.toString());
        }
    }

    public void setReFitText(String str, BufferType type) {
        super.setText(str, type);
        if (str != null) {
            refitText(str.toString());
        }
    }

    /**
     * key_text is compiled as a regex and matches do not overlap, so findStr("aaa", "aa") is 1 and
     * "." matches any character.
     */
    public static int findStr(String md_text, String key_text) {
        int count = 0;
        Matcher m = Pattern.compile(key_text).matcher(md_text);
        while (m.find()) {
            count++;
        }
        return count;
    }

    public String Regular = "Regular";
    public String Light = "Light";
    public String Italic = "Italic";
    public String Bold = "Bold";

}
