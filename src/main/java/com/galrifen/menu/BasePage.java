/*
 * Base for page views shown in a BaseFragment flipper: it implements the fragment's top bar,
 * background and back-button listener interfaces by forwarding each call to an abstract hook a
 * subclass fills in. A subclass calls init, which inflates its layout into this view, starts
 * tracking where the label image sits in the window, and then calls findView. A settings flag set
 * by startSetting is cleared either by setSettingEnd or by a timer that one of the reset methods
 * schedules.
 */
package com.galrifen.menu;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.module.system.GetSystemInfoCommand;
import com.galrifen.thread.scanner.ScannerListener;
import com.galrifen.thread.scanner.TimerUp;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePage extends FrameLayout implements View.OnClickListener, BaseFragment.TopBarListener.onClickListener,
        BaseFragment.TopBarListener.onUIChanger, BaseFragment.BackgroundListener,
        BaseFragment.BackButtonListener, ScannerListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Window Y of the label image, updated on each layout pass while this page is visible, and 0
     * until then or when the layout has no such image.
     */
    protected int LabelY;
    protected Timer myTimer;
    /**
     * Volatile because timer threads clear it while the UI thread reads it.
     */
    private volatile boolean isSetting = false;

    public BasePage(Context context) {
        super(context);
    }

    public BasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void findView();
    @LayoutRes
    protected abstract int getLayoutId();
    protected abstract void onClickedTitleBarLeftButton();
    protected abstract void onClickedTitleBarRightButton();
    protected abstract void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText);
    protected abstract void onBackgroundChangeImp(View rootView);
    protected abstract void onClickedOthersImp(int id);

    protected void init()
    {
        ConstantClass.printForLog(getClass().getSimpleName(),"init Current page="+getClass().getSimpleName());
        // Inflating with attachToRoot true makes this view the parent, so findView can look up the
        // children right after.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        findView();
    }

    public void startScanner(){
        // Hands the TimerUp singleton a new GetSystemInfoCommand with this page as the listener
        // for its scan results.
        TimerUp.getInstance().setScannerListener(new GetSystemInfoCommand(), this,0);
    }

    @Override
    public void onTopBarUISetting(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_large_size));
        titleText.setGravity(android.view.Gravity.CENTER);
        titleBar.findViewById(R.id.title_right_layout).setVisibility(VISIBLE);
        // The shared defaults are applied first, so the subclass hook can still override text
        // size, gravity or the right layout's visibility.
        setTopBarStyleImp(titleBar, leftButton, rightButton, titleText);
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    public void onLeftButtonClicked() {
        onClickedTitleBarLeftButton();
    }

    @Override
    public void onRightButtonClicked() {
        onClickedTitleBarRightButton();
    }

    @Override
    public void onBackgroundChange(View rootView) {
        onBackgroundChangeImp(rootView);
    }

    @Override
    public void onClick(View v) {
        onClickedOthersImp(v.getId());
    }

    @Override
    public void onBackPress() {
        // Back acts exactly like the left title button.
        onLeftButtonClicked();
    }

    protected void buttonSetting(ImageButton button, int drawableId, int visibility, boolean clickable) {
        button.setImageResource(drawableId);
        button.setVisibility(visibility);
        button.setEnabled(clickable);
    }

    public void enablePage() {
    }

    protected void hidekeyboard(){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    @Override
    public void onScan(String times, Class classz) {
        ConstantClass.printForLog(getClass(),getClass().getSimpleName()+" command="+classz.getSimpleName()+", onScan : "+times);
    }

    public int getLabelY(){
        return LabelY;
    }
    @Override
    public void onGlobalLayout() {
        if(this.getVisibility()==View.VISIBLE){
            // With no label_img in the layout the location stays {0, 0}, so LabelY becomes 0,
            // which BaseFragment treats as no offset.
            int[] location = {0,0};
            View view = findViewById(R.id.label_img);
            if(view != null){
                view.getLocationInWindow(location);
            }
            LabelY = location[1];
        }
    }

    protected void startSetting(){
        // Cancels any pending reset first so an older timer cannot clear the flag during the new
        // setting.
        removeMyTimer();
        isSetting = true;
    }

    protected void startResetSettingFalseTimer(){
        removeMyTimer();
        // Schedules nothing unless startSetting ran before; after 10 s the flag clears unless
        // setSettingEnd or another start cancels the timer first.
        if(isSetting) {
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isSetting =false;
                }
            },10000);
        }
    }

    protected void startResetSettingFalseChangePageTimer(){
        removeMyTimer();
        // Same as the 10 s reset but clears the flag after 2 s.
        if(isSetting) {
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isSetting = false;
                }
            }, 2000);
        }
    }

    public void setSettingEnd(){
        removeMyTimer();
        isSetting = false;
    }


    public boolean getIsSetting(){
        return isSetting;
    }

    protected void removeMyTimer(){
        // A cancelled Timer cannot schedule again, so after cancel and purge the field is reset to
        // null and the next start creates a new one.
        if(myTimer!=null){
            myTimer.cancel();
            myTimer.purge();
            myTimer = null;
        }
    }

}
