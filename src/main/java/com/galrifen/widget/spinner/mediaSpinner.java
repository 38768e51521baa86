/*
 * A text view that opens a drop-down popup holding a RecyclerView list fed by a TreeViewAdapter.
 * onFinishInflate builds the popup and its list, so setAdapter, setLayoutManager and
 * setOnDismissListener only work after inflation. setOnTreeNodeListener forwards to the stored
 * adapter, so it must come after setAdapter. A click on the view toggles the popup. On opening,
 * showPop hands control to a preShowAction when one is set, and otherwise calls show(), which
 * sizes the popup to the view and places it.
 */
package com.galrifen.widget.spinner;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.widget.robototextview.robotoFont_Reqular;

import lib.widget.recyclertreeview_lib.TreeViewAdapter;

public class mediaSpinner extends robotoFont_Reqular {
    private Context mContext;
    private PopupWindow mDropView;
    private TreeViewAdapter adapter;
    /**
     * When set, this action runs instead of show() on a click, so the popup only appears if the
     * action itself calls show().
     */
    private preShowAction preShow;
    private PopupWindow.OnDismissListener onDismissListener;
    private RecyclerView popContentView;
    private TreeViewAdapter.OnTreeNodeListener OnTreeNodeListener;

    public void setPreShowAction(preShowAction show) {
        this.preShow = show;
    }

    public mediaSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with no parent, so the popup decides the size rather than the layout's root
        // parameters.
        RelativeLayout container = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.drop_down_media_list, null);
        this.popContentView = container.findViewById(R.id.media_drop);
        // The width given here is replaced on every show(); the height wraps the list.
        mDropView = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older platform versions, an outside touch only dismisses a popup that has a
        // background, so an empty drawable is set.
        mDropView.setBackgroundDrawable(new BitmapDrawable());
        mDropView.setFocusable(true);
        mDropView.setOutsideTouchable(true);
        mDropView.setOutsideTouchable(true);
        mDropView.setTouchable(true);
        // A tap on the container area around the list closes the popup.
        container.setOnClickListener(view -> dismissPop());
        setOnClickListener(view -> {
            if (mDropView.isShowing())
                dismissPop();
            else
                showPop();
        });
        mDropView.update();
    }

    /**
     * Sets the displayed text itself, not a hint that disappears on input.
     */
    public void setHint(String string) {
        this.setText(string);
    }

    /**
     * A null adapter is ignored and the previous one stays attached.
     */
    public void setAdapter(TreeViewAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            this.popContentView.setAdapter(this.adapter);
        }
    }

    /**
     * A null listener is ignored; calling this before setAdapter would dereference a null adapter.
     */
    public void setOnTreeNodeListener(TreeViewAdapter.OnTreeNodeListener OnTreeNodeListener) {
        if (OnTreeNodeListener != null) {
            this.OnTreeNodeListener = OnTreeNodeListener;
            this.adapter.setOnTreeNodeListener(OnTreeNodeListener);
        }
    }

    /**
     * A null listener is ignored, so a registered listener can't be cleared through this method.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        if (listener != null) {
            onDismissListener = listener;
            this.mDropView.setOnDismissListener(listener);
        }
    }

    public void dismissPop() {
        if (mDropView.isShowing())
            mDropView.dismiss();
    }

    public void showPop() {
        if (preShow != null) {
            preShow.show();
        } else {
            show();
        }
    }

    public void show() {
        ConstantClass.printForLog(this.getClass(), "spinner getMeasuredWidth=" + getMeasuredWidth() + ",width=" +
                getWidth() + ",parent width=" + ((View) getParent()).getMeasuredWidth());
        // Before layout the view's width is 0, so the parent's measured width is used instead.
        mDropView.setWidth(getWidth() != 0 ? getWidth() : ((View) getParent()).getMeasuredWidth());
        // From N on, the popup goes just below the parent's bottom edge in window coordinates. This
        // path needs mContext to be an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For example, a parent at window position (0, 200) that is 48 tall puts the popup's
            // top-left at (0, 248).
            int[] split = new int[2];
            ((View) getParent()).getLocationInWindow(split);
            mDropView.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, split[0], split[1] + ((View) getParent()).getMeasuredHeight());
        } else {
            // Older versions anchor the popup below this view rather than below its parent.
            mDropView.showAsDropDown(this);
        }
    }

    public boolean isPopping() {
        return mDropView.isShowing();
    }

    /**
     * popContentView exists only after onFinishInflate, so this must not be called earlier.
     */
    public void setLayoutManager(RecyclerView.LayoutManager recyclerView) {
        this.popContentView.setLayoutManager(recyclerView);
    }

    public interface preShowAction {
        void show();
    }
}
