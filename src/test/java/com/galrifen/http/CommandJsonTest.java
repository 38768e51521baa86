/*
 * Plain JUnit tests of the app's request and reply JSON, with no device and no network. posted
 * gives a command an OkHttpClient and increments its count, then parses command.json(), so the
 * checks can show that those two never reach the body. The first test walks a table mapping each
 * expected cmd to a command. The second compares whole bodies field by field. The last two feed
 * reply strings to JsonHelper.parseJson and read both the getters and the older public fields such
 * as nresult and strtoken.
 */
package com.galrifen.http;

import com.galrifen.data.JsonHelper;
import com.galrifen.http.module.ConfigureCommand;
import com.galrifen.http.module.account.LoginCommand;
import com.galrifen.http.module.account.LogoutCommand;
import com.galrifen.http.module.advance.GetAdvanceCommand;
import com.galrifen.http.module.advance.SetDDNSCommand;
import com.galrifen.http.module.advance.SetIPV6Command;
import com.galrifen.http.module.device.AddSlaveCommand;
import com.galrifen.http.module.device.DeleteSlaveCommand;
import com.galrifen.http.module.device.GetMasterSlaveSettingCommand;
import com.galrifen.http.module.device.SearchSlaveCommand;
import com.galrifen.http.module.device.SetSlaveCommand;
import com.galrifen.http.module.home.GetClientSettingsCommand;
import com.galrifen.http.module.home.GetConnectedListCommand;
import com.galrifen.http.module.home.SetDevicePauseTimeCommand;
import com.galrifen.http.module.home.SetDeviceTypeCommand;
import com.galrifen.http.module.internet.GetIntenetCommand;
import com.galrifen.http.module.internet.GetNonReservedDevicesCommand;
import com.galrifen.http.module.internet.GetReserveCommand;
import com.galrifen.http.module.internet.SetConnectionCommand;
import com.galrifen.http.module.internet.SetDHCPRangeCommand;
import com.galrifen.http.module.internet.SetLanIPCommand;
import com.galrifen.http.module.internet.SetReserveCommand;
import com.galrifen.http.module.media.GetFTPCommand;
import com.galrifen.http.module.media.GetFolderCommand;
import com.galrifen.http.module.media.GetMediaCommand;
import com.galrifen.http.module.media.GetUSBCommand;
import com.galrifen.http.module.media.RemoveUSBCommand;
import com.galrifen.http.module.media.SetFTPCommand;
import com.galrifen.http.module.parental.GetBlockedServiceNameCommand;
import com.galrifen.http.module.parental.GetDeviceBlockedServiceCommand;
import com.galrifen.http.module.parental.GetNonParentalDevicesCommand;
import com.galrifen.http.module.parental.GetParentalDevicesCommand;
import com.galrifen.http.module.parental.SetDeviceBlockedServiceCommand;
import com.galrifen.http.module.parental.SwitchClientParentalCommand;
import com.galrifen.http.module.parental.SwitchMasterParentalCommand;
import com.galrifen.http.module.qos.DeleteQosCommand;
import com.galrifen.http.module.qos.GetNonQosDevicesCommand;
import com.galrifen.http.module.qos.GetQosDevicesCommand;
import com.galrifen.http.module.qos.SetQosCommand;
import com.galrifen.http.module.qos.SwitchQosCommand;
import com.galrifen.http.module.system.ChangePasswordCommand;
import com.galrifen.http.module.system.DownloadFirmwareCommand;
import com.galrifen.http.module.system.FactoryResetCommand;
import com.galrifen.http.module.system.GetFirmwareStatusCommand;
import com.galrifen.http.module.system.GetSystemInfoCommand;
import com.galrifen.http.module.system.GetTimeZonesCommand;
import com.galrifen.http.module.system.SetLEDEconCommand;
import com.galrifen.http.module.system.SetPowerSavingCommand;
import com.galrifen.http.module.system.SetSystemTimeCommand;
import com.galrifen.http.module.system.UpgradeFirmwareCommand;
import com.galrifen.http.module.wifi.GetWiFiCommand;
import com.galrifen.http.module.wifi.SetWiFiCommand;
import com.galrifen.json.LoginData;
import com.galrifen.json.advance.AdvanceData;
import com.galrifen.json.internet.InternetInfoData;
import com.galrifen.json.v2.ResultData;
import com.galrifen.json.wifi.WiFIData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The JSON the app's command classes post and the rules by which its json classes read a reply
 * (notes/commands.md, notes/json.md).
 */
public class CommandJsonTest {

    private static JsonObject posted(ConfigureCommand command) {
        // Filling client and count before json() means the check that the body holds neither does
        // not pass merely because they were unset.
        command.setClient(new OkHttpClient());
        command.setCountIncrement();
        return JsonParser.parseString(command.json()).getAsJsonObject();
    }

