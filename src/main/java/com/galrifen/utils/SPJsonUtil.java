/*
 * Keeps a list of saved logins (name, password, remember flag, device serial, DDNS name and port)
 * in the package's default SharedPreferences file under one key, as JSON that is DES-encrypted and
 * Base64-encoded. putAndApply reloads the stored list through get, merges the new login in with
 * checkUser, moves the entry for the given device to the front and writes the whole list back. get
 * reads the string, decrypts it when it is not plain JSON, parses it with JsonHelper and stores
 * the result in the static memberBaseInfos cache, which checkUser and putAndApply then change in
 * place. getCurrentUser picks the entry for the current device. The static sharedPreferences field
 * is assigned by get, so get has to run before putAndApply locks on it.
 */
package com.galrifen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.galrifen.QuantumApplication;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.json.advance.AdvanceData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 *         SP工具类
 */
public class SPJsonUtil {
    /**
     * Single preference key that holds the whole serialized list.
     */
    public final static String MEMBER_KEY = "members";
    /**
     * Entry that checkUser last found or created; it is shared between calls rather than being
     * local.
     */
    private static MemberBaseInfo memberBaseInfo;
    /**
     * Shared cache: replaced by get when something is stored, changed by checkUser and replaced
     * again by putAndApply with the reordered list.
     */
    private static List<MemberBaseInfo> memberBaseInfos = new ArrayList<>();
    /**
     * Assigned on every get call and used as the lock object by get and putAndApply.
     */
    private static SharedPreferences sharedPreferences;
    public static boolean enableOtherDDNSLogin = false;
    /**
     * Builds packageName + "_preferences", the same name Android uses for the package's default
     * preferences file, so clear and getAll here also touch every other key in that file.
     */
    private static String getSpName(Context context) {
        return context.getPackageName() + "_preferences";
    }


