/*
 * Runs the nickname step of account creation as a view that inflates its own layout. It checks the
 * connection type, starts a UPnP device search, shows the keyboard and then checks the nickname as
 * it is typed. A TextWatcher strips '%' characters, shows the next button once the text has at
 * least four characters, and switches the keyboard action between none and Next by length.
 * nextPage, reached from the next button or the keyboard's Next action, rejects a name already in
 * the stored member list. Otherwise it writes the name into the shared MemberBaseInfo and
 * broadcasts the password page, while login, back and the agreement links likewise navigate only
 * by welcome-page broadcasts.
 */
package com.galrifen.menu.setup;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.QuantumApplication;
import com.galrifen.WelcomAvitiy;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.search.QuantumDevice;
import com.galrifen.search.UPnPDiscovery;
import com.galrifen.utils.EasyUtils;
import com.galrifen.utils.HumaxOnEditorActionListener;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.widget.edittext.HumaxEditText;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.utils.BroadcastUtils;

public class CreatName extends FrameLayout implements View.OnClickListener {

    private TextView creat_name_login, creat_name_next;
    private EditText nick_edittext;
    private TextView nick_warning, nick_duplicate;
    private ImageView nick_back;
    /**
     * The shared member record from DeviceInformation; nextPage writes the chosen nickname into
     * it.
     */
    private MemberBaseInfo memberBaseInfo;
    /**
     * The members loaded by SPJsonUtil, which may be null. Both the watcher and nextPage check for
     * null, and null also hides the login button.
     */
    private List<MemberBaseInfo> memberBaseInfos;
    private ViewFlipper viewFlipper;
    private LinearLayout setup_login, creat_nick_next, creat_nick_layout;
    private TextView setup_creat_name_txt;
    private WelcomAvitiy welcome;
    private int lastpage;
    /**
     * Kept from the constructor because init uses it for the connectivity check and the link
     * handler uses it for string lookups.
     */
    private Context context;