    private static void assertPosts(String expected, ConfigureCommand command) {
        // Every expected body except login's holds token T1, so the token is set here before
        // json() runs.
        command.setToken("T1");
        // Parsed trees are compared, so key order and spacing do not matter. Gson's lenient
        // parsing accepts the bare keys and single quotes in the expected strings. Values that
        // could read as numbers, such as '01' and '1700000000', are quoted so they stay strings.
        assertEquals(JsonParser.parseString(expected), posted(command));
    }

    @Test
    public void everyCommandPostsItsCmdAndNeitherClientNorRetryCount() {
        // Each key is the cmd its command must post; the constructor arguments only serve to build
        // the objects.
        Map<String, ConfigureCommand> commands = new LinkedHashMap<>();
        commands.put("logout", new LogoutCommand());
        commands.put("get_advanced", new GetAdvanceCommand());
        commands.put("set_ipv6", new SetIPV6Command(true, 1, 0));
        commands.put("get_master_slave", new GetMasterSlaveSettingCommand());
        commands.put("search_slave", new SearchSlaveCommand());
        commands.put("add_slave", new AddSlaveCommand("E5", "S1"));
        commands.put("delete_slave", new DeleteSlaveCommand("E5", "S1"));
        commands.put("get_connected_list", new GetConnectedListCommand());
        commands.put("get_client_settings", new GetClientSettingsCommand());
        commands.put("set_device_type", new SetDeviceTypeCommand());
        commands.put("get_internet", new GetIntenetCommand());
        commands.put("set_connection", new SetConnectionCommand(1));
        commands.put("set_lan", new SetLanIPCommand("10.0.0.1"));
        commands.put("set_dhcp", new SetDHCPRangeCommand("10.0.0.2", "10.0.0.9"));
        commands.put("get_reserved", new GetReserveCommand());
        commands.put("get_no_reserved", new GetNonReservedDevicesCommand());
        commands.put("get_media_shared", new GetMediaCommand());
        commands.put("get_usb", new GetUSBCommand());
        commands.put("remove_usb", new RemoveUSBCommand());
        commands.put("get_ftp", new GetFTPCommand(false));
        commands.put("get_folder_list", new GetFolderCommand("a/b"));
        commands.put("get_parental", new GetParentalDevicesCommand());
        commands.put("get_no_parental", new GetNonParentalDevicesCommand());
        commands.put("get_blocked_name", new GetBlockedServiceNameCommand());
        commands.put("get_blocked_service", new GetDeviceBlockedServiceCommand());
        commands.put("switch_parental", new SwitchMasterParentalCommand());
        commands.put("switch_parental_client", new SwitchClientParentalCommand());
        commands.put("get_qos", new GetQosDevicesCommand());
        commands.put("get_no_qos", new GetNonQosDevicesCommand());
        commands.put("delete_qos", new DeleteQosCommand());
        commands.put("switch_qos", new SwitchQosCommand());
        commands.put("get_system_setting", new GetSystemInfoCommand());
        commands.put("get_timezone", new GetTimeZonesCommand());
        commands.put("set_system_time", new SetSystemTimeCommand());
        commands.put("get_firmware", new GetFirmwareStatusCommand());
        commands.put("download_firmware", new DownloadFirmwareCommand());
        commands.put("upgrade_firmware", new UpgradeFirmwareCommand());
        commands.put("factory_reset", new FactoryResetCommand());
        commands.put("change_password", new ChangePasswordCommand());
        commands.put("switch_led", new SetLEDEconCommand());
        commands.put("switch_power", new SetPowerSavingCommand());
        commands.put("get_wifi", new GetWiFiCommand());
        for (Map.Entry<String, ConfigureCommand> e : commands.entrySet()) {
            JsonObject json = posted(e.getValue());
            assertEquals(e.getKey(), json.get("cmd").getAsString());
            // The key is the failure message, so a failed check names the command.
            assertFalse(e.getKey(), json.has("client") || json.has("count"));
        }
    }

