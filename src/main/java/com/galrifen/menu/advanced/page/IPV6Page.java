/*
 * Shows and edits the device's IPv6 settings: an on/off switch plus WAN and LAN address-type
 * drop-downs. findView wires the listeners and fills both spinners, then updateDate loads the
 * stored values from the DeviceInformation advance data and passes them through updateWANType and
 * updateLANType, which set the static type fields and the spinner text. Each pick or switch tap
 * compares the page's values with the stored ones, and the Save button is shown only when they
 * differ. Save sends a SetIPV6Command through OkHttpManager, and on success it writes the values
 * back to the stored data and broadcasts the back action. The two adapters read the static type
 * fields to place a check mark on the current choice.
 */
package com.galrifen.menu.advanced.page;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.humaxdigital.mobile.quantume.R;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.advance.SetIPV6Command;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.EasyUtils;
import com.galrifen.widget.spinner.RobotoRegularSpinner;

import lib.utils.BroadcastUtils;

public class IPV6Page extends BasePage implements View.OnClickListener {
    private Context context;
    private View ipv6_content;
    private ImageButton ipv6_control_button;
    private ImageView ipv6_wan_right_btn, ipv6_lan_right_btn;
    // 0 = stateless DHCPv6, 1 = DHCPv6, 2 = pass-through
    private static  int ipv6_wan_type = 0;
    /**
     * Uses the same codes as the first two WAN entries (0 stateless DHCPv6, 1 DHCPv6). Like the
     * WAN field it is static, so the static nested adapters can read it, and its value is shared
     * by every instance of this page.
     */
    private static int ipv6_lan_type = 0;
    private RobotoRegularSpinner wan_type_spin, lan_type_spin;
    /**
     * Pending on/off value for the page. It starts true, is replaced by the stored value in
     * updateDate, and is flipped by each switch tap until Save succeeds.
     */
    private boolean ipv6Enable= true;
    private TextView ipv6_save;

    public IPV6Page(Context context) {
        super(context);
        // Assigned before init() runs, because findView passes this field to both adapters and any
        // path from init() into findView needs it set.
        this.context = context;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.advance_ipv6;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout barlayout, ImageButton left, ImageButton right, TextView center) {
        // Gray bar with a visible back button; the right button is hidden.
        barlayout.setBackgroundColor(getResources().getColor(R.color.colorgrayf4));

        EasyUtils.buttonSetting(left, R.drawable.btn_back, View.VISIBLE, true);
        EasyUtils.buttonSetting(right, R.drawable.setting_icon_black, View.GONE, true);

        center.setText(R.string.advance_ipv6);
    }

    @Override
    protected void onBackgroundChangeImp(View root) {
        root.setBackground(null);
    }

    @Override
    public void onRemoveTopBarChanger() {

    }

    @Override
    public void findView() {

        ipv6_content = findViewById(R.id.ipv6_content);

        ipv6_control_button = (ImageButton) findViewById(R.id.ipv6_control_button);
        ipv6_save = (TextView) findViewById(R.id.ipv6_save);

        wan_type_spin = (RobotoRegularSpinner) findViewById(R.id.wan_type_spin);
        lan_type_spin = (RobotoRegularSpinner) findViewById(R.id.lan_type_spin);


        ipv6_wan_right_btn = (ImageView) findViewById(R.id.ipv6_wan_right_btn);
        ipv6_lan_right_btn = (ImageView) findViewById(R.id.ipv6_lan_right_btn);

        ipv6_control_button.setOnClickListener(this);
        ipv6_save.setOnClickListener(this);
        ipv6_content.setOnClickListener(this);

        // Uses the field default (true) for now; updateDate overwrites it with the stored value at
        // the end of findView.
        ipv6_control_button.setActivated(ipv6Enable);
        if ( ipv6Enable) {
            ipv6_content.setVisibility(View.VISIBLE);
        } else {
            ipv6_content.setVisibility(View.GONE);
        }
        Resources res = getResources();
        // Order matters: the spinner position is passed straight to updateWANType as the type
        // code, so index 0, 1 and 2 must match codes 0, 1 and 2.
        String[] wanList = {res.getString(R.string.ipv6_stateless_dhcpv6), res.getString(R.string.ipv6_dhcpv6), res.getString(R.string.ipv6_pass_through)};
        WanAdapter wanadapter = new WanAdapter(context, R.layout.a_dropdown_roboto_regular, wanList);
        wan_type_spin.setAdapter(wanadapter);

        // Only two entries, so LAN picks can only produce positions 0 and 1.
        String[] lanList = {res.getString(R.string.ipv6_stateless_dhcpv6), res.getString(R.string.ipv6_dhcpv6)};
        LanAdapter lanadapter = new LanAdapter(context, R.layout.a_dropdown_roboto_regular, lanList);
        lan_type_spin.setAdapter(lanadapter);

        // Listeners are attached first, then the stored values are loaded into the fields and
        // spinner text.
        addChangeListener();

        updateDate();
    }