    /**
     * 写入数据
     */
    public static void putAndApply(int saveCommand,
                                   String nick,
                                   String pwd,
                                   String remember,
                                   String mac) {
        // get is called twice; the second result replaces the cache. When nothing is stored, the
        // cache from earlier calls is kept and checkUser merges into it.
        Context context = QuantumApplication.getQuantumContext();
        if (get(context) != null) {
            memberBaseInfos = get(context);
        }
        // Updates the matching entry in memberBaseInfos, or inserts a new one at index 0, before
        // the list is rebuilt below.
        checkUser(nick, pwd, remember, mac);

        List<MemberBaseInfo> Infos = new ArrayList<>();
        for (MemberBaseInfo user : memberBaseInfos) {
            if (user.serialNume.equals(mac)) {
                user.remember = remember;
            }

            // For saveCommand 0, 1 or 2 the entry with this mac moves to the front. For example,
            // [A, B, C] with C matching becomes [C, A, B]. Any other value keeps the order
            // checkUser left.
            if (saveCommand == 2 || saveCommand == 0 || saveCommand == 1) {
                if (mac.equals(user.serialNume)) {
                    Infos.add(0, user);
                    continue;
                }
            }
            Infos.add(user);

        }
        // The reordered list becomes the cache, so later reads without a stored value see the same
        // order that was written.
        memberBaseInfos = Infos;

        String userinfos = JsonHelper.createJson(Infos);
        ConstantClass.printForLog("putAndApply","putAndApply json userinfos count = "+Infos.size());
        // Locks the instance that the get call above assigned, then fetches the preferences again
        // under that lock.
        synchronized (sharedPreferences) {
            sharedPreferences = context.getSharedPreferences(
                    getSpName(context), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            try {
                // If encryption fails, encodeBeanToString returns the plain JSON, which is then
                // stored as is. get still reads it because it starts with '['.
                userinfos = encodeBeanToString(userinfos);
                editor.putString(MEMBER_KEY, userinfos);
                SharedPreferencesCompat.apply(editor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void checkUser(String memberName, String memberPwd,
                                 String memberremeber, String membermac) {
        // Entries are matched by serial number only, so a different name for the same device
        // overwrites the old name and password in place.
        boolean exist = false;
        AdvanceData advanceDataInfo = DeviceInformation.getInstance().getAdvanceData();
        for (int i = 0; i < memberBaseInfos.size(); i++) {
            if (memberBaseInfos.get(i).getSerialNum().equals(membermac)) {
                exist = true;
                String previousDname = memberBaseInfos.get(i).ddnsName;
                int previousDport = memberBaseInfos.get(i).ddnsPort;
                memberBaseInfo = null;
                // The cached object itself is edited, so the change is already in memberBaseInfos
                // without re-inserting it.
                memberBaseInfo = memberBaseInfos.get(i);
                memberBaseInfo.memberName = memberName;
                memberBaseInfo.password = memberPwd;
                memberBaseInfo.remember = memberremeber;
                memberBaseInfo.serialNume = membermac;
                // A nonzero remote port wins. For example, 8080 is stored, and 0 keeps the
                // previously stored port.
                if(advanceDataInfo.getRemotePort() != 0){
                    memberBaseInfo.ddnsPort = advanceDataInfo.getRemotePort();
                }else{
                    memberBaseInfo.ddnsPort = previousDport;
                }

                ConstantClass.printForLog("SPUtil","============================================================================");
                ConstantClass.printForLog( "SPUtil","checkUser previousDname = "+previousDname +",previousDport = "+previousDport
                        + ",getDomainName() = "+advanceDataInfo.getDomainNameHumax()+
                        ",getRemotePort() = "+advanceDataInfo.getRemotePort());

                // With && binding tighter than ||, this holds when the service type is nonzero and
                // the domain name is empty, or whenever the remote port is 0; in both cases the
                // stored name is normally kept.
                if (advanceDataInfo.getServiceType() != 0 &&
                        (advanceDataInfo.getDomainNameHumax() == null || advanceDataInfo.getDomainNameHumax().length() <= 0) ||advanceDataInfo.getRemotePort() == 0) {
                    if(DeviceInformation.getInstance().getInternetData() != null && DeviceInformation.getInstance().getInternetData().getnConnectType() == 1
                             && advanceDataInfo.getServiceType() == 0 && advanceDataInfo.getRemotePort() > 0){
                        memberBaseInfo.ddnsName = membermac;

                    }else{
                        memberBaseInfo.ddnsName = previousDname;
                    }
                } else{
                    // Outside that case, the name is taken from getDomainNameHumax whatever the
                    // service type is.
                    if (advanceDataInfo.getServiceType() == 0) {
                        memberBaseInfo.ddnsName = advanceDataInfo.getDomainNameHumax();
                    } else {
                        memberBaseInfo.ddnsName = advanceDataInfo.getDomainNameHumax();
                    }
                }
                ConstantClass.printForLog("SPUtil","memberBaseInfo.ddnsName = "+ memberBaseInfo.ddnsName + ",memberBaseInfo.ddnsPort = "+memberBaseInfo.ddnsPort);
                break;
            }
        }
        // No entry has this serial, so a fresh entry is built. When the outer condition below
        // holds, its DDNS name and port stay at the MemberBaseInfo defaults.
        if (!exist) {
            memberBaseInfo = new MemberBaseInfo();
            memberBaseInfo.memberName = memberName;
            memberBaseInfo.password = memberPwd;
            memberBaseInfo.remember = memberremeber;
            memberBaseInfo.serialNume = membermac;
            if ((advanceDataInfo.getServiceType() != 0 &&
                    (advanceDataInfo.getDomainName() == null || advanceDataInfo.getDomainName().length() <= 0)) || advanceDataInfo.getRemotePort() == 0) {
                if(DeviceInformation.getInstance().getInternetData() != null && DeviceInformation.getInstance().getInternetData().getnConnectType() == 1
                        && advanceDataInfo.getServiceType() == 0 && advanceDataInfo.getRemotePort() > 0){
                    memberBaseInfo.ddnsName = membermac+ Definitions.HUMAXDDNS;
                    memberBaseInfo.ddnsPort = advanceDataInfo.getRemotePort();
                }

            } else {
                // Service type 0 derives the name from the mac plus the suffix constant in
                // Definitions; any other type uses getDomainName. Both branches take the port from
                // the advance data.
                if (advanceDataInfo.getServiceType() == 0) {
                    memberBaseInfo.ddnsName = membermac+Definitions.HUMAXDDNS;
                } else {

                    memberBaseInfo.ddnsName = advanceDataInfo.getDomainName();
                }
                memberBaseInfo.ddnsPort = advanceDataInfo.getRemotePort();
            }

            // New logins go first, so they come before older entries even when putAndApply leaves
            // the order unchanged.
            memberBaseInfos.add(0, memberBaseInfo);
        }

    }


    public static List<MemberBaseInfo> get(Context context) {
        sharedPreferences = context.getSharedPreferences(
                getSpName(context), Context.MODE_PRIVATE);
        synchronized (sharedPreferences) {
            // An empty default means nothing has been saved: the method returns null and leaves
            // the cache as it was.
            String userinfos = sharedPreferences.getString(MEMBER_KEY, "");
            List<MemberBaseInfo> userInfoList = null;
            if (!userinfos.equals("")) {
                // stored data that is not plain JSON is encrypted
                if (userinfos.length() > 1) {
                    // Strings starting with '{' or '[' are taken as plain JSON, and anything else
                    // as Base64 ciphertext. If decryption fails, the undecoded text is passed on
                    // to the parser unchanged.
                    if(userinfos.charAt(0)!='{' && userinfos.charAt(0)!='['){
                            try {
                                userinfos = decodeStringToBean(userinfos);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                }
                Type type = new TypeToken<List<MemberBaseInfo>>() {
                }.getType();
                userInfoList = JsonHelper.parseJson(userinfos,type);
                // Whatever the parser returns becomes the shared cache that checkUser works on
                // next.
                memberBaseInfos = userInfoList;
            }
            return userInfoList;
        }
    }

    /**
     * Reads the list again from storage. When the device reports a serial, it returns the first
     * entry whose serial matches ignoring case; otherwise it matches by member name ignoring case.
     * It returns null when nothing is stored, there is no device, or nothing matches.
     */
    @Nullable
    public static MemberBaseInfo getCurrentUser() {
        Context context = QuantumApplication.getQuantumContext();
        List<MemberBaseInfo> infoList = get(context);
        MemberBaseInfo info = null;
        if (infoList == null) {
            info = null;
        } else if (DeviceInformation.getInstance().getQuantumDevice() != null) {
            for (MemberBaseInfo i : infoList) {
                if (DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial() != null) {      //已登录后切换用户
                    if (i.getSerialNum().equalsIgnoreCase(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial())) {
                        info = i;
                        break;
                    }

                } else {     //刚切换用户未登录
                    if (i.getMemberName().equalsIgnoreCase(DeviceInformation.getInstance().getQuantumDevice().getMemberName())) {
                        info = i;
                        break;
                    }
                }
            }

        }
        return info;
    }


    /**
     * Removes any key from the shared file, including MEMBER_KEY, and commits through the apply
     * fallback below.
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(getSpName(context),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Wipes every key in the file, not only the saved logins.
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSpName(context),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(getSpName(context),
                Context.MODE_PRIVATE);
        // Checks for the key in the same file that get and putAndApply use.
        return sp.contains(key);

    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSpName(context),
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * Built once lazily and shared by encryption and decryption. Each use calls init again to set
     * the mode before doFinal.
     */
    private static Cipher cipher;
    private static SecretKey myDesKey;

    /**
     * Builds the key and cipher only while either is still null. If creation throws, both can stay
     * null and the next call tries again. DESKeySpec uses the first 8 bytes of the string's
     * platform-encoded bytes.
     */
    private static void initDesCipher(String secretkey){
        if(cipher == null || myDesKey == null){
            try {
                DESKeySpec dks = new DESKeySpec(secretkey.getBytes());
                SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
                myDesKey = skf.generateSecret(dks);
                cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Encrypts the UTF-8 bytes with DES/ECB/PKCS5 and returns them as Base64 DEFAULT text. On any
     * failure, including a cipher that was never created, it returns the input unchanged.
     */
    private static String  encodeBeanToString(String autoInfo)throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException {
        String result = autoInfo;
        initDesCipher("SECRET_KEY_PLACEHOLDER");
        try {
            byte[] text = autoInfo.getBytes("UTF-8");
            cipher.init(Cipher.ENCRYPT_MODE, myDesKey);
            byte[] textEncrypted = cipher.doFinal(text);
            result = new String(Base64.encode(textEncrypted,Base64.DEFAULT), "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reverses encodeBeanToString. If Base64 decoding or decryption fails, it returns the input
     * unchanged, so the caller cannot tell failure from plain text.
     */
    private static String decodeStringToBean(String autoErrorInfo) {
        initDesCipher("SECRET_KEY_PLACEHOLDER");
        try {
            byte[] decodedBytes = Base64.decode(autoErrorInfo,Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, myDesKey);
            byte[] textDecrypted = cipher.doFinal(decodedBytes);
            return new String(textDecrypted, "UTF-8");
        }catch (Exception e){
            e.printStackTrace();
        }
        return autoErrorInfo;
    }
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is first used.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {
            // Calls Editor.apply reflectively when it exists. If it is missing, or the reflective
            // call throws one of the caught exceptions, it falls back to commit, which writes
            // synchronously.
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}
