/*
 * Static Android UI helpers. They switch ImageView drawables to show on, off, selected or checked
 * states, toggle password masking on EditText fields, and show or hide the soft keyboard. Device
 * naming works as a pipeline: getDeviceType sorts a device name into an integer code from 0 to 6,
 * and getDeviceTypeIcon and getDeviceTypeString turn that code into a drawable or string resource
 * id. Other helpers format MAC strings and send waiting-page broadcasts. No state is kept between
 * calls, so the methods can be called in any order.
 */
package com.galrifen.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.widget.waitingpage.WaitingData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.utils.BroadcastUtils;

public class EasyUtils {
    /**
     * Throwing here, rather than only making the constructor private, also stops instances being
     * created through reflection.
     */
    private EasyUtils() {
        throw new UnsupportedOperationException("Don't init me");
    }

    /**
     * The visable value goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE
     * or View.GONE; the image, visibility and enabled state are applied together in one call.
     */
    public static void buttonSetting(ImageButton imageButton, @DrawableRes int res, int visable, boolean enable) {
        imageButton.setImageResource(res);
        imageButton.setVisibility(visable);
        imageButton.setEnabled(enable);
    }

    @UiThread
    public static <T extends ImageView> void setSwitch(T mSwitch, boolean checked) {
        if (checked)
            mSwitch.setImageResource(R.drawable.switch_open);
        else
            mSwitch.setImageResource(R.drawable.switch_close);
    }

    /**
     * Only a value of exactly 1 counts as on; 0, 2 and negative values all show the closed switch.
     */
    @UiThread
    public static <T extends ImageView> void setSwitch(T mSwitch, int data) {
        if (data == 1)
            mSwitch.setImageResource(R.drawable.switch_open);
        else
            mSwitch.setImageResource(R.drawable.switch_close);
    }

    /**
     * These are colour resource ids rather than drawables, so the view shows a flat colour fill
     * instead of an icon.
     */
    public static <T extends ImageView> void setScheduled(T mSwitch, boolean checked) {
        if (checked)
            mSwitch.setImageResource(R.color.paintTextColor);
        else
            mSwitch.setImageResource(R.color.colorgrayf4);
    }

    @UiThread
    public static <T extends ImageView> void setImageDrawable(T mSwitch, Drawable drawable) {
        mSwitch.setImageDrawable(drawable);
    }

    public static <T extends ImageView> void setScheduled(View view, int scheduledObject) {

    }

    @UiThread
    public static <T extends ImageView> void setSelected(T mSwitch, boolean isSelected) {
        if (isSelected)
            mSwitch.setImageResource(R.drawable.page_seletced);
        else
            mSwitch.setImageResource(R.drawable.page_unselected);
    }

    @UiThread
    public static <T extends ImageView> void setBlocked(T mSwitch, boolean right) {
        if (right)
            mSwitch.setImageResource(R.drawable.btn_checkbox_sel);
        else
            mSwitch.setImageResource(R.drawable.btn_checkbox_nor);
    }

    public static <T extends ImageView> void setVisable(T mSwitch, int visable) {
        if (visable == 0)
            mSwitch.setVisibility(View.GONE);
        else
            mSwitch.setImageResource(R.drawable.btn_radio_nor);
    }

    public static <T extends ImageView> void setReserve(T mSwitch, boolean checked) {
        if (checked)
            mSwitch.setImageResource(R.drawable.btn_header_reserved_on);
        else
            mSwitch.setImageResource(R.drawable.btn_header_reserved_off_w);
    }

    public static <T extends ImageView> void setSelected_Radio(T mSwitch, boolean checked) {
        if (checked)
            mSwitch.setImageResource(R.drawable.btn_radio_sel);
        else
            mSwitch.setImageResource(R.drawable.btn_radio_disable);
    }