    /**
     * Any value other than 0 or 1 takes the pass-through branch, so a stored code of 5 would
     * become type 2. The 0 and 1 branches re-enable the LAN spinner and restore its text color,
     * undoing a lock left by pass-through, but they leave ipv6_lan_type unchanged.
     */
    private void updateWANType(int which){
        if(which == 0) {
            ipv6_wan_type = 0;
            wan_type_spin.setText(getResources().getString(R.string.ipv6_stateless_dhcpv6));
            lan_type_spin.setEnabled(true);
            wan_type_spin.setBackgroundResource(android.R.color.transparent);
            lan_type_spin.setTextColor(getContext().getResources().getColor(R.color.mainTextColor));
        }
        else if(which == 1) {
            ipv6_wan_type = 1;
            wan_type_spin.setText(getResources().getString(R.string.ipv6_dhcpv6));
            lan_type_spin.setEnabled(true);
            wan_type_spin.setBackgroundResource(android.R.color.transparent);
            lan_type_spin.setTextColor(getContext().getResources().getColor(R.color.mainTextColor));
        }
        else {
            // pass-through forces the LAN side to stateless DHCPv6 and locks it
            ipv6_wan_type = 2;
            wan_type_spin.setText(getResources().getString(R.string.ipv6_pass_through));
            ipv6_lan_type = 0;
            lan_type_spin.setText(getResources().getString(R.string.ipv6_stateless_dhcpv6));
            lan_type_spin.setEnabled(false);
            lan_type_spin.setTextColor(getContext().getResources().getColor(R.color.colorgray99));
        }
    }
    /**
     * Values other than 0 or 1 leave both the field and the spinner text as they were.
     */
    private void updateLANType(int which) {
        if (which == 0) {
            ipv6_lan_type = 0;
            lan_type_spin.setText(getResources().getString(R.string.ipv6_stateless_dhcpv6));
        }
        else if (which == 1) {
                ipv6_lan_type = 1;
                lan_type_spin.setText(getResources().getString(R.string.ipv6_dhcpv6));
        }
    }

