/*
 * Collects the app's shared string and int constants, grouped into nested classes by screen or
 * purpose: action names, intent and dialog keys, error codes, icon ids and page ids. It also holds
 * mutable static fields that any part of the app can read or overwrite, and that live as long as
 * the process. getDomainName and getHostName derive a name from device data and fall back to the
 * serial number when no domain is set. printForLog is the logging entry point, and its two
 * overloads are gated by isLog.
 */
package com.galrifen.data;

import com.galrifen.http.annotations.Definitions;
import com.galrifen.json.advance.AdvanceData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConstantClass {
    /**
     * Action names with the com.galrifen prefix; the values across all action blocks here are
     * distinct, and a new action should get a value none of them already uses.
     */
    public final static String ACTION_FINISH="com.galrifen.finish";
    public final static String ACTION_INTERNET_STATUS="com.galrifen.internetstatus";
    public final static String ACTION_NO_INTERNET="com.galrifen.nointernet";
    public final static String ACTION_EXPIRED="com.galrifen.expired";
    public final static String ACTION_TIMEOUT_EXECPTION="com.galrifen.timeout";
    public final static String ACTION_OPEN_WEBSITE="com.galrifen.openweb";
    public final static String ACTION_DRAGDOWN_UPDATE="com.galrifen.dragupdate";
    public final static String ACTION_4G_TIP="com.galrifen.4gtip";
    public final static String ACTION_WIFI_TIP="com.galrifen.wifitip";
    public final static String ACTION_SLAVE_STATUS="com.galrifen.slavestatus";
    public final static String ACTION_SLAVER_START="com.galrifen.slavertip";
    public final static String ACTION_CHANGE_LANGUAGE="com.galrifen.language";
    public final static String ACTION_SHOW_MEDIA_SHARE="com.galrifen.media_share";
    public final static String ACTION_SET_PADDING="com.galrifen.setpadding";
    public final static String ACTION_FORMAT_ERROR="com.galrifen.format.error";

    /**
     * These action values carry no package prefix, unlike the block above.
     */
    public final static  String ACTION_CLICKED_LOGOUT="activity.logout";
    public final static  String ACTION_CLICKED_FINISH="activity.finish";
    public final static  String ACTION_COME_ON="activity.comeon";
    public final static  String ACTION_CLICKED_MENU="hide.side.menu";
    public final static  String ACTION_LOGOUT="activity.logout_direct";
    public final static  String ACTION_DRAG_BG="drag.background";

    /**
     * Page-navigation actions share the mainframe.callback prefix and differ only in their last
     * segments.
     */
    public final static String ACTION_NEXT_PAGE="com.galrifen.mainframe.callback.action.next";
    public final static String ACTION_PREVIOUS_PAGE="com.galrifen.mainframe.callback.action.back";
    public final static String ACTION_INFO="com.galrifen.mainframe.callback.info.page";
    public final static String ACTION_DELETE_INFO="com.galrifen.mainframe.callback.delete.page";

    public final static String ACTION_PERSONAL_PAGE="com.galrifen.mainframe.callback.personal.page";
    public final static String ACTION_WELCOME_PAGE="com.galrifen.mainframe.callback.welcome.page";
    public final static String ACTION_SYSTEM_PAGE="com.galrifen.mainframe.callback.system.page";
    public final static String ACTION_QR_CODE="com.galrifen.mainframe.callback.qrcode.page";

    /**
     * DNS and dialog actions, also without a package prefix.
     */
    public final static String ACTION_CHOICE_DNS="choice.dns";
    public final static String ACTION_CLOSE_DNS="close.dns";
    public final static String ACTION_OPEN_DIALOG="open.dialog";

    /**
     * Save actions, one for each feature that stores a device.
     */
    public final static String ACTION_QOS_SAVE_DEVICE="save.qos.device";
    public final static String ACTION_RESERVE_SAVE_DEVICE="save.reserve.device";
    public final static String ACTION_PARENTAL_SAVE_DEVICE="save.parental.device";

    /**
     * Waiting-page actions; the second value is spelled as it stands in its constant name.
     */
    public final static String ACTION_WAITING_PAGE="com.galrifen.waiting.page";
    public final static String ACTION_WELECOM_WAITING_PAGE="com.galrifen.welecom_waiting.page";

    /**
     * These nested classes are inner (non-static), yet their compile-time constants are read
     * through the class name, such as ConstantClass.requestUnknowError.INVALID_TOKEN, with no
     * instance needed.
     */
    public class requestUnknowError{
        /**
         * String error codes; compare with ResultCode below, which uses ints 2 and 3 rather than
         * "E2".
         */
        public final static String JSON_FORMAT_ERROR="E1";
        public final static String INVALID_TOKEN="E2";
        public final static String UNKNOWERROR="E99";
    }
    /**
     * Tag strings, including the personal-limit and delete tags grouped after the error keys.
     */
    public class DialogTag{
        public final static String EXPIREDKey="EXPIRED";
        public final static String NOInternetKey="NOInternet";
        public final static String TIMEOUTKey="TIMEOUT";
        public final static String LOGOUTKey="LOGOUT";
        public final static String UNKNOWKey="UNKNOW ERROR";

        public final static  String PERSONAL_QOS_MAX="personal.qos.max";
        public final static String PERSONAL_BLOCKED_MAX="personal.blocked.max";
        public final static String PERSONAL_RESERVED_MAX="personal.reserved.max";

        public final static  String PERSONAL_PAUSE="personal.pause";

        public final static String DYNAMIC_DELETE="dynamic.delete";
        public final static String BRIDGE_DELETE="bridge.delete";
    }
    /**
     * Key strings; DELETE_INDEX and SLAVE_DELETE sit beside the dialog keys.
     */
    public class DialogKey{
        public final static  String hostname_Dialog="hostname.dialog";
        public final static  String LANIP="lanIP";
        public final static String UPNP_OPENSTATUS="upnp.status";

        public final static String SSID_Dialog="ssid.dialog";

        public final static String RESERVE_ENABLE="reserve.enable";
        public final static String UNKNOW_ERROR="unknow.error";

        public final static String PERSONAL_SETTING="personal.set";
        public final static String SLAVE_DELETE="slave.delete";
        public final static String DELETE_INDEX="delete.index";

    }
    /**
     * Mixes string keys with one int, ACTIVITY_FINISH, so a caller must use the type that matches
     * each constant.
     */
    public class ACTION_KEY{
        public final static String SELECT_PARCELABLE="select.device";
        public final static String PERSONAL_PARCELABLE="personal.device";
        public final static String DATA_SET="data.set";
        public final static String BLOCKED_COUNT_KEY="blocked.count.key";
        public final static String SLAVE_INDEX="slave.index";
        public final static String PAGE_KEY="page.key";
        public final static  int ACTIVITY_FINISH =100;
        public final static String RULE_PARCELABLE="rule.parcelable";
        public final static String DNS_TYPE="dns.type";

        public final static String ADD_DONE="add.done";
        /**
         * The value stands as written and is unrelated to the constant's name, so callers must use
         * the constant rather than a literal.
         */
        public final static String POSITION_KEY="unknow.xxx";
        public final static String INTERNET_STATUS="internet.status";
        public final static String WAITING_DATA_KEY="waiting.data.key";

        public final static String GET_OFFSET="get.offset";
        public final static String TIME_ZONE_KEY="time.zone.key";

        public final static String UPDATE_TIMER="update.timer";

        public final static String PRIORITY_TYPE_KEY="priority.type.key";
    }
    /**
     * Contiguous ids 0 to 6.
     */
    public class AdvanceIcons{
        public final static int Addns=0;
        public final static int Admz=1;
        public final static int Aipv6=2;
        public final static int Aotherdns=3;
        public final static int remote=4;
        public final static int host=5;
        public final static int advance=6;
    }
    /**
     * Contiguous ids 0 to 10, where TIME_ZONE (6) and language (10) break the s-prefix naming.
     */
    public class SystemIcons{
        public final static int sUpdate=0;
        public final static int sChange=1;
        public final static int sDate=2;
        public final static int sFactory=3;
        public final static int sHome=4;
        public final static int sSystem=5;
        public final static int TIME_ZONE=6;
        public final static int sAbout=7;
        public final static int sPrivicy=8;
        public final static int sTerm=9;
        public final static int language=10;
    }
    /**
     * Web addresses kept as plain strings; each value ends with a slash.
     */
    public class URLweb{
        public final static String support="https://support.example/support/";
        public final static String termCondiction="https://legal-docs.example/api/v1/legaldoc/terms/";
        public final static String privacy="https://legal-docs.example/api/v1/legaldoc/privacy/";
    }
    /**
     * Page ids 401 to 406; QosPages uses 300 to 302 and SelectedPage uses 200 to 202, so these
     * page ids do not collide with each other.
     */
    public static class ParentalPages{
        public final static int DEVICE_SETTING_PAGE=401;
        public final static int PARENTAL_ADD_RULE=402;
        public final static int TIME_SCHEDULE_PAGE_ADD=403;
        public final static int TIME_SCHEDULE_PAGE_EDIT=404;
        public final static int BLOCKED_SERVICE_PAGE_ADD=405;
        public final static int BLOCKED_SERVICE_PAGE_EDIT=406;
    }

    public static class QosPages{
        public final static int QOS_MENU=300;
        public final static int QOS_PAGE=301;
        public final static int PRIORITY_PAGE=302;
    }
    public static class SelectedPage{
        /**
         * Ids 0 to 2 name where the user-define flow came from, separate from the 200-range page
         * ids below.
         */
        public final static int USER_DEFINE_FROM_INTERNET=0;
        public final static int USER_DEFINE_FROM_QOS=1;
        public final static int USER_DEFINE_FROM_PARENTAL=2;

        public final static int ENTER_MAC_PAGE=200;
        public final static int SELECTED_PAGE=201;

        public final static int ENTER_MAC_PAGE_INTERNET=202;
    }
    /**
     * Ids are not contiguous: 1 to 4, 7, 8, 20 and 102 to 104, so no code may loop over this
     * range.
     */
    public class InternetIcons{
        public final static int iWan=1;
        public final static int iLan=2;
        public final static int iRange=3;
        public final static int iReserve=4;
        public final static int iEnterMac=7;
        public final static int iBridge=8;

        public final static int iSelect=102;

        public final static int iReserveSame=103;
        public final static int iReserveDuplicate=104;

        public final static int iSetReserve=20;
    }
    /**
     * Values skip 2 and 9, and hschedule is 101 while hName is 99, so values cannot be treated as
     * array indexes.
     */
    public class HomeIcons{
        public final static int hMore=0;
        public final static int hPersonal=1;
        public final static int hBlcokService=3;
        public final static int hAddStart=4;
        public final static int hAddSuccess=5;
        public final static int hAddFail=6;
        public final static int hMain=7;
        public final static int hlimit=8;
        public final static int hschedule=101;
        public final static int hsearch=10;
        public final static int hdone=11;
        public final static int reserverd=12;
        public final static int blocked=13;
        public final static int hName=99;
    }
    /**
     * Four connection states from 0 to 3, combining cable presence, IP presence and link state.
     */
    public class InternetConnectedStatus{
        public final static int WIRE_HASIP_CONNECT=0;
        public final static int WIRE_HASIP_DISCONNECT=1;
        public final static int WIRE_NOIP_DISCONNECT=2;
        public final static int NOWIRE_NOIP_DISCONNECT=3;
    }
    /**
     * Contiguous ids 0 to 10.
     */
    public class WelcomeIcons{
        public  final static  int Sclose=0;
        public final static  int Sdonebtn=1;
        public final  static  int Screat=2;
        public final static  int Spwd=3;
        public final  static int Sdone=4;
        public final static int Sback=5;
        public final static int Slogin=6;
        public final static int Shome=7;
        public final static int Slink1=8;
        public final static int Slink2=9;
        public final static int Swelcome=10;
    }
    public class WifiIcons{
        public   final static int wName=0;
        public   final static int wPwd=1;
        public   final static int wGname=2;
        public   final static int wGpwd=3;
    }
    /**
     * Int result codes 2 and 3.
     */
    public class ResultCode{
        public   final static  int Invalid_Token=2;
        public  final static int Expired_Token=3;
    }
    /**
     * Ids 1 to 7, starting at 1 rather than 0.
     */
    public  class MediaIcons{
        public final static int iFtpServer=1;
        public final static int iSambaServer=2;
        public final static int iFtpUser=3;
        public final static int iFtpPass=4;
        public final static int iSambaUser=5;
        public final static int iSambaPass=6;

        public final static int iUSBInfo=7;
    }
    public static class PageMode{
        public final static int ADD=0;
        public final static int EDIT=1;
        @Retention(RetentionPolicy.SOURCE)
        public @interface Mode{};
    }
    /**
     * Type has SOURCE retention like PageMode.Mode, so it marks THINGS or PARENTAL values in
     * source only.
     */
    public static class PersonalType{
        public final static int THINGS=0;
        public final static int PARENTAL=1;
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type{};
    }
    /**
     * Plain, non-volatile mutable statics shared across the whole process; each read sees whatever
     * the last writer stored, and every field goes back to the value here when the process
     * restarts.
     */
    public static boolean canscroll=true;
    public static int statustotalheight=0;
    public static int navigationheight=0;
    public static int personalpositionx=0;
    public static int personalpositiony=0;

    public static int mainpositiony=0;

    /**
     * Counter that starts at 0 and is shared process-wide like the fields above.
     */
    public static int retryFail=0;
    /**
     * Gate checked by both printForLog overloads.
     */
    public static  boolean isLog=true;

    /**
     * The domain is device.getDomainNameHumax(), or the serial number when that is null or empty,
     * followed by Definitions.HUMAXDDNS. For example, an empty domain and serial "ABC123" give
     * "ABC123" plus that suffix. StringBuilder appends a null serial as the text "null".
     */
    public static String getDomainName(AdvanceData deviceAdvance, MemberBaseInfo userInfo){
        String domain=deviceAdvance.getDomainNameHumax();
        StringBuilder stringBuilder=new StringBuilder();
        if (domain==null||domain.length()==0){
            domain=userInfo.getSerialNum();
        }
        return stringBuilder.append(domain).append(Definitions.HUMAXDDNS).toString();
    }
    /**
     * Uses the same fallback as getDomainName but without the suffix, so getDomainName(a, u)
     * equals getHostName(a, u) followed by Definitions.HUMAXDDNS.
     */
    public static String getHostName(AdvanceData deviceAdvance, MemberBaseInfo userInfo){
        String domain=deviceAdvance.getDomainNameHumax();
        if (domain==null||domain.length()==0){
            domain=userInfo.getSerialNum();
        }
        return domain;
    }
    /**
     * Overload that takes the log tag as a Class; the String overload below takes it as text.
     */
    public static void printForLog(Class cc,String ss){
       if (isLog){
       }
    }
    public static void printForLog(String cc,String ss){
        if (isLog){
        }
    }
    /**
     * Process-wide holder for any object, null until something assigns it; readers must cast it
     * and check for null.
     */
    public static Object objectData=null;
}