    @Test
    public void fieldsGoUnderTheirJavaNamesBesideCmdAndToken() {
        // Login is checked without setToken, and its body holds only cmd and password; the space
        // inside the password is kept.
        assertEquals(JsonParser.parseString("{\"cmd\":\"login\",\"password\":\"p w\"}"), posted(new LoginCommand("p w")));
        // The constructor arguments appear in order as ssid, password, hideSSID, guestNetwork,
        // guestSSID, guestPassword and securityType.
        assertPosts("{cmd:set_wifi,token:T1,ssid:S,password:P,hideSSID:true,guestNetwork:false,guestSSID:G,"
                + "guestPassword:GP,securityType:1}", new SetWiFiCommand("S", "P", true, false, "G", "GP", 1));
        SetReserveCommand reserve = new SetReserveCommand();
        reserve.setName("N");
        reserve.setMac("AA:BB");
        reserve.setType(3);
        reserve.setReservedIP("0.0.0.0");
        reserve.setTime("1700000000");
        assertPosts("{cmd:set_reserved,token:T1,name:N,mac:'AA:BB',type:3,reservedIP:'0.0.0.0',time:'1700000000'}", reserve);
        SetDevicePauseTimeCommand pause = new SetDevicePauseTimeCommand();
        pause.setName("N");
        pause.setMac("AABB");
        pause.setInternetPause(true);
        pause.setPauseTime(30000);
        pause.setTimePeriod(30);
        // The body carries the raw values set, 30000 and 30, side by side; the command derives
        // neither from the other.
        assertPosts("{cmd:pause_device,token:T1,name:N,mac:AABB,internetPause:true,pauseTime:30000,timePeriod:30}", pause);
        SetDeviceBlockedServiceCommand rule = new SetDeviceBlockedServiceCommand();
        rule.setMac("AABB");
        rule.setTimeSchedule("01");
        rule.setBlockedServiceBean(Collections.singletonMap("Games", Collections.singletonMap("Steam", true)));
        // type appears as 0 though it was never set. The map given to setBlockedServiceBean is
        // posted under serviceList, as nested objects mirroring the nested maps.
        assertPosts("{cmd:set_blocked_service,token:T1,mac:AABB,type:0,timeSchedule:'01',serviceList:{Games:{Steam:true}}}", rule);
        assertPosts("{cmd:set_ddns,token:T1,ddnsEnable:true,serviceType:0,username:u,password:p,hostName:h,ddnsToken:t,"
                + "remotePort:8443}", new SetDDNSCommand(true, 0, "u", "p", "h", "t", 8443));
        assertPosts("{cmd:set_slave,token:T1,modelName:E5,serialNum:S1,location:4}", new SetSlaveCommand("E5", "S1", 4));
        // The empty folder path is still posted, as an empty string.
        assertPosts("{cmd:set_ftp,token:T1,isFTP:true,state:true,folderPath:'',username:u,password:p,anonymous:false}",
                new SetFTPCommand(true, true, "", "u", "p", false));
        ChangePasswordCommand password = new ChangePasswordCommand();
        password.setOldPassword("old");
        password.setNewPassword("new");
        assertPosts("{cmd:change_password,token:T1,oldPassword:old,newPassword:new}", password);
    }

    @Test
    public void repliesReadResultTokenAndTheDisconnectFlags() {
        // One reply holds every key the readers below look for, so each class is read from the
        // same string and must skip the keys it has no field for.
        String reply = "{\"result\":4,\"token\":\"T2\",\"internet_disconnected\":3,\"slave_disconnected\":1,"
                + "\"ddnsEnable\":true,\"strLanIP\":\"10.0.0.1\"}";
        ResultData data = JsonHelper.parseJson(reply, ResultData.class);
        assertEquals(4, data.getResult());
        assertEquals("T2", data.getToken());
        assertEquals(3, data.getInternetDisconnected());
        assertTrue(data.getSlaveDisconnected());
        // In ResultData, slave_disconnected becomes a boolean: 1 reads true and 0 reads false.
        // SystemData keeps the same key as the int 1.
        assertFalse(JsonHelper.parseJson("{\"slave_disconnected\":0}", ResultData.class).getSlaveDisconnected());
        com.galrifen.json.v2.SystemData system = JsonHelper.parseJson(reply, com.galrifen.json.v2.SystemData.class);
        assertEquals(4, system.getResult());
        assertEquals(1, system.getSlaveDisconnected());
        // v1 classes name them nresult / strtoken
        InternetInfoData internet = JsonHelper.parseJson(reply, InternetInfoData.class);
        assertEquals(4, internet.nresult);
        assertEquals("T2", internet.strtoken);
        assertEquals("10.0.0.1", internet.getStrLanIP());
        assertEquals(4, JsonHelper.parseJson(reply, LoginData.class).nresult);
        // AdvanceData is read through public fields named result and ddnsEnable, not through
        // getters.
        AdvanceData advance = JsonHelper.parseJson(reply, AdvanceData.class);
        assertEquals(4, advance.result);
        assertTrue(advance.ddnsEnable);
        // The v2 LoginData reads port, internetState and clientCount from a login reply, besides
        // result and token.
        com.galrifen.json.v2.LoginData login = JsonHelper.parseJson(
                "{\"result\":0,\"token\":\"T\",\"port\":8443,\"internetState\":1,\"clientCount\":5}",
                com.galrifen.json.v2.LoginData.class);
        assertEquals(8443, login.getPort());
        assertEquals(1, login.getInternetState());
        assertEquals(5, login.getClientCount());
    }

    @Test
    public void anUnreadableReplyParsesToNull() {
        // An HTML page, the object {"nHideSSID":1} read as WiFIData, and a cut-off object all give
        // null rather than an exception, so callers must handle null.
        assertNull(JsonHelper.parseJson("<html>busy</html>", ResultData.class));
        assertNull(JsonHelper.parseJson("{\"nHideSSID\":1}", WiFIData.class));
        assertNull(JsonHelper.parseJson("{\"result\":", ResultData.class));
    }
}