    /**
     * Copies the stored advance data into the switch, the content visibility and both type fields.
     * It does not touch Save's visibility.
     */
    private void updateDate()
    {
        EasyUtils.setSwitch((ImageButton) findViewById(R.id.ipv6_control_button), DeviceInformation.getInstance().getAdvanceData().ipv6Enable);
        ipv6Enable = DeviceInformation.getInstance().getAdvanceData().ipv6Enable;
        if (DeviceInformation.getInstance().getAdvanceData().ipv6Enable) {
            ipv6_content.setVisibility(View.VISIBLE);
        } else {
            ipv6_content.setVisibility(View.GONE);
        }
        ipv6_wan_type = DeviceInformation.getInstance().getAdvanceData().getIpv6WanType();
        updateWANType(ipv6_wan_type);

        // Read after updateWANType, so a stored LAN type replaces the 0 that pass-through forces.
        // The LAN spinner stays disabled in that case, because updateLANType does not change its
        // enabled state.
        ipv6_lan_type = DeviceInformation.getInstance().getAdvanceData().getIpv6LanType();
        updateLANType(ipv6_lan_type);
        ConstantClass.printForLog(getClass(),"updateDate ipv6Enable=" + DeviceInformation.getInstance().getAdvanceData().ipv6Enable + ",ipv6_wan_type=" + ipv6_wan_type + ",ipv6_lan_type=" + ipv6_lan_type);

    }
    private void addChangeListener(){
        // Returning false lets the spinner still handle the touch. The arrow turns up here and
        // turns back down in the dismiss listener.
        wan_type_spin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ipv6_wan_right_btn.setImageResource(R.drawable.btn_arrow_up);
                return false;
            }
        });

        wan_type_spin.setOnItemSelectedListener((parent, view, position, id) -> {
            ConstantClass.printForLog(getClass(),"updateWANType position=" + position);
            updateWANType(position);
            // Worked case: stored enabled, WAN 0, LAN 1. Picking pass-through gives WAN 2 and
            // forces LAN to 0, so Save shows. Picking stateless again brings WAN back to 0, but
            // LAN stays 0, which still differs from the stored 1, so Save stays visible.
            if(DeviceInformation.getInstance().getAdvanceData().ipv6Enable == ipv6Enable
                    && ipv6_wan_type == DeviceInformation.getInstance().getAdvanceData().getIpv6WanType()
                    && ipv6_lan_type == DeviceInformation.getInstance().getAdvanceData().getIpv6LanType()){
                ipv6_save.setVisibility(View.GONE);
            } else {
                ipv6_save.setVisibility(View.VISIBLE);
            }

            // Closes the drop-down after each pick, whether or not Save's visibility changed.
            wan_type_spin.dismissPop();
        });

        wan_type_spin.setOnDismissListener(() -> {
            ipv6_wan_right_btn.setImageResource(R.drawable.btn_arrow_down);
        });

        lan_type_spin.setOnTouchListener((v, event) -> {
            ipv6_lan_right_btn.setImageResource(R.drawable.btn_arrow_up);
            return false;
        });

        lan_type_spin.setOnItemSelectedListener((parent, view, position, id) -> {
            updateLANType(position);
            // Same three-way comparison as the WAN listener, so a LAN pick that restores the
            // stored combination hides Save again.
            if(DeviceInformation.getInstance().getAdvanceData().ipv6Enable == ipv6Enable
                    && ipv6_lan_type == DeviceInformation.getInstance().getAdvanceData().getIpv6LanType()
                    && ipv6_wan_type == DeviceInformation.getInstance().getAdvanceData().getIpv6WanType()) {
                ipv6_save.setVisibility(View.GONE);
            } else {
                ipv6_save.setVisibility(View.VISIBLE);
            }
            lan_type_spin.dismissPop();
        });

        lan_type_spin.setOnDismissListener(() -> {
            ipv6_lan_right_btn.setImageResource(R.drawable.btn_arrow_down);
        });
    }

    @Override
    public void onClickedTitleBarLeftButton() {
        //send back action
        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
    }

    @Override
    public void onClickedTitleBarRightButton() {
    }

    @Override
    public void onClickedOthersImp(int id) {
        switch (id) {
            case R.id.ipv6_control_button:
                // Only the local value changes here; nothing is sent until Save is tapped.
                ipv6Enable = !ipv6Enable;
                // Turning the switch off hides Save whenever the stored state is also off,
                // whatever the types are. Turning it on hides Save only when the stored state is
                // on and both the WAN and the LAN type match.
                if((!ipv6Enable && DeviceInformation.getInstance().getAdvanceData().ipv6Enable == ipv6Enable)
                        || (ipv6Enable && DeviceInformation.getInstance().getAdvanceData().ipv6Enable == ipv6Enable
                        && ipv6_wan_type == DeviceInformation.getInstance().getAdvanceData().getIpv6WanType()
                        && ipv6_lan_type == DeviceInformation.getInstance().getAdvanceData().getIpv6LanType())){
                    ipv6_save.setVisibility(View.GONE);
                } else {
                    ipv6_save.setVisibility(View.VISIBLE);
                }
                // The switch image and the content area follow the new local value: the content is
                // hidden when the switch is off.
                EasyUtils.setSwitch((ImageView) findViewById(id), ipv6Enable);
                if (!ipv6Enable) {
                    ipv6_content.setVisibility(View.GONE);
                } else {
                    ipv6_content.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ipv6_save:
                // The constructor and the setters carry the same three values, so the command
                // holds the page's current switch state and both type codes.
                SetIPV6Command setIPV6Command = new SetIPV6Command(ipv6Enable, ipv6_wan_type, ipv6_lan_type);
                setIPV6Command.setIpv6Enable(ipv6Enable);
                setIPV6Command.setIpv6WanType(ipv6_wan_type);
                setIPV6Command.setIpv6LanType(ipv6_lan_type);
                // VISIBLE is sent before the request, and INVISIBLE on both success and failure.
                EasyUtils.sendWaitingPageConfig(View.VISIBLE, getContext());
                // The callbacks read the page fields when the response arrives, not when the
                // request was sent.
                OkHttpManager.getInstance().configure(setIPV6Command, new OkHttpListener() {

                    @Override
                    public void onSuccess(String returnData) {
                        // Stored values change only on success, so later comparisons treat these
                        // values as saved. The back broadcast then leaves the page.
                        DeviceInformation.getInstance().getAdvanceData().setIpv6Enable(ipv6Enable);
                        DeviceInformation.getInstance().getAdvanceData().setIpv6WanType(ipv6_wan_type);
                        DeviceInformation.getInstance().getAdvanceData().setIpv6LanType(ipv6_lan_type);
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                        BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.action.back").broadcast(getContext());
                    }

                    @Override
                    public void onFailure(OkHttpException e) {
                        // On failure the stored data is left as it was, so Save remains visible
                        // and the user can retry.
                        EasyUtils.sendWaitingPageConfig(View.INVISIBLE, getContext());
                    }

                    @Override
                    public void onMasterDisconnected() {

                    }

                    @Override
                    public void onSlaveDisconnected() {

                    }
                });
                break;
        }
    }

    /**
     * Static nested class, so it reads the outer static ipv6_wan_type rather than any instance
     * state. It ignores convertView and inflates a new row on every call.
     */
    private static class WanAdapter extends ArrayAdapter {

        private int resourceId;
        private String[] mItem;
        private Context mContext;

        public WanAdapter(@NonNull Context context, @LayoutRes int resource, String[] objects) {
            super(context, resource, objects);
            mContext = context;
            resourceId = resource;
            mItem = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View wanTypeView = LayoutInflater.from(mContext).inflate(resourceId, null);
            TextView drop_txt = (TextView) wanTypeView.findViewById(R.id.drop_txt);
            // Any position of 2 or more shows the third entry. The row height is the same for
            // every position.
            if (position == 0) {
                drop_txt.setHeight((int)mContext.getResources().getDimension(R.dimen.xxxxspace));
                drop_txt.setText(mItem[0]);
            } else if (position == 1) {
                drop_txt.setHeight((int)mContext.getResources().getDimension(R.dimen.xxxxspace));
                drop_txt.setText(mItem[1]);
            } else {
                drop_txt.setHeight((int)mContext.getResources().getDimension(R.dimen.xxxxspace));
                drop_txt.setText(mItem[2]);
            }

            // check mark shown next to the currently selected type
            Drawable check = mContext.getResources().getDrawable(R.drawable.ic_check_red);
            // The check icon is scaled to middle_space wide by small_space high, and the cast
            // requires the resource to decode as a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable)check).getBitmap();
            Drawable d = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap,(int)mContext.getResources().getDimension(R.dimen.middle_space),(int)mContext.getResources().getDimension(R.dimen.small_space), true));

            // At most one row gets the check: the one whose position equals the current WAN type.
            // Other rows have no right-hand drawable.
            if (position == 0 &&  ipv6_wan_type == 0) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            } else if (position == 1 && ipv6_wan_type == 1) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            } else if(position == 2 && ipv6_wan_type == 2) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            }
            // Left padding is small_space and right padding is xspace, leaving room before the
            // check mark.
            drop_txt.setPadding((int)mContext.getResources().getDimension(R.dimen.small_space), 0, (int)mContext.getResources().getDimension(R.dimen.xspace), 0);

            return wanTypeView;
        }
    }
    /**
     * Same row building as WanAdapter, but for the two-entry LAN list, with the check mark driven
     * by the static ipv6_lan_type.
     */
    private static class LanAdapter extends ArrayAdapter {
        private int resourceId;
        private String[] mItem;
        private Context mContext;
        public LanAdapter(@NonNull Context context, @LayoutRes int resource, String[] objects) {
            super(context, resource, objects);
            mContext = context;
            resourceId = resource;
            mItem = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View lanTypeView = LayoutInflater.from(mContext).inflate(resourceId, null);
            TextView drop_txt = (TextView) lanTypeView.findViewById(R.id.drop_txt);
            if (position == 0) {
                drop_txt.setHeight((int)mContext.getResources().getDimension(R.dimen.xxxxspace));
                drop_txt.setText(mItem[0]);
            } else if (position == 1) {
                drop_txt.setHeight((int)mContext.getResources().getDimension(R.dimen.xxxxspace));
                drop_txt.setText(mItem[1]);
            } else {
                drop_txt.setHeight((int)mContext.getResources().getDimension(R.dimen.xxxxspace));
                drop_txt.setText(mItem[2]);
            }
            // check mark shown next to the currently selected type
            Drawable check = mContext.getResources().getDrawable(R.drawable.ic_check_red);
            Bitmap bitmap = ((BitmapDrawable)check).getBitmap();
            Drawable d = new BitmapDrawable(mContext.getResources(), Bitmap.createScaledBitmap(bitmap,(int)mContext.getResources().getDimension(R.dimen.middle_space),(int)mContext.getResources().getDimension(R.dimen.small_space), true));

            // After pass-through is chosen, the LAN type is forced to 0, so row 0 shows the check
            // while the spinner is locked.
            if (position == 0 &&  ipv6_lan_type == 0) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            } else if (position == 1 && ipv6_lan_type == 1) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            } else if(position == 2 && ipv6_lan_type == 2) {
                drop_txt.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
            }
            drop_txt.setPadding((int)mContext.getResources().getDimension(R.dimen.small_space), 0 , (int)mContext.getResources().getDimension(R.dimen.xspace), 0);

            return lanTypeView;
        }
    }
}
