package com.galrifen.widget.waitingpage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;

/**
 * Overlay that starts INVISIBLE and shows a message, falling back to a default text when the
 * message is empty.
 */
public class WaitingPage extends FrameLayout
{
    private TextView messageTextView;

    public WaitingPage(Context context)
    {
        this(context, null);
    }

    public WaitingPage(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WaitingPage(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflation must happen here so messageTextView is set before setMessage can be called.
        findView();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // The page is never left GONE by this path; GONE is mapped to INVISIBLE. The setVisibility
        // call below re-enters once and stops because the value then matches. The page's own
        // visibility is read: on attach the argument is the parent's, which would show the page.
        if(getVisibility() == View.VISIBLE)
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.INVISIBLE);
    }

    private void findView()
    {
        // attachToRoot is true, so the inflated children are added under this FrameLayout and
        // findViewById below can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.temp_waiting_page, this, true);

        messageTextView = (TextView) findViewById(R.id.waiting_page_message);
        setVisibility(INVISIBLE);
    }

    public void setMessage(final @NonNull String message)
    {
        messageTextView.setText(message.isEmpty() ? "Please wait" : message);
    }
}
