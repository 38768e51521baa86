/*
 * Base for each tab fragment: it hosts a stack of page views in a ViewFlipper below a shared top
 * bar, plus an overlay frame for a waiting page and hover pages. onViewCreated must run before any
 * navigation, since it sizes the top bar, finds the views, loads the four slide animations and
 * adds the waiting page. onPageSelected seeds the stack from getInitPage and registers a broadcast
 * receiver; nextPage and previousPage then slide pages in and out. When a slide-in animation
 * starts or ends, the newly shown page becomes the top bar, background and back-button listener
 * and its scanner starts. While the waiting data says visible, page changes are ignored.
 */
package com.galrifen.menu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.MainActivity;
import com.galrifen.data.ConstantClass;
import com.galrifen.http.internal.OverTheAir;
import com.galrifen.menu.home.page.HomePage;
import com.galrifen.widget.waitingpage.WaitingData;
import com.galrifen.widget.waitingpage.WaitingPage;

import lib.animation.AnimationManager;
import lib.animation.circularreveal.RevealAnimation;
import lib.utils.ViewUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {
    private final static String TAG = "Fragment";
    private View rootView;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private LinearLayout topBar;
    private TextView titleText;
    private ViewFlipper flipper;
    private View hoverView;
    /**
     * Loaded in onViewCreated; the animation callbacks compare against these exact instances to
     * tell forward slides from backward ones.
     */
    private Animation inFromRight,inFromLeft,out2Left,out2Right;
    private View title_left_layout, title_right_layout;
    private FrameLayout base_fragment_root;

    private BackgroundListener backgroundListener;
    private BackButtonListener backbuttonListener;
    /**
     * The page currently styling the top bar; it is told onRemoveTopBarChanger before another page
     * takes over.
     */
    private TopBarListener.onUIChanger onUIChanger;
    private TopBarListener.onClickListener onClickListener;
    /**
     * Last config passed to setWaitingPageConfig; while it is null, nextPage and previousPage are
     * never blocked.
     */
    private WaitingData waitingData;
    private WaitingPage waitingPage;
    /**
     * Gates the lifecycle log lines; onDestroy logs regardless of it.
     */
    private boolean isShowLog =false;

    public interface TopBarListener {
        interface onUIChanger {
            void onTopBarUISetting(LinearLayout titleBar, ImageButton leftButton, ImageButton rightButton, TextView titleText);
            void onRemoveTopBarChanger();
        }

        interface onClickListener {
            void onLeftButtonClicked();
            void onRightButtonClicked();
        }
    }

    public interface BackgroundListener {
        void onBackgroundChange(View rootView);
    }

    public interface BackButtonListener {
        void onBackPress();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if(isShowLog){
            ConstantClass.printForLog(this.getClass(), toString()+" onCreate");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        if(isShowLog){
            ConstantClass.printForLog(this.getClass(), toString()+" onResume");
        }
        super.onResume();
        // The flipper is empty until onPageSelected adds the first page. The null check keeps
        // startScanner from casting a missing view; only the shown tab takes the one scanner.
        View view = getCurrentView();
        if (view != null && getUserVisibleHint()) {
            startScanner();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.base_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(isShowLog){
            ConstantClass.printForLog(this.getClass(), "onViewCreated ="+getClass().getSimpleName());
        }
        rootView = view;
        topBar = (LinearLayout) view.findViewById(R.id.title_bar);
        base_fragment_root = (FrameLayout)view.findViewById(R.id.fragment_hover_root);
        int statustotalheight;
        int navigationheight = ViewUtils.getNavigationBarHeight(getActivity());
        title_left_layout = view.findViewById(R.id.title_left_layout);
        title_right_layout = view.findViewById(R.id.title_right_layout);
        leftButton = (ImageButton) view.findViewById(R.id.title_menu_left);
        rightButton = (ImageButton) view.findViewById(R.id.title_menu_right);
        titleText = (TextView) view.findViewById(R.id.title_menu_txt);

        title_left_layout.setOnClickListener(this);
        title_right_layout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // The top bar is 12.5% of the screen height. On API 19+ the status bar height is added.
        if (android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            // With a 1920 px tall screen and a 72 px status bar this gives 72 + 240 = 312; the int
            // cast drops any fraction.
            statustotalheight = (int) (ViewUtils.getStatusBarHeight(getActivity()) + ViewUtils.getHeight(getApplicationContext()) * 0.125);
        } else {
            statustotalheight = (int) (ViewUtils.getHeight(getApplicationContext()) * 0.125);
        }

        // Written to a static field on every onViewCreated, so the fragment whose view was created
        // last sets the value other code reads.
        ConstantClass.statustotalheight = statustotalheight;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, statustotalheight);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses integer halves and quarters: for 312 the top padding is 156 - 78 = 78 px, which
            // pushes the bar's content down.
            topBar.setPadding(0, ConstantClass.statustotalheight/2 -ConstantClass.statustotalheight/4, 0, 0);
        }
        topBar.setLayoutParams(params);
        ConstantClass.navigationheight = navigationheight;
        flipper = (ViewFlipper) view.findViewById(R.id.fragment_flipper);

        inFromRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_in_from_right);
        // Each animation reports to this fragment, which is how onAnimationStart and
        // onAnimationEnd learn that a slide has happened.
        inFromRight.setAnimationListener(this);
        out2Left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_out_to_left);
        out2Left.setAnimationListener(this);
        inFromLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_in_from_left);
        inFromLeft.setAnimationListener(this);
        out2Right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.m_out_to_right);
        out2Right.setAnimationListener(this);
        waitingPage = new WaitingPage(getContext());
        waitingPage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // FrameLayout draws later children on top, so the waiting page covers the layout's own
        // children, while hover pages added afterwards draw above it.
        base_fragment_root.addView(waitingPage);
    }

    @Override
    public void onPause() {
        if(isShowLog){
            ConstantClass.printForLog(this.getClass(), toString()+" onPause");
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ConstantClass.printForLog(this.getClass(), toString()+" onDestroy");
        // Unregistering here pairs with the receiver handed over in onPageSelected.
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if(isShowLog){
            ConstantClass.printForLog(this.getClass(), toString()+" onDetach");
        }
        super.onDetach();
    }

    public String toString() {
        // Log lines print this name instead of the default class-and-hash text.
        return getFragmentName();
    }

    public abstract void registerBroadcastReceiver(final FragmentBroadcastReceiver receiver, final IntentFilter intentFilter);

    public abstract void unregisterBroadcastReceiver();

    protected abstract String getFragmentName();

    /**
     * Falls back to the static MainActivity when this fragment has no activity, and throws
     * IllegalStateException when neither is available; onViewCreated relies on it to load the
     * animations.
     */
    public android.content.Context getApplicationContext() {
        android.content.Context context;
        if(getActivity() != null) {
            context = getActivity().getApplicationContext();
        } else if (MainActivity.getMainActivity () != null) {
            context = MainActivity.getMainActivity ().getApplicationContext ();
        }else{
            throw new IllegalStateException("Activity is null");
        }
        return context;
    }

    public void setWaitingPageConfig(@NonNull WaitingData waitingData){
        // When the fragment is detached the call does nothing, not even storing waitingData, so
        // navigation blocking keeps its previous state. The view updates are posted to the UI
        // thread, so callers may be on any thread.
        if(getActivity() != null) {
            this.waitingData = waitingData;
            getActivity().runOnUiThread(() -> {
                waitingPage.setMessage(waitingData.getMessage());
                waitingPage.setVisibility(waitingData.getVisibility());
            });
        }
    }

    /**
     * Appends the view as the last child and calls showNext, which lands on it when the current
     * page was the last one; the inFromRight end callback then wires it up.
     */
    public void nextPage(View view) {
        if(waitingData == null || waitingData.getVisibility() != View.VISIBLE) {
            flipper.addView(view);
            flipper.setInAnimation(inFromRight);
            flipper.setOutAnimation(out2Left);
            flipper.showNext();
        }
    }

    public void addHoverPage(View view){
        int xPosition=0,yPosition=0;
        float endRadius;
        // The page is recognised by its toString text. Those two pages reveal from the stored
        // personal position; all others reveal from the top-right corner.
        if(view.toString().contains("DeviceTypePage")||view.toString().contains("QRCodePage")){
            xPosition = ConstantClass.personalpositionx;
            yPosition = ConstantClass.personalpositiony;
            // The reveal grows from radius 0 to the distance from the top-left corner to the start
            // point, e.g. a start at (300, 400) gives an end radius of 500.
            endRadius = (float) Math.hypot(xPosition, yPosition);
        }else{
            xPosition = ViewUtils.getWidth(getContext());
            // With y left at 0 the radius equals the screen width, e.g. 1080 for a 1080 px wide
            // screen.
            endRadius = (float) Math.hypot(xPosition, yPosition);
        }
        // The reveal is applied to the whole overlay frame over 500 ms with an accelerating curve.
        AnimationManager.with(base_fragment_root,
                new RevealAnimation(xPosition, yPosition, 0, endRadius))
                .setAnimationInterpolator(new AccelerateInterpolator()).setDuration(500).onAnimate();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        // Only the most recent hover page is remembered, so removeHoverPage removes that one and
        // leaves any earlier ones in place.
        hoverView = view;
        base_fragment_root.addView(view,params);

        if(view instanceof InfoPage){
           // An InfoPage copies the label position that the current page measured in
           // onGlobalLayout; the current view must be a BasePage here or the cast throws.
           int LabelY = ((BasePage)getCurrentView()).getLabelY();

            // 0 means the current page has not measured a label image or found none, so the
            // default margin is kept.
            if(LabelY != 0){
                RelativeLayout labelImgRl = (RelativeLayout)getHoverView().findViewById(R.id.label_info_img_contain);
                ViewGroup.MarginLayoutParams marginLayoutParams =(ViewGroup.MarginLayoutParams)labelImgRl.getLayoutParams();
                marginLayoutParams.setMargins(0,LabelY,0,0);
                labelImgRl.setLayoutParams(marginLayoutParams);
            }

        }

    }


    public void removeHoverPage(){
        if(hoverView != null) {
            base_fragment_root.removeView(hoverView);
        }
    }

    private void registerBackgroundListener(View view)  {
        if (view instanceof BackgroundListener) {
            backgroundListener = (BackgroundListener) view;
            // The page is told about the root view at once, so it can restyle the background as
            // soon as it becomes current.
            backgroundListener.onBackgroundChange(rootView);
        }
    }

    private void registerBackButtonListener(View view){
        if (view instanceof BackButtonListener) {
            backbuttonListener = (BackButtonListener) view;
        }
    }

    private void registerTopBarListener(View view) {
        // A view that does not implement onClickListener leaves the previous page's click listener
        // in place.
        if (view instanceof TopBarListener.onClickListener) {
            onClickListener = (TopBarListener.onClickListener) view;
        }
        if (view instanceof TopBarListener.onUIChanger) {
            // The outgoing page is notified before the new one restyles the bar.
            if (onUIChanger != null) {
                onUIChanger.onRemoveTopBarChanger();
            }
            onUIChanger = (TopBarListener.onUIChanger ) view;
            onUIChanger.onTopBarUISetting(topBar, leftButton, rightButton, titleText);
        }
    }

    public void previousPage() {
        if(waitingData == null || waitingData.getVisibility() != View.VISIBLE) {
            // On the HomePage the slide animations are not switched, so the ones set last stay in
            // effect.
            if (!isCurrentView(HomePage.class)) {
                flipper.setInAnimation(inFromLeft);
                flipper.setOutAnimation(out2Right);
            }
            flipper.showPrevious();
            // After stepping back, every child after the new current page is dropped, e.g. with
            // children A, B, C and C shown, showPrevious shows B at index 1 and C is removed.
            removeLastView(flipper.indexOfChild(getCurrentView()));
            ((BasePage) getCurrentView()).enablePage();
        }
    }

    public <T> void back2SpecificPage(Class<T> clazz) {
        // getChildIndex returns -1 when no child has that exact class; ViewAnimator then shows the
        // last child and removeLastView removes nothing.
        int index = getChildIndex(clazz);
        flipper.setDisplayedChild(index);
        flipper.getChildAt(index);
        removeLastView(index);
    }

    private void removeLastView(int index) {
        if(index > -1) {
            // The count is re-read on each pass, so with five children and index 1 the loop
            // removes indexes 4, 3 and 2 and stops with two children; a negative index removes
            // nothing.
            int nCount = flipper.getChildCount() -1;
            while (nCount > index) {
                flipper.removeViewAt(nCount);
                nCount = flipper.getChildCount() - 1;
            }
        }
    }

    /**
     * Matches the exact runtime class, so subclasses do not count, and returns the match with the
     * lowest index.
     */
    public <T> int getChildIndex(Class<T> clazz) {
        int nIndex = -1;
        for (int index = 0; index < flipper.getChildCount(); index++) {
            if (flipper.getChildAt(index).getClass().equals(clazz)) {
                nIndex = index;
                break;
            }
        }
        return nIndex;
    }

    public View getCurrentView() {
        return flipper.getCurrentView();
    }

    public <T> boolean isCurrentView(Class<T> clazz) {
        // Needs at least one page in the flipper, since an empty flipper has no current view and
        // this call would throw NullPointerException.
        return flipper.getCurrentView().getClass().equals(clazz);
    }

    public void onPageSelected() {
        // The first call seeds the stack with the initial page; later calls only ask an OverTheAir
        // page to reload its configuration.
        if (flipper.getChildCount() == 0) {
            nextPage(getInitPage());
        }
        else {
            View view = getCurrentView();
            if (view instanceof OverTheAir) {
                ((OverTheAir) view).getConfiguration();
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrifen.waiting.page");
        intentFilter.addAction(ConstantClass.ACTION_INFO);
        // A new receiver for the waiting-page and info actions is handed to the subclass on every
        // call, so the subclass decides what happens to one registered earlier.
        registerBroadcastReceiver(new FragmentBroadcastReceiver(this), intentFilter);
    }


    protected abstract View getInitPage();

    public abstract View getConfigure();

    public abstract void onReceive(Intent intent);

    public void onBackPressed(){
        // Unlike nextPage and previousPage, this checks the waiting page's own visibility rather
        // than waitingData.
        if(backbuttonListener != null
                && ( waitingPage == null || waitingPage.getVisibility() != View.VISIBLE)) {
            backbuttonListener.onBackPress();
        }
    }

    @Override
    public void onClick(View v) {
        // Each button and the layout around it share one action, so a tap on either reaches the
        // registered page.
        switch (v.getId()) {
            case R.id.title_menu_left:
            case R.id.title_left_layout:
                if (onClickListener != null) {
                    onClickListener.onLeftButtonClicked();
                }
                break;

            case R.id.title_menu_right:
            case R.id.title_right_layout:
                if (onClickListener != null) {
                    onClickListener.onRightButtonClicked();
                }
                break;

                default :
                    break;
        }
    }

    public void setTitleText(String txt) {
        // Needs onViewCreated to have run first, since titleText is found there.
        titleText.setText(txt);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Backward slides wire up the revealed page as soon as the animation starts, while forward
        // slides wait for onAnimationEnd.
        if(animation == inFromLeft){
            View view = getCurrentView();
            registerTopBarListener(view);
            registerBackgroundListener(view);
            registerBackButtonListener(view);
            startScanner();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation == inFromRight) {
            View view = getCurrentView();
            registerTopBarListener(view);
            registerBackgroundListener(view);
            registerBackButtonListener(view);
            // Forward slides also ask an OverTheAir page to fetch its configuration once it is
            // shown.
            if (view instanceof OverTheAir) {
                ((OverTheAir) view).getConfiguration();
            }
            startScanner();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public View getHoverView(){
        return hoverView;
    }

    /**
     * The current view must be a BasePage, otherwise the cast throws ClassCastException.
     */
    public void startScanner(){
        ((BasePage)getCurrentView()).startScanner();
    }
}