    /**
     * Pads to two digits for time-style display: 7 becomes "07", 12 stays "12" and 100 stays
     * "100".
     */
    public static String addZero(int num) {
        if (num < 10)
            return "0" + num;
        else
            return String.valueOf(num);
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel; for example 16 dp at
     * density 2.75 is 44.0, giving 44 px.
     */
    public static int convertDpToPixel(Context context, final int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * The field is revealed only when its current method is a PasswordTransformationMethod; a null
     * or any other method is treated as not masked, so the first call on a plain field masks it.
     */
    public static void setTransformationMethod(EditText editText) {
        TransformationMethod method = editText.getTransformationMethod();
        if (method != null && method instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Same toggle as the one-argument version, plus the button icon: btn_eye_off while the text is
     * revealed and btn_eye_on while it is masked.
     */
    public static void setTransformationMethod(EditText editText, ImageButton imageButton) {
        TransformationMethod method = editText.getTransformationMethod();
        if (method != null && method instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageButton.setImageResource(R.drawable.btn_eye_off);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageButton.setImageResource(R.drawable.btn_eye_on);
        }
    }

    /**
     * Both icon sets use the same type codes, so a code from getDeviceType can be passed straight
     * in with only the connection state deciding dim or normal.
     */
    @DrawableRes
    public static int getDeviceTypeIcon(int type, boolean isDisconnected) {
        if (isDisconnected) {
            return getDisconnectedDeviceIcon(type);
        } else {
            return getConnectedDeviceIcon(type);
        }
    }

    // 0 mobile, 1 laptop, 2 computer, 3 printer, 4 camera, 5 speaker, 6 other
    public static int getDeviceType(String deviceName, Context context) {
        // The checks run in a fixed order and the first match wins: "Smartphone laptop" gives 0
        // because "phone" is tested before "laptop". The PC and computer keywords come from string
        // resources, so they follow the current locale, while the other keywords are fixed English
        // words.
        int type;
        if (containsIgnoreCase(deviceName, "phone") || containsIgnoreCase(deviceName, "tablet")
                || containsIgnoreCase(deviceName, "mobile")) {
            type = 0;
        } else if (containsIgnoreCase(deviceName, "laptop")) {
            type = 1;
        } else if (containsIgnoreCase(deviceName, context.getResources().getString(R.string.pc))
                || containsIgnoreCase(deviceName, context.getResources().getString(R.string.computer))) {
            type = 2;
        } else if (containsIgnoreCase(deviceName, "printer")) {
            type = 3;
        } else if (containsIgnoreCase(deviceName, "camera")) {
            type = 4;
        } else if (containsIgnoreCase(deviceName, "speaker")) {
            type = 5;
        } else {
            type = 6;
        }
        return type;
    }

    @DrawableRes
    private static int getDisconnectedDeviceIcon(int type) {
        int source;
        // Codes 6 and -1 both give the unknown dim icon. Any other unlisted code, such as 9, falls
        // to the default and shows the mobile icon.
        switch (type) {
            case 0:
                source = R.drawable.ic_mobile_dim;
                break;
            case 1:
                source = R.drawable.ic_laptop_dim;
                break;
            case 2:
                source = R.drawable.ic_desktop_dim;
                break;
            case 3:
                source = R.drawable.ic_printer_dim;
                break;
            case 4:
                source = R.drawable.ic_camera_dim;
                break;
            case 5:
                source = R.drawable.ic_speaker_dim;
                break;
            case -1:
                source = R.drawable.ic_unknown_dim;
                break;
            case 6:
                source = R.drawable.ic_unknown_dim;
                break;
            default:
                source = R.drawable.ic_mobile_dim;
                break;
        }
        return source;
    }

    @DrawableRes
    private static int getConnectedDeviceIcon(int type) {
        int source;
        // Same mapping as the dim set: 6 and -1 give the unknown icon, and any unlisted code falls
        // back to the mobile icon.
        switch (type) {
            case 0:
                source = R.drawable.ic_mobile_nor;
                break;
            case 1:
                source = R.drawable.ic_laptop_nor;
                break;
            case 2:
                source = R.drawable.ic_desktop_nor;
                break;
            case 3:
                source = R.drawable.ic_printer_nor;
                break;
            case 4:
                source = R.drawable.ic_camera_nor;
                break;
            case 5:
                source = R.drawable.ic_speaker_nor;
                break;
            case -1:
                source = R.drawable.ic_unknown_nor;
                break;
            case 6:
                source = R.drawable.ic_unknown_nor;
                break;
            default:
                source = R.drawable.ic_mobile_nor;
                break;
        }
        return source;
    }

    @StringRes
    public static int getDeviceTypeString(int type) {
        int source;
        // Unlike the icon mappings, -1 gives the mobile label here rather than an unknown one; 6
        // gives "others" and any unlisted code gives mobile.
        switch (type) {
            case 0:
                source = R.string.mobile;
                break;
            case 1:
                source = R.string.laptop;
                break;
            case 2:
                source = R.string.desktop;
                break;
            case 3:
                source = R.string.printer;
                break;
            case 4:
                source = R.string.camera;
                break;
            case 5:
                source = R.string.speaker;
                break;
            case -1:
                source = R.string.mobile;
                break;
            case 6:
                source = R.string.others;
                break;
            default:
                source = R.string.mobile;
                break;
        }
        return source;
    }

    /**
     * Adds a colon after each odd index except the last character, so "A1B2C3" becomes "A1:B2:C3".
     * An odd-length input such as "ABC" becomes "AB:C", and null returns "".
     */
    public static String getMacWithColon(String macAddress) {
        StringBuilder sb = new StringBuilder();
        if (macAddress != null) {
            int length = macAddress.length();
            for (int i = 0; i < length; i++) {
                sb.append(macAddress.charAt(i));
                if (i % 2 != 0 && i < length - 1) {
                    sb.append(":");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Drops every ':' and upper-cases the rest, so "a1:b2:c3" becomes "A1B2C3". This is roughly
     * the reverse of getMacWithColon, apart from the case change. Null returns "".
     */
    public static String removeColonSign(String macAddress) {
        StringBuilder sb = new StringBuilder();
        if (macAddress != null) {
            int length = macAddress.length();
            for (int i = 0; i < length; i++) {
                if (macAddress.charAt(i) != ':') {
                    sb.append(macAddress.toUpperCase().charAt(i));
                }
            }
        }
        return sb.toString();
    }

    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (searchStr.equals("")) {
            return true;
        }
        if (str == null || searchStr == null || str.equals("")) {
            return false;
        }

        // LITERAL makes searchStr match as plain text, so characters such as "." or "(" in a
        // device name need no escaping. find() then accepts a match anywhere in str, not only at
        // the start.
        Pattern p = Pattern.compile(searchStr, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Wraps the state in a WaitingData object under the shared waiting-data extra key and sends it
     * with the waiting-page action.
     */
    public static void sendWaitingPageConfig(int state, Context context) {
        // The action and the extra name must match what the receiving side listens for.
        BroadcastUtils.onBroadcast()
                .setAction(ConstantClass.ACTION_WAITING_PAGE)
                .putExtra(ConstantClass.ACTION_KEY.WAITING_DATA_KEY, new WaitingData(state))
                .broadcast(context);
    }

    /**
     * Sends the same payload under the same extra key as sendWaitingPageConfig, but with the
     * welcome action, so only receivers listening for that action get it.
     */
    public static void sendWelecomWaitingPageConfig(int state, Context context) {
        BroadcastUtils.onBroadcast()
                .setAction(ConstantClass.ACTION_WELECOM_WAITING_PAGE)
                .putExtra(ConstantClass.ACTION_KEY.WAITING_DATA_KEY, new WaitingData(state))
                .broadcast(context);
    }

    /**
     * getSystemService returns Object, so the cast is required to get the WifiManager.
     */
    public static WifiManager getWiFiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * View.setElevation only exists from Lollipop onward, so the SDK check keeps older devices
     * from calling it; on those devices the method does nothing.
     */
    public static <T extends View> void setElevation(T view, int Elevation) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            view.setElevation(Elevation);
    }

    /**
     * The work is posted on the view's queue and runs 200 ms later instead of straight away, so
     * the method returns before focus or the keyboard changes.
     */
    public static void showKeyBoard(final Context context, final EditText editText) {
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Focus is requested before showSoftInput because the input method attaches to the
                // focused view. The cursor is then moved to the end of any existing text.
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
                InputMethodManager InputMgr = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                InputMgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    /**
     * Same steps as showKeyBoard, but uses SHOW_IMPLICIT, a weaker request that the system may
     * decline when the user did not open the field directly.
     */
    public static void showHiddenKeyBoard(final Context context, final EditText editText) {
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
                InputMethodManager InputMgr = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                InputMgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * Hides the keyboard for the window that holds the given field; a flags value of 0 adds no
     * conditions to the hide request.
     */
    public static void closeKeybord(Context c, EditText d) {
        InputMethodManager mbm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        mbm.hideSoftInputFromWindow(d.getWindowToken(), 0);
    }
}
