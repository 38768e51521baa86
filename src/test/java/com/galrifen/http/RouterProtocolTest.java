/*
 * Drives the app's own discovery, login and command classes against a RouterStandIn brought up for
 * each test, and checks every reply by parsing it with the app's json classes. setUp starts the
 * session and reads the router's state into seed, so expected values come from the seed file
 * rather than from literals in the tests. Tests that change the router go through
 * RouterStandIn.update or the app's set commands, then read the result back through the matching
 * get command. Failures arrive as OkHttpException objects, which RouterSession.login and send
 * return rather than throw, so a test can assert on the code.
 */
package com.galrifen.http;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.galrifen.AppHost;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.module.device.GetMasterSlaveSettingCommand;
import com.galrifen.http.module.device.SetSlaveCommand;
import com.galrifen.http.module.advance.GetAdvanceCommand;
import com.galrifen.http.module.advance.SetIPV6Command;
import com.galrifen.http.module.home.GetConnectedListCommand;
import com.galrifen.http.module.home.SetDeviceTypeCommand;
import com.galrifen.http.module.internet.GetIntenetCommand;
import com.galrifen.http.module.internet.GetReserveCommand;
import com.galrifen.http.module.internet.SetDHCPRangeCommand;
import com.galrifen.http.module.internet.SetReserveCommand;
import com.galrifen.http.module.media.GetFTPCommand;
import com.galrifen.http.module.media.GetFolderCommand;
import com.galrifen.http.module.media.GetMediaCommand;
import com.galrifen.http.module.media.GetUSBCommand;
import com.galrifen.http.module.media.SetFTPCommand;
import com.galrifen.http.module.parental.GetBlockedServiceNameCommand;
import com.galrifen.http.module.parental.GetParentalDevicesCommand;
import com.galrifen.http.module.parental.SwitchMasterParentalCommand;
import com.galrifen.http.module.qos.GetQosDevicesCommand;
import com.galrifen.http.module.qos.SetQosCommand;
import com.galrifen.http.module.system.GetFirmwareStatusCommand;
import com.galrifen.http.module.system.GetSystemInfoCommand;
import com.galrifen.http.module.system.GetTimeZonesCommand;
import com.galrifen.http.module.system.SetLEDEconCommand;
import com.galrifen.http.module.wifi.GetWiFiCommand;
import com.galrifen.http.module.wifi.SetWiFiCommand;
import com.galrifen.json.advance.AdvanceData;
import com.galrifen.json.home.ConnectedListData;
import com.galrifen.json.home.MasterSlaveData;
import com.galrifen.json.internet.InternetInfoData;
import com.galrifen.json.internet.ReservedListData;
import com.galrifen.json.media.GetFolderData;
import com.galrifen.json.media.GetUSBData;
import com.galrifen.json.media.MediaInfoData;
import com.galrifen.json.media.ServerInfoData;
import com.galrifen.json.parental.BlockedServiceNameAdapter;
import com.galrifen.json.parental.BlockedServiceNameData;
import com.galrifen.json.parental.ParentalListData;
import com.galrifen.json.qos.QosListData;
import com.galrifen.json.system.FirmwareStatusData;
import com.galrifen.json.system.SystemInfoData;
import com.galrifen.json.system.TimeZoneListData;
import com.galrifen.json.v2.LoginData;
import com.galrifen.json.wifi.WiFIData;
import com.galrifen.menu.setup.LinkPrivacy;
import com.galrifen.search.QuantumDevice;
import com.google.gson.JsonObject;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lib.broadcastreciver.BroadcastReceiverUtils;
import router.RouterStandIn;

