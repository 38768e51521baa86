/*
 * Checks the rules the welcome flows rest on: the input filters on the nickname and password
 * fields, how SPJsonUtil and SPUtil store and look up accounts, how UPnPDiscovery reads SSDP
 * replies, and how OkHttpManager turns router result codes into failures and local broadcasts.
 * Each test starts with AppHost.newProcess. Each ends by ending the process, stopping the router
 * and clearing router.token.idle, so one test's router or token setting does not reach the next.
 * answer() plays the router's side of discovery, and Answer records listener callbacks so a test
 * can poll them.
 */
package com.galrifen.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.EditText;

import com.galrifen.AppHost;
import com.galrifen.WelcomAvitiy;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.MemberBaseInfo;
import com.galrifen.http.OkHttpManager;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.ConfigureCommand;
import com.galrifen.http.module.system.GetSystemInfoCommand;
import com.galrifen.search.QuantumDevice;
import com.galrifen.search.UPnPDiscovery;
import com.galrifen.utils.SPJsonUtil;
import com.galrifen.utils.SPUtil;
import com.humaxdigital.mobile.quantume.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.galrifen.welcome.WelcomeHost.*;
import static org.junit.Assert.*;

/** The rules the welcome jobs rest on: input rules, saved accounts, discovery replies, result codes. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeRulesTest {
    @Before
    public void setUp() throws Exception {
        // Only some tests start the router or host, and each does so itself.
        AppHost.newProcess();
    }

    @After
    public void tearDown() {
        // Only loginAndConfigureResultCodes sets this property.
        System.clearProperty("router.token.idle");
        endProcess();
        AppHost.stopRouter();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void nicknameDropsPercentAndPasswordKeepsTwelveAllowedCharacters() throws Exception {
        AppHost.startRouter();
        AppHost.startHost("\"HomeMesh\"");
        WelcomAvitiy w = startWelcome().get();
        tap(w, R.id.login_layout);
        // The % is dropped as it is typed, leaving "Robin".
        type(w, R.id.nick_edittext, "Ro%bin");
        assertEquals("Robin", text(w, R.id.nick_edittext));
        // the keyboard's action follows the length; the field stays a text field
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) w.findViewById(R.id.nick_edittext)).getInputType() & InputType.TYPE_MASK_CLASS);
        tap(w, R.id.creat_name_next);
        EditText pwd = w.findViewById(R.id.creat_pwd);
        // The space, ~ and " are removed; "Garden2024!#$%&()*-@^_xyz" remains, and only its first
        // twelve characters are kept.
        pwd.setText("Ga rden~2024\"!#$%&()*-@^_xyz");
        assertEquals("Garden2024!#", pwd.getText().toString());
        pwd.setText("");
        // An empty password hides the next button's layout.
        assertFalse(visible(w, R.id.creat_pwd_next_layout));
    }

    @Test
    public void savedAccountsAreEncryptedAndKeptOnePerRouter() {
        SPJsonUtil.putAndApply(2, "Robin", "pw1", "checked", "SERIAL1");
        SPJsonUtil.putAndApply(2, "Kim", "pw2", "unchecked", "SERIAL2");
        // A second account for SERIAL1 replaces Robin's entry rather than adding one: two stay,
        // with the replacement listed first.
        SPJsonUtil.putAndApply(1, "Robin2", "pw3", "unchecked", "SERIAL1");
        // The raw value of "members" in the default preferences file must not be a plain JSON
        // array or contain a saved name.
        String raw = app().getSharedPreferences(app().getPackageName() + "_preferences", 0).getString("members", "");
        assertFalse(raw.startsWith("[") || raw.contains("Robin"));
        List<MemberBaseInfo> saved = SPJsonUtil.get(app());
        assertEquals(2, saved.size());
        assertEquals("Robin2", saved.get(0).getMemberName());
        assertEquals("pw3", saved.get(0).getPassword());
        assertEquals("unchecked", saved.get(0).getRemember());
        assertEquals("SERIAL2", saved.get(1).getSerialNum());
        // the current user: by the router's serial, or by name before a router is known
        QuantumDevice device = new QuantumDevice();
        device.setDeviceSerial("serial2");
        DeviceInformation.getInstance().setQuantumDevice(device);
        assertEquals("Kim", SPJsonUtil.getCurrentUser().getMemberName());
        device.setDeviceSerial(null);
        device.setMemberName("robin2");
        assertEquals("SERIAL1", SPJsonUtil.getCurrentUser().getSerialNum());
    }

    @Test
    public void plainTextAccountsKeepNamesWithSlashesAndCommas() throws Exception {
        List<MemberBaseInfo> accounts = new ArrayList<>();
        // Slashes and commas in names and passwords check that neither is read as a separator.
        for (String[] a : new String[][]{{"Jo/Ann, Sr", "a,b/c", "SERIAL1"}, {"Kim", "pw2", "SERIAL2"}}) {
            MemberBaseInfo info = new MemberBaseInfo();
            info.setMemberName(a[0]);
            info.setPassword(a[1]);
            info.setRemember("checked");
            info.setSerialNume(a[2]);
            accounts.add(info);
        }
        // saved before anything was read in this process
        SPUtil.putAndApply(SPUtil.MEMBER_KEY, accounts);
        // read back as a new process reads them
        AppHost.setStatic(SPUtil.class, "memberBaseInfos", new ArrayList<>());
        List<MemberBaseInfo> saved = SPUtil.get(app());
        assertEquals(2, saved.size());
        assertEquals("Jo/Ann, Sr", saved.get(0).getMemberName());
        assertEquals("a,b/c", saved.get(0).getPassword());
        assertEquals("SERIAL1", saved.get(0).getSerialNum());
        assertEquals("Kim", saved.get(1).getMemberName());
    }

    /** Answers the next M-SEARCH on the discovery address with reply (null: no answer). */
    private static Thread answer(String reply) throws Exception {
        return answer(reply, 0);
    }

    /** As answer(reply), after a wait of after ms. */
    private static Thread answer(String reply, long after) throws Exception {
        // The socket is created unbound, because SO_REUSEADDR must be set before bind; reuse lets
        // port 1900 be bound again by later answer() calls.
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("ssdp.address")), 1900));
        Thread t = new Thread(() -> {
            try {
                // A 2048-byte buffer; any longer query is cut to that length.
                DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
                s.receive(in);
                // The delay comes after the query arrives, so the client has already sent it and
                // is waiting.
                Thread.sleep(after);
                if (reply != null) {
                    byte[] b = reply.getBytes(StandardCharsets.UTF_8);
                    // The reply goes back to the address and port the query came from.
                    s.send(new DatagramPacket(b, b.length, in.getSocketAddress()));
                }
            } catch (Exception ignored) {
                // closed
            } finally {
                // The socket closes after one exchange, so each answer() serves a single query;
                // the returned thread lets the test join it.
                s.close();
            }
        });
        t.start();
        return t;
    }

    @Test
    public void discoveryReadsTheRoutersReplyAndRejectsOthers() throws Exception {
        // Only the host is started here; the discovery answers come from answer().
        AppHost.startHost("\"HomeMesh\"");
        // the query's MX: 4 lets the router wait up to 4 s before it answers
        Thread router = answer("HTTP/1.1 200 OK\r\nSERVER: Linux Humax/1.0\r\nLOCATION: https://10.0.0.1:9443/\r\nIP: 10.0.0.1\r\n"
                + "SerialNumber: ABC123\r\nMac: 00:11:22:33:44:55\r\nModel: E10\r\nFirmwareVersion: 1.0.8\r\n\r\n", 3000);
        // getDiscovery blocks until a reply arrives or it gives up; the answer comes at 3 s,
        // inside the 4 s window.
        QuantumDevice d = UPnPDiscovery.getDiscovery(app());
        router.join();
        assertEquals("10.0.0.1", d.getIp());
        // The port comes from the LOCATION URL, and the address from the IP line.
        assertEquals(9443, d.getPort());
        assertEquals("ABC123", d.getDeviceSerial());
        assertEquals("00:11:22:33:44:55", d.getMAC());
        assertEquals("1.0.8", d.getFirmwareVersion());
        // A reply with another SERVER line and no LOCATION is rejected, so getDiscovery returns
        // null.
        Thread other = answer("HTTP/1.1 200 OK\r\nSERVER: Linux UPnP/1.0\r\nIP: 10.0.0.2\r\nSerialNumber: X\r\n\r\n");
        assertNull(UPnPDiscovery.getDiscovery(app()));
        other.join();
        Thread silent = answer(null);
        assertNull(UPnPDiscovery.getDiscovery(app()));
        silent.join();
    }

    /**
     * Fields are volatile because callbacks may arrive on another thread while the test thread
     * polls them; the disconnect callbacks are ignored.
     */
    private static class Answer implements OkHttpListener {
        volatile String json;
        volatile OkHttpException failure;

        @Override
        public void onSuccess(String json) {
            this.json = json;
        }

        @Override
        public void onFailure(OkHttpException e) {
            failure = e;
        }

        @Override
        public void onMasterDisconnected() {
        }

        @Override
        public void onSlaveDisconnected() {
        }
    }

    /**
     * Sends a command name the router does not know, which draws result 1.
     */
    private static class UnknownCommand extends ConfigureCommand {
        UnknownCommand() {
            super("no_such_command");
        }
    }

    @Test
    public void loginAndConfigureResultCodes() throws Exception {
        // Set before the router starts; the 2500 ms sleep below is meant to outlast this idle
        // limit.
        System.setProperty("router.token.idle", "2");
        AppHost.startRouter();
        AppHost.startHost("\"HomeMesh\"");
        List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.galrifen.format.error");
        filter.addAction("com.galrifen.expired");
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Records the action and its unknow.error extra, so "com.galrifen.expired null"
                // means an expiry broadcast without that extra.
                broadcasts.add(i.getAction() + " " + i.getStringExtra("unknow.error"));
            }
        }, filter);
        OkHttpManager http = OkHttpManager.getInstance();
        // Marks the phone online so the requests are sent.
        http.setHasInternet(true);
        // a command before any login has no token
        Answer noToken = new Answer();
        http.configure(new GetSystemInfoCommand(), noToken);
        // Read without waiting: without a token the failure, with code 0, is reported before
        // configure returns.
        assertEquals(0, noToken.failure.getCode());
        // The discovered router is set as the current device before the login uses it.
        QuantumDevice device = UPnPDiscovery.getDiscovery(app());
        DeviceInformation.getInstance().setQuantumDevice(device);
        Answer wrong = new Answer();
        http.login(device, "Wrong12", wrong);
        assertTrue(AppHost.waitFor(() -> wrong.failure != null, 10000));
        // A wrong password fails with code 5.
        assertEquals(5, wrong.failure.getCode());
        Answer right = new Answer();
        http.login(device, AppHost.PASSWORD, right);
        assertTrue(AppHost.waitFor(() -> right.json != null, 10000));
        // result 0 renews the token: a second command with the renewed one succeeds
        for (int i = 0; i < 2; i++) {
            Answer ok = new Answer();
            http.configure(new GetSystemInfoCommand(), ok);
            assertTrue(AppHost.waitFor(() -> ok.json != null, 10000));
        }
        // result 1 (a command the router does not know) is the E99 format error
        http.configure(new UnknownCommand(), new Answer());
        assertTrue(AppHost.waitFor(() -> broadcasts.contains("com.galrifen.format.error E99"), 10000));
        // result 3: the router's token has stayed unused too long
        Thread.sleep(2500);
        http.configure(new GetSystemInfoCommand(), new Answer());
        // The expiry arrives as a broadcast rather than through the listener.
        assertTrue(AppHost.waitFor(() -> broadcasts.contains("com.galrifen.expired null"), 10000));
    }
}