    public CreatName(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.setup_creat_name, this, true);
        // The context must be stored before init runs, because init reads it to get the
        // ConnectivityManager.
        this.context = context;
        init();
        search();
    }

    private void init() {
        ConstantClass.printForLog(getClass(), "CreatName");
        memberBaseInfo = DeviceInformation.getInstance().getMemberBaseInfo();
        // The list is read once here, so members saved later are not seen by this instance's
        // duplicate check.
        memberBaseInfos = SPJsonUtil.get(QuantumApplication.getQuantumContext());
        creat_name_next = (TextView) findViewById(R.id.creat_name_next);
        creat_name_login = (TextView) findViewById(R.id.creat_name_login);
        nick_back = (ImageView) findViewById(R.id.nick_back);
        nick_edittext = (EditText) findViewById(R.id.nick_edittext);
        nick_edittext.setSingleLine();
        nick_warning = (TextView) findViewById(R.id.nick_warning);
        nick_duplicate = (TextView) findViewById(R.id.nick_duplicate);
        setup_creat_name_txt = (TextView) findViewById(R.id.setup_creat_name_txt);
        creat_nick_next = (LinearLayout) findViewById(R.id.creat_nick_next);
        creat_nick_layout = (LinearLayout) findViewById(R.id.creat_nick_layout);

        // Any keyboard action restores the hint and hides the cursor. Only IME_ACTION_NEXT goes on
        // to nextPage, and the watcher sets that action for some lengths from four to six.
        nick_edittext.setOnEditorActionListener(new HumaxOnEditorActionListener(
                new HumaxOnEditorActionListener.OnEditorActionInvokeLisener() {
                    @Override
                    public void onInvoke(int actionID, KeyEvent keyEvent) {
                        nick_edittext.setCursorVisible(false);
                        nick_edittext.setHint(R.string.enter_nick);
                        if (actionID == EditorInfo.IME_ACTION_NEXT) {
                            nextPage();
                        }
                    }
                })
        );
        ((HumaxEditText) nick_edittext).setOnKeyPreImeListener(new HumaxEditText.onKeyPreImeListener() {
            // Pressing back while the keyboard is up restores the hint. This listener relies on
            // nick_edittext being a HumaxEditText.
            @Override
            public void onKeyCodeBack() {
                nick_edittext.setHint(R.string.enter_nick);
            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null and no tip is sent; only a mobile connection
        // triggers the 4gtip broadcast.
        NetworkInfo gprs = manager.getActiveNetworkInfo();
        if (gprs != null && gprs.getType() == ConnectivityManager.TYPE_MOBILE) {
            BroadcastUtils.onBroadcast().setAction("com.galrifen.4gtip").broadcast(getContext());
        }

        // Below Lollipop the layout gets match-parent RelativeLayout params with small_space at
        // the sides, four times xsmall_space on top and xsmall_space at the bottom.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int xsmall = (int) getResources().getDimension(R.dimen.xsmall_space);
            int small = (int) getResources().getDimension(R.dimen.small_space);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(small, xsmall * 4, small, xsmall);
            findViewById(R.id.creat_name_layout).setLayoutParams(params);
        }

        creat_nick_layout.setOnClickListener(this);
        nick_edittext.setOnClickListener(this);
        creat_name_next.setOnClickListener(this);
        creat_name_login.setOnClickListener(this);
        nick_back.setOnClickListener(this);
        setPrivacyLink();
        // addTextRule also shows the warning and the keyboard at once, so the field is ready for
        // typing as soon as the view is built.
        addTextRule();

    }

    /**
     * Starts a UPnP discovery bound to the welcome activity and returns at once. If discovery
     * finishes with a null device, a wifitip broadcast is sent; a cancelled search is only logged.
     */
    public void search() {
        UPnPDiscovery<Object, Integer, QuantumDevice> uPnPDiscovery = new UPnPDiscovery<Object, Integer, QuantumDevice>(WelcomAvitiy.getActivity()) {

            @Override
            protected void onCancelled(QuantumDevice quantumDevice) {

                ConstantClass.printForLog(CreatName.this.getClass(), "onCancelled " + quantumDevice);
                super.onCancelled(quantumDevice);
            }

            @Override
            protected void onPostExecute(QuantumDevice quantumDevice) {
                super.onPostExecute(quantumDevice);
                if (quantumDevice == null) {

                    BroadcastUtils.onBroadcast().setAction("com.galrifen.wifitip").broadcast(CreatName.this.getContext());
                }
            }
        };

        uPnPDiscovery.execute();
    }

    /**
     * Clears the hint and requests the keyboard, the same steps addTextRule performs when the view
     * is built.
     */
    public void setKeyboardFocus() {
        nick_edittext.setHint("");
        EasyUtils.showKeyBoard(getContext(), nick_edittext);
    }

    /**
     * Builds the agreement text the same way CreatDone does, but through this class's own
     * makeLinkClickable, which also matches localized link labels.
     */
    private void setPrivacyLink() {
        ConstantClass.printForLog(getClass(), "setPrivacyLink");
        CharSequence text = Html.fromHtml(getResources().getString(R.string.create_agree_tip));

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
        URLSpan[] urls = strBuilder.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }

        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#999999"));
        strBuilder.setSpan(fcs, 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setup_creat_name_txt.setText(strBuilder);
        setup_creat_name_txt.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        ConstantClass.printForLog(getClass(), "makeLinkClickable");
        final int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {

                TextView tv = (TextView) view;
                // getSelectionStart returns -1 when nothing is selected, and subSequence would
                // throw on a negative index, so such taps are ignored.
                if (tv.getSelectionStart() >= 0 && tv.getSelectionEnd() >= 0) {
                    String s = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();
                    // The terms text must equal either the English label or the terms_of_use
                    // string exactly. The privacy text only needs to contain the
                    // privacy_and_policy string, so a localized label with extra text around it
                    // still matches.
                    if (s.equals("Terms of Use") || s.equals(context.getString(R.string.terms_of_use))) {
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Slink1).broadcast(getContext());
                    } else if (s.equals("Privacy Policy") || s.contains(context.getString(R.string.privacy_and_policy))) {
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Slink2).broadcast(getContext());
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.mainTextColor));
                ds.setUnderlineText(true);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the URLSpan leaves this ClickableSpan as the only click handler for the range.
        strBuilder.removeSpan(span);
    }

    private void addTextRule() {
        nick_warning.setVisibility(View.VISIBLE);
        nick_edittext.setHint("");
        EasyUtils.showKeyBoard(getContext(), nick_edittext);
        nick_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field skips every rule below, so clearing the text leaves the next
                // button and the IME action as they were.
                if (nick_edittext.getText().toString().length() != 0) {
                    if (nick_edittext.getText().toString().contains("%")) {
                        // setText with the '%'-free text fires this watcher again, and that nested
                        // call runs the rules on the cleaned text. For example, typing "ab%"
                        // becomes "ab".
                        String text = nick_edittext.getText().toString().replace("%", "");
                        nick_edittext.setText(text);

                    } else {
                        nick_warning.setText(R.string.create_nick_tip);
                        nick_warning.setVisibility(View.VISIBLE);
                    }

                    // Four characters is the minimum: "abc" hides creat_nick_next and "abcd" shows
                    // it, the same limit nextPage checks.
                    if (nick_edittext.getText().toString().length() < 4) {
                        creat_nick_next.setVisibility(GONE);
                    } else {
                        // With no stored members the login button is hidden, and the next button
                        // gets match-parent params so it fills its row.
                        if (memberBaseInfos == null) {
                            creat_name_login.setVisibility(GONE);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            creat_name_next.setLayoutParams(layoutParams);
                        }

                        creat_nick_next.setVisibility(VISIBLE);
                    }
                    String str = nick_edittext.getText().toString();
                    String koreanconso = "ㅂㅈㄷㄱㅅ ㅛㅕㅑㅐㅔㅁㄴㅇㄹㅎ ㅗㅓㅏㅣㅋㅌㅊㅍ ㅠㅜㅡ";
                    // Each change of IME action sets the input type to TYPE_NULL, changes the
                    // options, then restores text input without suggestions, which makes the
                    // keyboard pick up the new action. At three characters the action becomes
                    // none, so the action key no longer reaches nextPage.
                    if (str.length() == 3) {
                        if (nick_edittext.getImeOptions() != EditorInfo.IME_ACTION_NONE) {
                            nick_edittext.setInputType(InputType.TYPE_NULL);
                            nick_edittext.setImeOptions(EditorInfo.IME_ACTION_NONE);
                            nick_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        }


                    } else if (str.length() == 4) {

                        // At four characters Next is enabled only if the last character is outside
                        // koreanconso. For example, "abcd" enables it, while a fourth character
                        // from that set leaves the action unchanged.
                        if (koreanconso.indexOf(str.charAt(3)) == -1) { //코리아등이 아니면
                            nick_edittext.setInputType(InputType.TYPE_NULL);
                            nick_edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            nick_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        }

                    } else if (str.length() == 5) {
                        // At five characters Next is enabled, if it is not already set, when
                        // either the fourth or the fifth character is outside koreanconso.
                        if (nick_edittext.getImeOptions() != EditorInfo.IME_ACTION_NEXT && (koreanconso.indexOf(str.charAt(3)) == -1 || koreanconso.indexOf(str.charAt(4)) == -1)) {
                            nick_edittext.setInputType(InputType.TYPE_NULL);
                            nick_edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            nick_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        }

                    } else if (str.length() == 6) {
                        // At six characters Next is enabled whatever the content. Lengths of one,
                        // two and above six never change the action.
                        if (nick_edittext.getImeOptions() != EditorInfo.IME_ACTION_NEXT) {
                            nick_edittext.setInputType(InputType.TYPE_NULL);
                            nick_edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            nick_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        }

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ConstantClass.printForLog(getClass(), "afterTextChanged char=" + editable.toString());
            }
        });

    }

    /**
     * Returns true at the first character found in the Hangul Jamo, Hangul Compatibility Jamo or
     * Hangul Syllables block; an empty string gives false.
     */
    public static boolean hasKorean(CharSequence str) {
        boolean binclude = false;
        char[] textChars = str.toString().toCharArray();
        for (char c : textChars) {
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
            if (unicodeBlock == Character.UnicodeBlock.HANGUL_JAMO
                    || unicodeBlock == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
                    || unicodeBlock == Character.UnicodeBlock.HANGUL_SYLLABLES) {
                binclude = true;
                break;
            }

        }
        return binclude;

    }

    /**
     * str is compiled with Pattern.LITERAL, so characters such as '.' match only themselves. The
     * result is true when str occurs anywhere inside the nicknamerule resource string.
     */
    public boolean stringFilter(String str) {
        String rule = getContext().getString(R.string.nicknamerule);
        Pattern p = Pattern.compile(str, Pattern.LITERAL);
        Matcher m = p.matcher(rule);
        return m.find();
    }

    @Override
    public void onClick(View view) {
        ConstantClass.printForLog(getClass(), " view.getId() = " + view.getId());
        switch (view.getId()) {
            case R.id.creat_name_login:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Slogin).broadcast(getContext());
                break;

            case R.id.creat_name_next:
                nextPage();
                break;
            case R.id.creat_nick_layout:
                // creat_nick_layout is a LinearLayout, so this check passes. Tapping the
                // surrounding layout restores the hint and takes focus off the field.
                if (!(view instanceof EditText)) {
                    nick_edittext.setHint(R.string.enter_nick);
                    nick_edittext.clearFocus();
                }
                break;
            case R.id.nick_back:
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Sback).broadcast(getContext());
                break;
            // Tapping the field reverses what the keyboard action and the layout tap did: the hint
            // is cleared and the cursor is shown again.
            case R.id.nick_edittext:
                nick_warning.setVisibility(View.VISIBLE);
                nick_edittext.setHint("");
                nick_edittext.setCursorVisible(true);
                EasyUtils.showKeyBoard(getContext(), nick_edittext);
                ConstantClass.printForLog(getClass(), "click nick_edittext");
                break;
            default:
                break;
        }

    }

    private void nextPage() {
        // Compares the text exactly, case included, with each stored member name. On the first
        // match the duplicate notice is shown and nothing else happens.
        if (memberBaseInfos != null) {
            for (int i = 0; i < memberBaseInfos.size(); i++) {

                if (memberBaseInfos.get(i).getMemberName().equals(nick_edittext.getText().toString())) {
                    nick_duplicate.setVisibility(VISIBLE);
                    return;
                }
            }
        }
        // Names shorter than four characters are ignored without any message, and this check also
        // covers the keyboard's Next path.
        if (nick_edittext.getText().toString().length() >= 4) {
            nick_duplicate.setVisibility(GONE);
            memberBaseInfo.setMemberName(nick_edittext.getText().toString());

            // The name is stored in the shared record before the Spwd broadcast is sent.
            BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.welcome.page").putExtra("page.key", ConstantClass.WelcomeIcons.Spwd).broadcast(getContext());
        }
    }

    /**
     * Hides the soft keyboard for this view's window.
     */
    private void hidekeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

}