import static com.galrifen.http.RouterSession.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own classes against the router stand-in, as README starts it: discovery
 * (search.UPnPDiscovery), login and commands (OkHttpManager), replies read by the app's json
 * classes, and the answers the app handles for a wrong password, an unknown token and a duplicate
 * reserved IP.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterProtocolTest {
    /**
     * Router state read in setUp before the test changes anything; tests take names, counts and
     * addresses from it so the asserts follow whatever the seed holds.
     */
    private JsonObject seed;

    @Before
    public void setUp() throws Exception {
        // Must come before RouterStandIn.state(), since start is what brings the router up.
        RouterSession.start();
        seed = RouterStandIn.state();
    }

    @After
    public void tearDown() {
        // Stops the router that setUp started, so the next test's start does not meet one still
        // running.
        AppHost.stopRouter();
    }

    /**
     * Reads o[part][key] as a string; a missing part or key throws, which fails the test instead
     * of comparing against null.
     */
    private static String str(JsonObject o, String part, String key) {
        return o.getAsJsonObject(part).get(key).getAsString();
    }

    /**
     * Sends through call, which already turns onFailure into an AssertionError, then parses the
     * JSON; a parse that yields null fails with the command's simple name as the message, for
     * example "GetWiFiCommand".
     */
    private static <T> T get(com.galrifen.http.module.ConfigureCommand command, Class<T> type) throws Exception {
        T data = JsonHelper.parseJson(call(command), type);
        assertNotNull(command.getClass().getSimpleName(), data);
        return data;
    }

    @Test
    public void discoveryFindsTheRouterAndLoginOpensASession() throws Exception {
        QuantumDevice found = RouterSession.discover();
        assertNotNull(found);
        // The discovery reply must carry the address given by the router.bind system property, so
        // the device found is the one this test run started.
        assertEquals(System.getProperty("router.bind"), found.getIp());
        assertEquals(str(seed, "master", "serialNum"), found.getDeviceSerial());
        assertEquals(str(seed, "master", "modelName"), found.getModel());
        assertEquals(str(seed, "device", "mac"), found.getMAC());

        // Either the reply JSON or an OkHttpException; printing the reply as the assert message
        // shows the exception's text when login did not succeed.
        Object reply = RouterSession.login(AppHost.PASSWORD);
        assertTrue(String.valueOf(reply), reply instanceof String);
        LoginData login = JsonHelper.parseJson((String) reply, LoginData.class);
        // A result of 0 marks a successful login, and the token it carries is what later commands
        // send.
        assertEquals(0, login.getResult());
        assertNotNull(login.getToken());
        // CreatPassword reads the same reply through the v1 class
        assertEquals(0, JsonHelper.parseJson((String) reply, com.galrifen.json.LoginData.class).nresult);
        // Configure goes to the port of the login reply, with its token
        assertEquals(seed.getAsJsonObject("system").get("timeZoneInt").getAsInt(),
                get(new GetSystemInfoCommand(), SystemInfoData.class).getTimeZoneInt());
    }

    @Test
    public void wrongPasswordFailsWithCode5() throws Exception {
        // Any password other than AppHost.PASSWORD; the app reports the router's refusal as code
        // 5.
        Object reply = RouterSession.login("Garden2023");
        assertEquals(5, ((OkHttpException) reply).getCode());
    }

    @Test
    public void aLoginTheRouterFailsToAnswerFailsWithCode2() throws Exception {
        // the router's login breaks inside: it answers HTTP 500
        RouterStandIn.update(s -> s.remove("login"));
        // The app maps an HTTP 500 on login to code 2 rather than to the wrong-password code.
        Object reply = RouterSession.login(AppHost.PASSWORD);
        assertEquals(2, ((OkHttpException) reply).getCode());
    }

    @Test
    public void everyCommandFamilyReadsTheRoutersState() throws Exception {
        // The login reply is not checked here; if login failed, the first get below fails instead.
        RouterSession.login(AppHost.PASSWORD);
        AdvanceData advance = get(new GetAdvanceCommand(), AdvanceData.class);
        // The counts and names asserted as literals in this test (3 reservations, 2 parental
        // devices, 4 QoS devices, "Family", "Kids", "P2P") are what the seed file holds.
        assertTrue(advance.isDdnsEnable());
        assertEquals(str(seed, "internet", "strWanIP"), advance.getIp());
        MasterSlaveData mesh = get(new GetMasterSlaveSettingCommand(), MasterSlaveData.class);
        assertEquals(str(seed, "master", "serialNum"), mesh.getMaster().getSerialNum());
        assertEquals(seed.getAsJsonArray("slaver").size(), mesh.getSlaver().size());
        List<ConnectedListData.DeviceListBean> clients = get(new GetConnectedListCommand(), ConnectedListData.class).getDeviceList();
        assertEquals(seed.getAsJsonArray("clients").size(), clients.size());
        // The seed must hold a client named "Game Console" whose internet is paused, which checks
        // that the pause flag is parsed.
        assertTrue(clients.stream().anyMatch(c -> c.getName().equals("Game Console") && c.isInternetPause()));
        InternetInfoData internet = get(new GetIntenetCommand(), InternetInfoData.class);
        assertEquals(str(seed, "internet", "strLanIP"), internet.getStrLanIP());
        // strtoken is read as a field because only that is used here; a non-null value shows the
        // reply carries a token.
        assertNotNull(internet.strtoken);
        assertEquals(3, get(new GetReserveCommand(), ReservedListData.class).getDeviceList().size());
        MediaInfoData media = get(new GetMediaCommand(), MediaInfoData.class);
        assertTrue(media.isFtp() && !media.isSamba() && media.isUsb_state());
        assertEquals(str(seed, "usb", "name"), get(new GetUSBCommand(), GetUSBData.class).getName());
        assertEquals(str(seed, "ftp", "username"), get(new GetFTPCommand(true), ServerInfoData.class).getUsername());
        assertEquals(Arrays.asList("Family", "Kids"), get(new GetFolderCommand("Movies"), GetFolderData.class).getList());
        assertEquals(2, get(new GetParentalDevicesCommand(), ParentalListData.class).getDeviceList().size());
        // Blocked service names are parsed with the app's own type adapter, so this one goes
        // through call and parseJsonWithTypeAdapter directly, without get's null check.
        BlockedServiceNameData names = JsonHelper.parseJsonWithTypeAdapter(call(new GetBlockedServiceNameCommand()),
                BlockedServiceNameData.class, new BlockedServiceNameAdapter());
        assertEquals("P2P", names.getCategory().get(0));
        QosListData qos = get(new GetQosDevicesCommand(), QosListData.class);
        assertTrue(qos.getEnable());
        assertEquals(4, qos.getDeviceList().size());
        assertEquals(seed.getAsJsonArray("timezoneList").size(),
                get(new GetTimeZonesCommand(), TimeZoneListData.class).getTimezoneList().size());
        assertEquals(str(seed, "firmware", "fwVersion"), get(new GetFirmwareStatusCommand(), FirmwareStatusData.class).getFwVersion());
        WiFIData wifi = get(new GetWiFiCommand(), WiFIData.class);
        assertEquals(str(seed, "wifi", "strSsid"), wifi.getStrSsid());
        assertTrue(wifi.getnGuestNetwork());
    }

    @Test
    public void aValueSetIsReadBackThroughItsGet() throws Exception {
        RouterSession.login(AppHost.PASSWORD);
        // The asserts below map the arguments: SSID, password, hide SSID on, guest network off,
        // guest SSID, guest password, security type 1.
        call(new SetWiFiCommand("Attic", "attic-pass-7", true, false, "Attic-Guest", "guest-pass-7", 1));
        WiFIData wifi = get(new GetWiFiCommand(), WiFIData.class);
        assertEquals(Arrays.asList("Attic", "attic-pass-7", "Attic-Guest", "guest-pass-7"),
                Arrays.asList(wifi.strSsid, wifi.strPassword, wifi.strGuestSSID, wifi.strGuestPwd));
        assertTrue(wifi.nHideSSID && !wifi.nGuestNetwork && wifi.securityType == 1);

        // Built without setters; reading ledEnable back as false shows what the command sends by
        // default.
        SetLEDEconCommand led = new SetLEDEconCommand();
        call(led);
        assertFalse(get(new GetSystemInfoCommand(), SystemInfoData.class).getLedEnable());

        // Only the end address is read back; the start is covered by the same reply.
        call(new SetDHCPRangeCommand("192.168.1.20", "192.168.1.99"));
        assertEquals("192.168.1.99", get(new GetIntenetCommand(), InternetInfoData.class).getStrEndIP());

        // Only the first argument is checked here, read back as ipv6Enable false.
        call(new SetIPV6Command(false, 2, 1));
        assertFalse(get(new GetAdvanceCommand(), AdvanceData.class).ipv6Enable);

        // The first mesh node's serial, taken from seed so the command targets a node the router
        // knows.
        String node = seed.getAsJsonArray("slaver").get(0).getAsJsonObject().get("serialNum").getAsString();
        // The location 5 must come back on slaver 0, the same node whose serial was sent.
        call(new SetSlaveCommand("E5", node, 5));
        assertEquals(5, get(new GetMasterSlaveSettingCommand(), MasterSlaveData.class).getSlaver().get(0).getLocation());

        // Type and QoS are set on the same client with its MAC in lower case here and upper case
        // below; the test expects both to land on the one client found by name.
        SetDeviceTypeCommand type = new SetDeviceTypeCommand();
        type.setName("Kitchen Speaker");
        type.setMac("44650da25c77");
        type.setType(7);
        call(type);
        SetQosCommand qos = new SetQosCommand();
        qos.setName("Kitchen Speaker");
        qos.setMAC("44650DA25C77");
        qos.setPriority(1);
        call(qos);
        ConnectedListData.DeviceListBean speaker = get(new GetConnectedListCommand(), ConnectedListData.class).getDeviceList()
                .stream().filter(c -> c.getName().equals("Kitchen Speaker")).findFirst().get();
        assertEquals(7, speaker.getType());
        assertEquals(1, speaker.getQosPriority());

        // No arguments; the test expects parental control to read back as off after it.
        call(new SwitchMasterParentalCommand());
        assertFalse(get(new GetParentalDevicesCommand(), ParentalListData.class).isEnable());

        // Read back below: folder "Music", user "dj", password "dj-pass", state off and anonymous
        // access on.
        call(new SetFTPCommand(true, false, "Music", "dj", "dj-pass", true));
        ServerInfoData ftp = get(new GetFTPCommand(true), ServerInfoData.class);
        assertEquals(Arrays.asList("Music", "dj", "dj-pass"), Arrays.asList(ftp.getFolder_path(), ftp.getUsername(), ftp.getPassword()));
        assertTrue(!ftp.isState() && ftp.isAnonymous_access());
    }

    @Test
    public void duplicateReservedIpFailsWithCode6AndTheSessionGoesOn() throws Exception {
        RouterSession.login(AppHost.PASSWORD);
        SetReserveCommand reserve = new SetReserveCommand();
        reserve.setName("Mia's Phone");
        reserve.setMac("3C:22:FB:8A:11:02");
        // The seed already reserves this address for Work Laptop, so the router must refuse it.
        reserve.setReservedIP("192.168.1.31"); // Work Laptop's
        // Seconds since the epoch, as the command's time string.
        reserve.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        // send is used instead of call because call would throw on onFailure, while here the
        // OkHttpException is the expected answer.
        Object answer = RouterSession.send(reserve).get(RouterSession.WAIT, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Code 6 is how the app reports the duplicate; the token renewal noted below is what lets
        // the session go on.
        assertEquals(6, ((OkHttpException) answer).getCode());
        // the result-4 reply renewed the token, so the next command goes through
        List<String> reserved = get(new GetReserveCommand(), ReservedListData.class).getDeviceList().stream()
                .map(d -> d.getName() + "=" + d.getReservedIP()).collect(Collectors.toList());
        // The existing reservation is kept and the refused one was not added under any address.
        assertTrue(reserved.toString(), reserved.contains("Work Laptop=192.168.1.31"));
        assertFalse(reserved.toString(), reserved.stream().anyMatch(r -> r.startsWith("Mia")));
    }

    @Test
    public void unknownTokenIsReportedAsTimeoutAndALoginStartsAgain() throws Exception {
        RouterSession.login(AppHost.PASSWORD);
        // A real Activity from Robolectric serves as the context the app's receiver registration
        // needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before the failing command so the timeout broadcast cannot arrive unseen.
        RouterSession.Received received = new RouterSession.Received(activity, "com.galrifen.timeout");
        // the router restarts on the same address: the app's token is unknown to it
        int port = RouterSession.discover().getPort();
        // Stopping and restarting from the seed file on the same port leaves the address unchanged
        // but drops every token; 1900 is the SSDP port UPnP discovery uses.
        RouterStandIn.stop();
        RouterStandIn.start(Paths.get("stubs/router/seed.json"), port, -1, 1900);
        // Not awaited: the result of this send does not matter, only the timeout broadcast it
        // causes.
        RouterSession.send(new GetWiFiCommand());
        // Polls until the timeout action arrives or WAIT milliseconds pass.
        assertTrue(AppHost.waitFor(() -> received.got("com.galrifen.timeout"), RouterSession.WAIT));
        // A fresh login gets a token the restarted router knows, so the next get succeeds.
        RouterSession.login(AppHost.PASSWORD);
        assertEquals(str(seed, "wifi", "strSsid"), get(new GetWiFiCommand(), WiFIData.class).strSsid);
        // Unregistered so the receiver does not outlive the test.
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(activity, received);
    }

    @Test
    public void disconnectFlagsReachRegisteredReceivers() throws Exception {
        RouterSession.login(AppHost.PASSWORD);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RouterSession.Received received = new RouterSession.Received(activity,
                "com.galrifen.internetstatus", "com.galrifen.slavestatus");
        // Both flags set to 2 on the router side; the first mesh node is marked disconnected.
        RouterStandIn.update(s -> {
            s.addProperty("internet_disconnected", 2);
            s.getAsJsonArray("slaver").get(0).getAsJsonObject().addProperty("connectStatus", 2);
        });
        // Any command reply carries these flags, and reading them makes the app broadcast both
        // actions.
        call(new GetSystemInfoCommand());
        assertTrue(AppHost.waitFor(() -> received.got("com.galrifen.slavestatus")
                && received.got("com.galrifen.internetstatus"), RouterSession.WAIT));
        // The int extra must carry the router's value 2; the default -1 makes a missing extra
        // fail.
        assertEquals(2, received.intents.stream().filter(i -> i.getAction().equals("com.galrifen.internetstatus"))
                .findFirst().get().getIntExtra("internet.status", -1));
        // The app also stores the flags in the DeviceInformation singleton, read here directly.
        assertEquals(2, DeviceInformation.getInstance().getResultData().getInternetDisconnected());
        assertTrue(DeviceInformation.getInstance().getResultData().getSlaveDisconnected());

        // once unregistered (twice, as pages may), the receiver gets nothing more
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(activity, received);
        // A second unregister must not throw, since pages may unregister more than once.
        BroadcastReceiverUtils.unRegisterBroadcastReceiver(activity, received);
        int count = received.intents.size();
        call(new GetSystemInfoCommand());
        // Gives any late broadcast 300 ms to arrive before the count is compared.
        AppHost.idle(300);
        assertEquals(count, received.intents.size());
    }

    @Test
    public void legalDocumentIsFetchedAsTheAppFetchesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No login is needed: the page fetches the document itself once it is shown.
        LinkPrivacy page = new LinkPrivacy(activity, 0);
        activity.setContentView(page);
        // The progress view going GONE marks the WebView as finished loading.
        assertTrue(AppHost.waitFor(() -> page.findViewById(R.id.web_progress).getVisibility() == View.GONE, RouterSession.WAIT));
        String html = AppHost.document((WebView) page.findViewById(R.id.web_Layout));
        String terms = new String(Files.readAllBytes(Paths.get("stubs/router/pages/terms.en.html")), "UTF-8");
        // The loaded document must contain the whole terms file read as UTF-8, with the file's
        // text as the failure message.
        assertTrue(html, html.contains(terms));
    }
}
