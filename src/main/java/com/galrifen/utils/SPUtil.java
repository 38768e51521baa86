/*
 * Stores the same list of saved logins in the package's default SharedPreferences, but as plain
 * text: each entry is "name/password/remember/mac/ddnsName/ddnsPort", and entries are joined with
 * commas. The first putAndApply reloads the list through get, merges a login with checkUser and
 * rewrites the string; the second writes a caller-supplied list as it is. get parses the string
 * and merges the entries into the static memberBaseInfos cache instead of replacing it, and
 * getCurrentUser picks the entry for the current device. DDNS names come from
 * ConstantClass.getDomainName. The static sharedPreferences field is assigned in get and then used
 * as a lock by the writers.
 */
package com.galrifen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.galrifen.QuantumApplication;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.json.advance.AdvanceData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SPUtil {
    /**
     * get always reads this key, while both putAndApply methods write under a key passed in by the
     * caller (their parameter hides this field), so only writes that pass "members" are seen by
     * get.
     */
    public final static String MEMBER_KEY = "members";
    /**
     * Entry that checkUser or get last built or edited; it is shared static state, not a local.
     */
    private static MemberBaseInfo memberBaseInfo;
    /**
     * Shared cache. get adds stored entries to it without clearing it first, so it keeps earlier
     * entries across reads.
     */
    private static List<MemberBaseInfo> memberBaseInfos = new ArrayList<>();
    private static SharedPreferences sharedPreferences;

    private static String getSpName(Context context) {
        return context.getPackageName() + "_preferences";
    }


    /**
     * 写入数据
     */
    public static void putAndApply(String MEMBER_KEY, int saveCommand, String nick, String pwd, String remember, String Mac) {
        // Reads and merges the stored list, applies checkUser, then serializes every cached entry,
        // with the given remember flag on the entry whose mac matches, and writes the string under
        // the given key.
        Context context = QuantumApplication.getQuantumContext();
        if (get(context) != null) {
            memberBaseInfos = get(context);
        }
        checkUser(nick, pwd, remember, Mac);

        // entries are stored as "name/password/remember/mac/ddnsName/ddnsPort", separated by ","; name
        // and password are URI-encoded, so a "/" or "," in them does not split the entry
        String userinfos = "";
        for (MemberBaseInfo user : memberBaseInfos) {
            String uname = Uri.encode(user.memberName);
            String password = Uri.encode(user.password);
            String rememberme = user.remember;
            String mac = user.serialNume;
            String dname = user.ddnsName;
            int dport = user.ddnsPort;
            if (mac.equals(Mac)) {
                rememberme = remember;
            }
            String userinfo = uname + "/" + password + "/" + rememberme + "/" + mac + "/" + dname + "/" + dport;
            // The first entry starts the string, and later entries are joined with commas around
            // it.
            if (userinfos == "") {
                userinfos = userinfo;
                continue;
            }
            // saveCommand 2 puts each later entry in front. For example, cached [A, B, C] is
            // written as "C,B,A", while any other value writes "A,B,C".
            if (saveCommand == 2) {
                userinfos = userinfo + "," + userinfos;
            } else {
                userinfos = userinfos + "," + userinfo;
            }
        }
        ConstantClass.printForLog("putAndApply","putAndApply1 userinfos count = "+memberBaseInfos.size());
        // Locks the instance that the get call above assigned.
        synchronized (sharedPreferences) {
            sharedPreferences = context.getSharedPreferences(
                    getSpName(context), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(MEMBER_KEY, userinfos);
            SharedPreferencesCompat.apply(editor);
        }
    }

    /**
     * Writes the given list as it is, in order, with no checkUser merge and no remember override.
     */
    public static void putAndApply(String MEMBER_KEY, List<MemberBaseInfo> memberBaseInfoList) {
        Context context = QuantumApplication.getQuantumContext();
        String userinfos = "";
        for (MemberBaseInfo user : memberBaseInfoList) {
            String uname = Uri.encode(user.memberName);
            String password = Uri.encode(user.password);
            String rememberme = user.remember;
            String mac = user.serialNume;
            String dname = user.ddnsName;
            int dport = user.ddnsPort;
            String userinfo = uname + "/" + password + "/" + rememberme + "/" + mac + "/" + dname + "/" + dport;
            if (userinfos == "") {
                userinfos = userinfo;
            } else {
                userinfos = userinfos + "," + userinfo;
            }
        }
        // Unlike the other writer, this one assigns sharedPreferences itself before locking, so it
        // does not depend on an earlier get.
        sharedPreferences = context.getSharedPreferences(
                getSpName(context), Context.MODE_PRIVATE);
        synchronized (sharedPreferences) {
            ConstantClass.printForLog("putAndApply","putAndApply 2 userinfos count="+memberBaseInfoList.size());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(MEMBER_KEY, userinfos);
            SharedPreferencesCompat.apply(editor);
        }

        // The given list becomes the cache, and get then parses the stored string again and merges
        // it into that list. apply updates the in-memory preferences at once, so this read sees
        // the new string.
        memberBaseInfos = memberBaseInfoList;
        get(context);
    }

    public static void checkUser(String memberName, String memberPwd,
                                 String memberremeber, String membermac) {
        // Entries are matched by serial number only; a match is edited in place inside the cache.
        boolean exist = false;
        AdvanceData advanceDataInfo = DeviceInformation.getInstance().getAdvanceData();
        for (int i = 0; i < memberBaseInfos.size(); i++) {
            if (memberBaseInfos.get(i).getSerialNum().equals(membermac)) {
                exist = true;
                String previousDname = memberBaseInfos.get(i).ddnsName;
                int previousDport = memberBaseInfos.get(i).ddnsPort;
                memberBaseInfo = null;
                memberBaseInfo = memberBaseInfos.get(i);
                memberBaseInfo.memberName = memberName;
                memberBaseInfo.password = memberPwd;
                memberBaseInfo.remember = memberremeber;
                memberBaseInfo.serialNume = membermac;
                // A nonzero remote port replaces the stored one. For example, 8080 is stored, and
                // 0 keeps the previous port.
                if(advanceDataInfo.getRemotePort() != 0){
                    memberBaseInfo.ddnsPort = advanceDataInfo.getRemotePort();
                }else{
                    memberBaseInfo.ddnsPort = previousDport;
                }

                ConstantClass.printForLog("SPUtil","============================================================================");
                ConstantClass.printForLog( "SPUtil","checkUser previousDname = "+previousDname +",previousDport = "+previousDport
                        + ",getDomainName() = "+advanceDataInfo.getDomainName()+
                        ",getRemotePort() = "+advanceDataInfo.getRemotePort());

                // && binds tighter than ||, so this holds for a nonzero service type with no
                // domain name, or for any remote port of 0. The stored name is normally kept then.
                if (advanceDataInfo.getServiceType() != 0 &&
                        (advanceDataInfo.getDomainName() == null || advanceDataInfo.getDomainName().length() <= 0) ||advanceDataInfo.getRemotePort() == 0) {
                    if(DeviceInformation.getInstance().getInternetData() != null && DeviceInformation.getInstance().getInternetData().getnConnectType() == 1
                             && advanceDataInfo.getServiceType() == 0 && advanceDataInfo.getRemotePort() > 0){
                        memberBaseInfo.ddnsName = ConstantClass.getDomainName(advanceDataInfo,memberBaseInfo);

                    }else{
                        memberBaseInfo.ddnsName = previousDname;
                    }
                } else {
                    if (advanceDataInfo.getServiceType() == 0) {
                        // getDomainName receives the entry after its name and serial have been
                        // updated, so it can use them.
                        memberBaseInfo.ddnsName = ConstantClass.getDomainName(advanceDataInfo,memberBaseInfo);
                    } else {

                        memberBaseInfo.ddnsName = ConstantClass.getDomainName(advanceDataInfo,memberBaseInfo);
                    }
                }
                break;
            }
        }
        // For a new serial, a fresh entry goes to index 0. If the outer condition holds, its DDNS
        // name and port keep the MemberBaseInfo defaults.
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
                    memberBaseInfo.ddnsName = ConstantClass.getDomainName(advanceDataInfo,memberBaseInfo);
                    memberBaseInfo.ddnsPort = advanceDataInfo.getRemotePort();
                }

            } else {
                if (advanceDataInfo.getServiceType() == 0) {
                    memberBaseInfo.ddnsName = ConstantClass.getDomainName(advanceDataInfo,memberBaseInfo);
                } else {

                    memberBaseInfo.ddnsName = ConstantClass.getDomainName(advanceDataInfo,memberBaseInfo);
                }
                // The port always comes from the advance data on this path, even when it is the
                // only thing that changed.
                memberBaseInfo.ddnsPort = advanceDataInfo.getRemotePort();
            }

            memberBaseInfos.add(0, memberBaseInfo);
        }

    }

    private static boolean checkIsHumaxDns(String name){
        if(name.contains(Definitions.HUMAXDDNS)){
            return true;
        }
        return false;
    }

    /**
     * Inside this method the local memberBaseInfos hides the static cache; SPUtil.memberBaseInfos
     * is the cache.
     */
    public static List<MemberBaseInfo> get(Context context) {
        sharedPreferences = context.getSharedPreferences(
                getSpName(context), Context.MODE_PRIVATE);
        synchronized (sharedPreferences) {
            // An empty default means nothing is stored: the method returns null and leaves the
            // cache as it was.
            String userinfos = sharedPreferences.getString(MEMBER_KEY, "");
            List<MemberBaseInfo> memberBaseInfos = null;
            if (!userinfos.equals("")) {
                ConstantClass.printForLog("SPUtil","===========>get userinfos length = "+userinfos.length());
                // A comma means several entries. A name or password containing a comma is still
                // safe to split, because those two are URI-encoded when written.
                if (userinfos.contains(",")) {
                    String[] users = userinfos.split(",");
                    // Joins the cached names into one string, for example ",bob,carol", taken
                    // before any stored entry is added.
                    String nowExist = "";
                    for (int i = 0; i < SPUtil.memberBaseInfos.size(); i++) {
                        nowExist = nowExist + "," + SPUtil.memberBaseInfos.get(i).getMemberName();
                    }
                    for (String user : users) {
                        // An entry with fewer than six parts throws
                        // ArrayIndexOutOfBoundsException, and a non-numeric port throws
                        // NumberFormatException; neither is caught here.
                        String[] strings = user.split("/");
                        memberBaseInfo = new MemberBaseInfo();
                        memberBaseInfo.memberName = Uri.decode(strings[0]);
                        memberBaseInfo.password = Uri.decode(strings[1]);
                        memberBaseInfo.remember = strings[2];
                        memberBaseInfo.serialNume = strings[3];
                        memberBaseInfo.ddnsName = strings[4];
                        memberBaseInfo.ddnsPort = Integer.valueOf(strings[5]);
                        // When the parsed entry belongs to the current device's serial and a
                        // cached entry has the same name, only the stored remember flag is copied
                        // onto that cached entry.
                        for (int i = 0; i < SPUtil.memberBaseInfos.size(); i++) {
                            if (DeviceInformation.getInstance().getQuantumDevice() != null &&
                                    memberBaseInfo.serialNume.equalsIgnoreCase(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial()) &&
                                    memberBaseInfo.memberName.equals(SPUtil.memberBaseInfos.get(i).getMemberName())) {
                                SPUtil.memberBaseInfos.get(i).setRemember(memberBaseInfo.remember);
                                break;
                            }
                        }

                        // An empty cache takes every parsed entry. Otherwise a parsed entry is
                        // added only when its name does not occur in nowExist. For example, with
                        // nowExist ",bob", a stored "alice" is appended.
                        if (SPUtil.memberBaseInfos.isEmpty()) {
                            SPUtil.memberBaseInfos.add(memberBaseInfo);
                        } else {
                            if (!nowExist.contains(memberBaseInfo.memberName)) {
                                SPUtil.memberBaseInfos.add(memberBaseInfo);
                            }
                        }
                    }

                } else {
                    // No comma means exactly one stored entry, which is split the same way.
                    String[] strings = userinfos.split("/");
                    memberBaseInfo = new MemberBaseInfo();
                    memberBaseInfo.memberName = Uri.decode(strings[0]);
                    memberBaseInfo.password = Uri.decode(strings[1]);
                    memberBaseInfo.remember = strings[2];
                    memberBaseInfo.serialNume = strings[3];
                    memberBaseInfo.ddnsName = strings[4];
                    memberBaseInfo.ddnsPort = Integer.valueOf(strings[5]);
                    // A stored single entry for the current device copies its remember flag onto
                    // the first cached entry.
                    if (DeviceInformation.getInstance().getQuantumDevice() != null &&
                            memberBaseInfo.serialNume.equalsIgnoreCase(DeviceInformation.getInstance().getQuantumDevice().getDeviceSerial()) &&
                            SPUtil.memberBaseInfos != null && !SPUtil.memberBaseInfos.isEmpty()) {
                        SPUtil.memberBaseInfos.get(0).setRemember(memberBaseInfo.remember);
                    }
                    // An empty cache takes the parsed entry.
                    if (SPUtil.memberBaseInfos == null || SPUtil.memberBaseInfos.isEmpty()) {
                        SPUtil.memberBaseInfos.add(memberBaseInfo);
                    } else {
                        if (memberBaseInfo.memberName.equals(SPUtil.memberBaseInfos.get(SPUtil.memberBaseInfos.size() - 1))) {
                            SPUtil.memberBaseInfos.add(memberBaseInfo);
                        }
                    }

                }
                // The caller gets the shared cache object itself, so changes it makes show up in
                // later checkUser and putAndApply calls.
                memberBaseInfos = SPUtil.memberBaseInfos;
            }
            return memberBaseInfos;
        }
    }

    /**
     * Reads and merges through get first. When the device reports a serial, it matches by serial
     * ignoring case; otherwise it matches by member name ignoring case. It returns null when
     * nothing is stored, there is no device, or nothing matches.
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
     * Returns every key in the shared file, including the raw comma-joined login string.
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getSpName(context),
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once, when the nested class is first used.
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
            // Uses apply through reflection when it exists. If it is missing, or the call throws
            // one of the caught exceptions, it falls back to commit, which writes synchronously.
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
