/*
 * Shows a QR code that invites someone onto the guest Wi-Fi, with the title bar hidden. findView
 * finds the saved member whose serial matches the current device. It formats an invite message
 * from that member's name and the guest SSID and password, then encodes it with ZXing at the image
 * view's measured size and paints the result into a bitmap. Tapping the close view broadcasts a
 * delete-page action.
 */
package com.galrifen.menu.wifi.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.humaxdigital.mobile.quantume.R;
import com.galrifen.QuantumApplication;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.menu.BasePage;
import com.galrifen.utils.SPJsonUtil;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lib.utils.BroadcastUtils;

public class QRCodePage extends BasePage implements View.OnClickListener{
    private View qr_close;
    private ImageView qr_icon;
    private String user;
    private String pass;

    public QRCodePage(Context context, String user, String pass) {
        super(context);
        this.user = user;
        this.pass = pass;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qrcode_page;
    }

    @Override
    protected void setTopBarStyleImp(LinearLayout titleBarLayout, ImageButton leftButton, ImageButton rightButton, TextView titleTextView) {

        // The title bar is hidden and closing goes through the qr_close view, so the title bar
        // callbacks below are left empty.
        titleBarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onBackgroundChangeImp(View contentView) {
        contentView.setBackground(null);
    }

    @Override
    public void onRemoveTopBarChanger() {
    }

    @Override
    public void findView() {
        qr_close = findViewById(R.id.qr_close);
        qr_icon = (ImageView) findViewById(R.id.qr_icon);
        qr_close.setOnClickListener(this);
        qr_icon.setOnClickListener(this);

        // The saved member list is cast without a check. Every match overwrites accountName, so
        // the last matching member wins; with no match the name stays empty.
        List<MemberBaseInfo> memberBaseInfos = (List<MemberBaseInfo>) SPJsonUtil.get(QuantumApplication.getQuantumContext());
        String accountName = "";
        for(MemberBaseInfo member: memberBaseInfos){
            if(member.getSerialNum().equals(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial())){
                accountName = member.getMemberName();
            }
        }

        // The format arguments go in the order member name, guest SSID, guest password.
        String showwifi = String.format(getResources().getString(R.string.invite_msg_content), accountName,DeviceInformation.getInstance().getWiFIData().getStrGuestSSID(),DeviceInformation.getInstance().getWiFIData().getStrGuestPwd());

        //生成二维码图像
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Measuring with UNSPECIFIED specs gives the view's preferred size before layout, and
        // those measured width and height then set the size of both the matrix and the bitmap.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        qr_icon.measure(w, h);
        int height = qr_icon.getMeasuredHeight();
        int width = qr_icon.getMeasuredWidth();
        //生成二维码
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            // Level H is the highest QR error-correction level, so the code can be read even when
            // part of it is damaged or covered.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix result = writer.encode(showwifi, BarcodeFormat.QR_CODE, width, height, hints);
            //利用for循环遍历生成图像内的像素值,与平台有关的，在这Android平台上color使用int进行表示
            //也可使用byte[]、int[]等来表示不同平台上的生成图像内各像素表示值。
            Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
            // Fills the bitmap one pixel at a time, black where the matrix bit is set and white
            // elsewhere.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            // The view is made visible only after the bitmap is ready; if encoding throws, the
            // view keeps its layout state and no image is set.
            qr_icon.setVisibility(View.VISIBLE);
            qr_icon.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickedTitleBarLeftButton() {

    }

    @Override
    public void onClickedTitleBarRightButton() {

    }

    @Override
    public void onClickedOthersImp(int viewId) {

    }

    @Override
    public void onClick(View v) {
        // Only qr_close is handled; clicks on qr_icon reach the default branch and do nothing.
        switch (v.getId()){
            case R.id.qr_close:
                // The page asks the main frame to remove it rather than closing itself.
                BroadcastUtils.onBroadcast().setAction("com.galrifen.mainframe.callback.delete.page").broadcast(getContext());
                break;
            default:
                break;
        }
    }
}
