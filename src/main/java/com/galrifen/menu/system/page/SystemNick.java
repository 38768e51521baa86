/*
 * Runs a settings page with two tabs: one renames the current member's nickname and the other
 * changes their password. Both tabs share one save button, and the button's visibility is the only
 * thing that decides whether the user can submit. findView looks up the views, fills the nickname
 * from the stored member record, and installs the input filters and text watchers. Every edit
 * re-runs the checks for its tab, comparing against the stored record and the other password
 * fields. Saving a nickname writes it locally at once. Saving a password sends a command first and
 * writes locally only when the request succeeds.
 */
package com.galrifen.menu.system.page;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.system.ChangePasswordCommand;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyInputFiler;
import com.galrifen.utils.EasyTextWatcher;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.widget.edittext.AutoFocusEditText;
import com.galrifen.widget.scrollview.CustomScrollView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import lib.utils.BroadcastUtils;
import lib.utils.ViewUtils;

public class SystemNick extends BasePage {

    private static final int TOP = 0;
    private static final int MIDDLE = 1;
    private static final int BOTTOM = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TOP, MIDDLE, BOTTOM})
    private @interface Position {}

    /**
     * Root of the save button. Every watcher shows or hides it, so its visibility is the page's
     * submit gate. It is assigned only at the end of findView.
     */
    private View saveLayout;

    private TextView confirmPasswordTips;
    private EditText confirmPasswordEditText;
    private LinearLayout confirmPasswordTipsLayout;
    private ImageButton confirmPasswordMethodSwitch;

    /**
     * Strength indicator images, filled left to right up to the strength level by
     * notifySecurityBlocks.
     */
    private ImageView[] securityBlocks;
    private ImageView newPasswordTipsImage;
    private TextView newPasswordTipsTxt;
    private EditText newPasswordEditText;
    private LinearLayout newPasswordTipsLayout;
    private ImageButton newPasswordMethodSwitch;

    private ImageView currentUserTipsImage;
    private TextView currentUserTipsText;
    private TextView currentPasswordTips;
    private EditText currentPasswordEditText;
    private LinearLayout currentPasswordTipsLayout;
    private ImageButton currentPasswordMethodSwitch;

    private View currentPasswordRoot;
    private View newPasswordRoot;
    private View confirmPasswordRoot;
    private AutoFocusEditText currentUserEditText;

    private CustomScrollView passwordScroller;

    private ImageView system_id_under, system_pwd_under, system_id_icon, system_pwd_icon;
    private LinearLayout change_id, change_pwd;

    /**
     * Chooses what the save button does. It starts on the nickname tab and only
     * notifySettingLayout changes it.
     */
    private int currentTab = NICK_NAME;

    /**
     * Minimum length for a new password, used by the strength watcher, the new-password branches
     * and verifyNewPassword.
     */
    private static final int PASSWORD_MIN_LENGTH = 4;
    private static final int PASSWORD = 1;
    private static final int NICK_NAME = 0;

    /**
     * Snapshot of the stored member, read once when the page is constructed. All nickname and
     * current-password checks compare against it, and nothing in this class reloads it after a
     * save.
     */
    private final MemberBaseInfo userInfo = SPJsonUtil.getCurrentUser();

    public SystemNick(Context context) {
        super(context);
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_nick;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBar, ImageButton leftBtn, ImageButton rightButton, TextView titleText) {
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));

        EasyUtils.buttonSetting(leftBtn, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(rightButton, R.drawable.btn_header_help_b, View.GONE, true);

        // title
        titleText.setText(R.string.nick_and_pwd);
        // Left-aligns the title instead of centering it, since the right-hand title area is hidden
        // below.
        titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        titleBar.findViewById(R.id.title_right_layout).setVisibility(View.GONE);
    }

    @Override
    protected void onBackgroundChangeImp(View rootView) {
        // Clears any background set on the root view, so whatever is behind the page shows
        // through.
        rootView.setBackground(null);
    }

    @Override
    public void findView() {
        system_id_under = (ImageView)findViewById(R.id.system_id_under);
        system_pwd_under = (ImageView)findViewById(R.id.system_pwd_under);
        system_id_icon = (ImageView)findViewById(R.id.system_id_icon);
        system_pwd_icon = (ImageView)findViewById(R.id.system_pwd_icon);
        change_id = (LinearLayout)findViewById(R.id.change_id);
        change_pwd = (LinearLayout)findViewById(R.id.change_pwd);

        // Both init methods must run before setInputFilter, which dereferences the edit texts they
        // assign.
        initUserLayout();

        initPasswordLayout();

        setInputFilter();

        // setInputFilter registers these same listeners again. setOnClickListener keeps only the
        // last listener, so the page still handles each click once.
        findViewById(R.id.system_id_layout).setOnClickListener(this);
        findViewById(R.id.system_pwd_layout).setOnClickListener(this);
        findViewById(R.id.system_nick_save).setOnClickListener(this);
        // This is assigned after the watchers are attached. No text changes in between, so no
        // watcher touches saveLayout while it is still null.
        saveLayout = findViewById(R.id.system_nick_save_root);
    }

    private void initUserLayout() {
        currentUserEditText = (AutoFocusEditText) findViewById(R.id.system_user_name);

        currentUserTipsImage = (ImageView) findViewById(R.id.system_current_user_tips_image);
        currentUserTipsText = (TextView) findViewById(R.id.system_current_user_tips_txt);

        // The stored name is set before setInputFilter attaches the watchers, so this first fill
        // does not run verifyNickName.
        currentUserEditText.setText(userInfo.getMemberName());
    }

    private void initPasswordLayout() {
        passwordScroller = (CustomScrollView) findViewById(R.id.parental_password_scroller);
        // The scroller is disabled here, and nothing in this class enables it again.
        passwordScroller.setEnabled(false);

        currentPasswordRoot = findViewById(R.id.system_current_password_root);
        currentPasswordRoot.setOnClickListener(this);
        currentPasswordEditText = (EditText) findViewById(R.id.system_current_password);
        currentPasswordMethodSwitch = (ImageButton) findViewById(R.id.system_current_password_method_switch);
        currentPasswordMethodSwitch.setOnClickListener(this);
        currentPasswordTipsLayout = (LinearLayout) findViewById(R.id.system_current_password_tips_layout);
        currentPasswordTips = (TextView) findViewById(R.id.system_current_password_tips);
        // The same helper is called again on every tap of the switch button in onClickedOthersImp,
        // so this first call sets the field's starting state.
        EasyUtils.setTransformationMethod(currentPasswordEditText, currentPasswordMethodSwitch);

        newPasswordRoot = findViewById(R.id.system_new_password_root);
        newPasswordRoot.setOnClickListener(this);
        newPasswordEditText = (EditText) findViewById(R.id.system_new_password);
        newPasswordMethodSwitch = (ImageButton) findViewById(R.id.system_new_password_method_switch);
        newPasswordMethodSwitch.setOnClickListener(this);
        newPasswordTipsLayout = (LinearLayout) findViewById(R.id.system_new_password_tips_layout);
        newPasswordTipsImage = (ImageView) findViewById(R.id.system_new_password_tips_image);
        newPasswordTipsTxt = (TextView) findViewById(R.id.system_new_password_tips_txt);
        EasyUtils.setTransformationMethod(newPasswordEditText, newPasswordMethodSwitch);

        // Three block ids give three indicators. notifySecurityBlocks compares each index against
        // the strength level, so a level above three just fills all of them.
        int[] securityBlocksRes = {R.id.system_security_block_1, R.id.system_security_block_2, R.id.system_security_block_3};
        int length = securityBlocksRes.length;
        securityBlocks = new ImageView[length];
        for (int i = 0; i < length; i++) {
            securityBlocks[i] = (ImageView) findViewById(securityBlocksRes[i]);
        }

        confirmPasswordRoot = findViewById(R.id.system_confirm_password_root);
        confirmPasswordRoot.setOnClickListener(this);
        confirmPasswordEditText = (EditText) findViewById(R.id.system_confirm_password);
        confirmPasswordMethodSwitch = (ImageButton) findViewById(R.id.system_confirm_password_method_switch);
        confirmPasswordMethodSwitch.setOnClickListener(this);
        confirmPasswordTipsLayout = (LinearLayout) findViewById(R.id.system_confirm_password_tips_layout);
        confirmPasswordTips = (TextView) findViewById(R.id.system_confirm_password_tips);
        EasyUtils.setTransformationMethod(confirmPasswordEditText, confirmPasswordMethodSwitch);

        // One filter instance is shared by all three password fields. Note that setInputFilter
        // later replaces these filters.
        EasyInputFiler passwordInputFilter = new EasyInputFiler.Builder()
                .setMaxLength(12)
                .setFilterType(7)
                .build();
        passwordInputFilter.setIsNickPassword(true);

        currentPasswordEditText.setFilters(new InputFilter[]{passwordInputFilter});
        confirmPasswordEditText.setFilters(new InputFilter[]{passwordInputFilter});
        newPasswordEditText.setFilters(new InputFilter[]{passwordInputFilter});
    }

    /**
     * Builds three filters: the nickname allows up to 24 characters, and the passwords allow up to
     * 12. Only the new-password filter gets the setIsNickPassword flag. The method then attaches
     * the text watchers.
     */
    private void setInputFilter() {
        InputFilter userNameFilter = new EasyInputFiler.Builder()
                .setMaxLength(24)
                .setFilterType(17)
                .build();

        InputFilter passwordFilter = new EasyInputFiler.Builder()
                .setMaxLength(12)
                .setFilterType(7)
                .build();

        InputFilter securityFilter = new EasyInputFiler.Builder()
                .setMaxLength(12)
                .setFilterType(7)
                .build();
        ((EasyInputFiler)securityFilter).setIsNickPassword(true);

        // setFilters replaces the whole filter array, so these are the filters that stay in
        // effect. The current and confirm fields end up with the unflagged password filter, and
        // only the new field keeps the flagged one.
        currentUserEditText.setFilters(new InputFilter[]{userNameFilter});
        currentPasswordEditText.setFilters(new InputFilter[]{passwordFilter});
        newPasswordEditText.setFilters(new InputFilter[]{securityFilter});
        confirmPasswordEditText.setFilters(new InputFilter[]{passwordFilter});

        // The watchers are attached only after the filters, so they observe text that has already
        // been filtered.
        setUpTextChangerListener();

        findViewById(R.id.system_id_layout).setOnClickListener(this);
        findViewById(R.id.system_pwd_layout).setOnClickListener(this);
        findViewById(R.id.system_nick_save).setOnClickListener(this);
    }

    /**
     * Each watcher recomputes the save button's visibility from the whole form, not just its own
     * field. This lets the fields be filled in any order. For example, with current "abcd"
     * matching the stored password, typing confirm "1234" after new "1234" shows save, and so does
     * typing them in the reverse order.
     */
    private void setUpTextChangerListener() {
        currentUserEditText.addTextChangedListener(new EasyTextWatcher(new EasyTextWatcher.TextChangeListener() {
            @Override
            public void onInput() {
                // Resets the hint to the rule text before verifyNickName decides whether save
                // should appear.
                normalTips();
                verifyNickName();
            }

            @Override
            public void onEmpty() {
                setSaveLayoutVisibility(View.INVISIBLE);
            }
        }));

        currentPasswordEditText.addTextChangedListener(new EasyTextWatcher(new EasyTextWatcher.TextChangeListener() {
            @Override
            public void onInput() {
                currentPasswordMethodSwitch.setVisibility(View.VISIBLE);
                // This is an exact comparison with the stored password. A mismatch shows the error
                // text but leaves the save button's visibility as it was.
                if(!getEditTextString(currentPasswordEditText).equals(userInfo.getPassword())) {
                    currentPasswordTipsLayout.setVisibility(View.VISIBLE);
                    currentPasswordTips.setText(getResources().getString(R.string.current_pwd_error));
                    currentPasswordTips.setTextColor(getContext().getResources().getColor(R.color.paintTextColor));
                } else {
                    currentPasswordTipsLayout.setVisibility(View.INVISIBLE);
                    // A correct current password is not enough by itself. For example, new "1234"
                    // with an empty confirm field fails verifyNewPassword, so save stays as it
                    // was.
                    if (verifyNewPassword()) {
                        setSaveLayoutVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onEmpty() {
                currentPasswordMethodSwitch.setVisibility(View.INVISIBLE);
                currentPasswordTipsLayout.setVisibility(View.INVISIBLE);
                setSaveLayoutVisibility(View.INVISIBLE);
            }
        }));

        // This watcher reports both a strength level and plain input. Strength is shown only once
        // the text reaches the minimum length. For example, "abc" ignores the level, while "abcd"
        // updates the tips and blocks.
        newPasswordEditText.addTextChangedListener(new EasyTextWatcher(new EasyTextWatcher.SecurityChangeListener() {
            @Override
            public void onSecurityChanged(int level) {
                if(getEditTextString(newPasswordEditText).length() >= PASSWORD_MIN_LENGTH) {
                    newPasswordTipsImage.setVisibility(View.INVISIBLE);
                    notifyNewPasswordTips(level);
                }
            }

            @Override
            public void onInput() {
                newPasswordMethodSwitch.setVisibility(View.VISIBLE);
                // The branches run in order: empty, then too short, then a confirmation mismatch,
                // and only then the full check. A short or mismatched new password always hides
                // save.
                if (getEditTextString(newPasswordEditText).length() < 1) {
                    notifyNewPasswordTips(EasyTextWatcher.NONE);
                    newPasswordTipsTxt.setVisibility(View.GONE);
                    setSaveLayoutVisibility(View.GONE);
                } else if (getEditTextString(newPasswordEditText).length() < PASSWORD_MIN_LENGTH) {
                    notifyNewPasswordTips(EasyTextWatcher.NONE);
                    newPasswordTipsTxt.setText(R.string.password_short);
                    newPasswordTipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_xsmall_size));
                    newPasswordTipsTxt.setTextColor(getContext().getResources().getColor(R.color.paintTextColor));
                    setSaveLayoutVisibility(View.GONE);
                } else if (getEditTextString(confirmPasswordEditText).length() > 1 && !getEditTextString(confirmPasswordEditText).equals(getEditTextString(newPasswordEditText))) {
                    confirmPasswordTipsLayout.setVisibility(View.VISIBLE);
                    confirmPasswordTips.setText(R.string.pwd_not_match);
                    confirmPasswordTips.setTextColor(getContext().getResources().getColor(R.color.paintTextColor));
                    setSaveLayoutVisibility(View.GONE);
                } else if (verifyCurrentPassword() && verifyNewPassword()) {
                    setSaveLayoutVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEmpty() {
                newPasswordMethodSwitch.setVisibility(View.INVISIBLE);
                newPasswordTipsLayout.setVisibility(View.GONE);
                newPasswordTipsImage.setVisibility(View.VISIBLE);
                setSaveLayoutVisibility(View.INVISIBLE);
                // Writes the empty event to the log before returning.
                ConstantClass.printForLog(getClass(), "newPasswordEditText onEmpty");
            }
        }));

        newPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reads the field's own focus rather than the callback flag, but both refer to
                // this same view. Gaining focus shows the password rule, and losing it hides the
                // whole tip area.
                if(newPasswordEditText.hasFocus()) {
                    notifyNewPasswordTips(EasyTextWatcher.RULE);
                } else {
                    newPasswordTipsLayout.setVisibility(View.GONE);
                }
            }
        });

        confirmPasswordEditText.addTextChangedListener(new EasyTextWatcher(new EasyTextWatcher.TextChangeListener() {
            @Override
            public void onInput() {
                confirmPasswordMethodSwitch.setVisibility(View.VISIBLE);
                // The confirmation must equal the new password exactly. On a mismatch the error
                // shows and save is hidden, whatever the other fields hold.
                if(!getEditTextString(confirmPasswordEditText).equals(getEditTextString(newPasswordEditText))) {
                    confirmPasswordTipsLayout.setVisibility(View.VISIBLE);
                    confirmPasswordTips.setText(getResources().getString(R.string.pwd_not_match));
                    confirmPasswordTips.setTextColor(getContext().getResources().getColor(R.color.paintTextColor));
                    setSaveLayoutVisibility(View.GONE);
                } else {
                    confirmPasswordTipsLayout.setVisibility(View.INVISIBLE);
                    // Save appears only when the current password is also correct and the new one
                    // is long enough. verifyNewPassword also checks the match again.
                    if (verifyCurrentPassword() && verifyNewPassword()) {
                        setSaveLayoutVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onEmpty() {
                confirmPasswordMethodSwitch.setVisibility(View.GONE);
                confirmPasswordTipsLayout.setVisibility(View.GONE);
                setSaveLayoutVisibility(View.INVISIBLE);
            }
        }));
    }

    /**
     * Empty input never passes, even before the comparison with the stored password.
     */
    private boolean verifyCurrentPassword() {
        return !getEditTextString(currentPasswordEditText).isEmpty() && getEditTextString(currentPasswordEditText).equals(userInfo.getPassword());
    }

    /**
     * Requires at least four characters and an exact match with the confirmation. For example,
     * "abc"/"abc" fails, "abcd"/"abce" fails, and "abcd"/"abcd" passes.
     */
    private boolean verifyNewPassword() {
        return getEditTextString(newPasswordEditText).length() >= PASSWORD_MIN_LENGTH && getEditTextString(newPasswordEditText).equals(getEditTextString(confirmPasswordEditText));
    }

    private void setSaveLayoutVisibility(int visibility) {
        saveLayout.setVisibility(visibility);
    }

    /**
     * Hides the tip icon and puts the nickname rule text back, undoing any earlier tip.
     */
    private void normalTips() {
        currentUserTipsImage.setVisibility(View.GONE);
        currentUserTipsText.setText(getResources().getString(R.string.nickname_rule));
    }

    private void adjustView(@Position int position) {
        int distance = 0;
        switch (position) {
            case TOP:
                passwordScroller.smoothScrollTo(0, distance);
                break;
            case MIDDLE:
                distance = currentPasswordRoot.getHeight();
                passwordScroller.smoothScrollTo(0, distance);
                break;
            case BOTTOM:
                distance = currentPasswordRoot.getHeight() + newPasswordRoot.getHeight();
                passwordScroller.smoothScrollTo(0, distance);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the tip text, color and size for the level, plus the color passed on to the blocks.
     * For RULE the block color stays transparent, but notifySecurityBlocks hides the blocks at
     * that level anyway. A level not listed here leaves the text as it was.
     */
    private void notifyNewPasswordTips(int level) {
        ConstantClass.printForLog(getClass(), "notifyNewPasswordTips level=" + level);
        int resId = R.color.transparent_00;
        switch (level) {
            case EasyTextWatcher.WEAK:
                newPasswordTipsTxt.setText(getResources().getString(R.string.pwd_weak));
                newPasswordTipsTxt.setTextColor(getResources().getColor(R.color.paintTextColor));
                newPasswordTipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_xsmall_size));
                resId = R.color.paintTextColor;
                break;
            case EasyTextWatcher.MEDIUM:
                newPasswordTipsTxt.setText(getResources().getString(R.string.pwd_good));
                newPasswordTipsTxt.setTextColor(getResources().getColor(R.color.titleCircleOrange));
                newPasswordTipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_xsmall_size));
                resId = R.color.titleCircleOrange;
                break;
            case EasyTextWatcher.STRONG:
                newPasswordTipsTxt.setText(getResources().getString(R.string.pwd_strong));
                newPasswordTipsTxt.setTextColor(getResources().getColor(R.color.titleCircleBlue));
                newPasswordTipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_xsmall_size));
                resId = R.color.titleCircleBlue;
                break;
            case EasyTextWatcher.RULE:
                newPasswordTipsTxt.setTextColor(getResources().getColor(R.color.alertColor));
                newPasswordTipsTxt.setText(getResources().getString(R.string.password_rule));
                // A scaled density of exactly 4.0 gets the extra-small rule text, and every other
                // density gets the regular small size.
                if (ViewUtils.getScaledDensity(getContext()) == 4.0f) {
                    newPasswordTipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_xxsmall_size));
                } else {
                    newPasswordTipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_xsmall_size));
                }
                break;
        }

        notifySecurityBlocks(level, resId);
    }

    /**
     * NONE and RULE hide all the blocks and differ only in the tip icon: NONE shows it and RULE
     * hides it. Any other level shows the tip area and the blocks, coloring the first `level`
     * blocks and drawing the rest hollow. For example, a level of 2 colors blocks 0 and 1 and
     * leaves block 2 hollow.
     */
    private void notifySecurityBlocks(int level, int resId) {
        if (level == EasyTextWatcher.NONE || level == EasyTextWatcher.RULE) {
            int length = securityBlocks.length;
            for (int i = 0; i < length; i++) {
                securityBlocks[i].setVisibility(View.GONE);
            }
            if (level == EasyTextWatcher.RULE) {
                newPasswordTipsImage.setVisibility(View.GONE);
            } else if (level == EasyTextWatcher.NONE) {
                newPasswordTipsImage.setVisibility(View.VISIBLE);
            }
            newPasswordTipsLayout.setVisibility(View.VISIBLE);
        } else {
            newPasswordTipsLayout.setVisibility(View.VISIBLE);
            int length = securityBlocks.length;
            for (int i = 0; i < length; i++) {
                if (i < level) {
                    securityBlocks[i].setImageResource(resId);
                } else {
                    securityBlocks[i].setImageResource(R.drawable.hollow_background);
                }
                securityBlocks[i].setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        // Goes back through the same broadcast that previousPage uses after a save.
        previousPage();
    }

    @Override
    public void onClickedTitleBarRightButton() {
        // Broadcasts the info-page action. Note that setTopBarStyleImp creates the right button
        // hidden.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.info.page").broadcast(getContext());
    }

    /**
     * Dispatches clicks by view id. The eye switches re-run the transformation helper, and the tab
     * rows swap the visible form.
     */
    @Override
    public void onClickedOthersImp(int viewId) {
        switch (viewId) {
            case R.id.system_confirm_password_root:
                // Tapping a row's background enables its field only when that field does not
                // already have focus.
                if(!confirmPasswordEditText.hasFocus()) {
                    confirmPasswordEditText.setEnabled(true);
                }
                break;
            case R.id.system_confirm_password_method_switch:
                EasyUtils.setTransformationMethod(confirmPasswordEditText, confirmPasswordMethodSwitch);
                break;
            case R.id.system_current_password_root:
                if(!currentPasswordEditText.hasFocus()) {
                    currentPasswordEditText.setEnabled(true);
                }
                break;
            case R.id.system_current_password_method_switch:
                EasyUtils.setTransformationMethod(currentPasswordEditText, currentPasswordMethodSwitch);
                break;
            case R.id.system_new_password_root:
                if(!newPasswordEditText.hasFocus()) {
                    newPasswordEditText.setEnabled(true);
                }
                break;
            case R.id.system_new_password_method_switch:
                EasyUtils.setTransformationMethod(newPasswordEditText, newPasswordMethodSwitch);
                break;
            case R.id.system_id_layout:
                notifySettingLayout(View.VISIBLE, View.GONE);
                break;
            case R.id.system_pwd_layout:
                notifySettingLayout(View.GONE, View.VISIBLE);
                break;
            case R.id.system_nick_save:
                if (currentTab == NICK_NAME) {
                    // The nickname is saved locally with the stored password, remember flag and
                    // serial number unchanged. There is no server call, and the page goes back at
                    // once.
                    SPJsonUtil.putAndApply(6, getEditTextString(currentUserEditText), userInfo.getPassword(), userInfo.getRemember(), userInfo.getSerialNum());
                    previousPage();
                } else {
                    // The password path goes back only after the server replies with success.
                    sendChangePasswordCommand();
                }
                break;
        }
    }

    private void previousPage() {
        // Leaving the page is a broadcast, so the page itself does not remove anything.
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    /**
     * Sends the typed current password and the confirmation text as the new password. These are
     * equal to the new field whenever save became visible through verifyNewPassword. A waiting
     * page is shown before the request and hidden again on both success and failure.
     */
    private void sendChangePasswordCommand() {
        ChangePasswordCommand changePasswordCommand = new ChangePasswordCommand();
        changePasswordCommand.setOldPassword(getEditTextString(currentPasswordEditText));
        changePasswordCommand.setNewPassword(getEditTextString(confirmPasswordEditText));
        EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
        OkHttpManager.getInstance().configure(changePasswordCommand, new OkHttpListener() {
            @Override
            public void onMasterDisconnected() { }

            @Override
            public void onSlaveDisconnected() { }

            @Override
            public void onSuccess(String returnData) {
                // Reads the confirmation field at reply time and stores it as the new password,
                // keeping the stored name, remember flag and serial number.
                SPJsonUtil.putAndApply(7, userInfo.getMemberName(), getEditTextString(confirmPasswordEditText), userInfo.getRemember(), userInfo.getSerialNum());
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                previousPage();
            }

            @Override
            public void onFailure(OkHttpException exception) {
                // On failure only the waiting page is hidden. The typed fields stay as they are,
                // so the user can press save again.
                EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
            }
        });
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    private void verifyNickName() {
        // Save appears only for a name that differs from the stored one and has more than three
        // characters. For example, with stored "Tom", "Tommy" shows save while "Tom" and "abc"
        // hide it.
        if(!userInfo.getMemberName().equals(getEditTextString(currentUserEditText)) && getEditTextString(currentUserEditText).length() > 3) {
            setSaveLayoutVisibility(View.VISIBLE);
        } else {
            setSaveLayoutVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    private String getEditTextString(EditText editText) {
        // Returns the field's current editable text as a plain string, which the callers compare
        // with equals and length.
        return editText.getEditableText().toString();
    }

    /**
     * The two arguments are visibilities, and the callers always pass one VISIBLE and one GONE.
     * Opening the nickname tab resets the text to the stored name, which fires the watcher and
     * hides save because the name is unchanged. Opening the password tab leaves whatever was typed
     * in its fields.
     */
    private void notifySettingLayout(int nick, int passWord) {
        change_id.setVisibility(nick);
        if (nick == View.VISIBLE){
            currentTab = NICK_NAME;
            currentUserEditText.setText(userInfo.getMemberName());
            EasyUtils.showKeyBoard(getContext(), currentUserEditText);
            system_id_icon.setImageResource(R.drawable.btn_nickname_sel);
            system_pwd_icon.setImageResource(R.drawable.btn_password_nor);
            system_id_under.setImageResource(R.drawable.red_rect);
        } else {
            system_id_under.setImageDrawable(null);
        }
        change_pwd.setVisibility(passWord);
        if (passWord == View.VISIBLE){
            currentTab = PASSWORD;
            EasyUtils.showKeyBoard(getContext(), currentPasswordEditText);
            system_id_icon.setImageResource(R.drawable.btn_nickname_nor);
            system_pwd_icon.setImageResource(R.drawable.btn_password_sel);
            system_pwd_under.setImageResource(R.drawable.red_rect);
        } else {
            system_pwd_under.setImageDrawable(null);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Records the window y coordinate of the nickname icon into LabelY while the page is
        // visible. If the view is not found, locate keeps its zeros and LabelY becomes 0.
        if (getVisibility() == View.VISIBLE) {
            int[] locate = {0,0};
            View location = findViewById(R.id.system_id_icon);
            if(location != null) {
                location.getLocationInWindow(locate);
            }
            LabelY = locate[1];
        }
    }
}
