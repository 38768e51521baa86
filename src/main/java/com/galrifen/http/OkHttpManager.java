/*
 * Manages HTTP traffic with one device, held in the shared `device` object. `login` posts a JSON
 * login command asynchronously and stores the returned token, port and status on `device`. The
 * configure variants put each `ConfigureCommand` and its listener into `commands`. A single chain
 * of `QueueUp` tasks then runs them one at a time, posting to the device's Configure URL with the
 * current token. Responses refresh the token and a shared `ResultData` and send status broadcasts,
 * and network errors may change the login type and re-run the same command. `setHasInternet(true)`
 * and a successful `login` must come before any configure call, or it fails at once.
 */
package com.galrifen.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;

import com.ns.greg.library.fasthook.BaseRunnable;
import com.ns.greg.library.fasthook.BaseThreadTask;
import com.ns.greg.library.fasthook.callback.RunCallback;
import com.ns.greg.library.fasthook.exception.EasyException;
import com.ns.greg.library.fasthook.functions.EasyRun1;
import com.galrifen.MainActivity;
import com.galrifen.QuantumApplication;
import com.galrifen.WelcomAvitiy;
import com.galrifen.data.ConstantClass;
import com.galrifen.data.DeviceInformation;
import com.galrifen.data.JsonHelper;
import com.galrifen.http.annotations.Definitions;
import com.galrifen.http.internal.Client;
import com.galrifen.http.internal.CustomTrustManager;
import com.galrifen.http.internal.LastTokenTimeListener;
import com.galrifen.http.internal.OkHttpException;
import com.galrifen.http.internal.OkHttpListener;
import com.galrifen.http.module.ConfigureCommand;
import com.galrifen.http.module.account.LoginCommand;
import com.galrifen.http.module.system.UpgradeFirmwareCommand;
import com.galrifen.json.advance.AdvanceData;
import com.galrifen.json.home.MasterSlaveData;
import com.galrifen.json.v2.LoginData;
import com.galrifen.json.v2.ResultData;
import com.galrifen.json.wifi.WiFIData;
import com.galrifen.search.QuantumDevice;
import com.galrifen.search.UPnPDiscovery;
import com.galrifen.service.MyService;
import com.galrifen.thread.QueueUp;
import com.galrifen.thread.scanner.TimerUp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import lib.utils.BroadcastUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpManager {

    /**
     * Timeouts are in seconds, because `makeClient` applies them with `TimeUnit.SECONDS`; the
     * standard profile allows 20 s per phase and the search profile 120 s.
     */
    private static final String TAG = OkHttpManager.class.getSimpleName();
    private static final boolean DEBUG = true;
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final int CONNECTION_TIMEOUT = 20;
    private static final int READ_TIMEOUT = 20;
    private static final int WRITE_TIMEOUT = 20;
    private static final int SEACH_TIMEOUT = 120;
    /**
     * Returned as the second value of `EasyRun1` when a runnable has already re-submitted its own
     * command. The task callback compares against it so that the queue is not advanced a second
     * time for the abandoned task.
     */
    private String retryCode = "66";

    /**
     * `volatile` lets the unsynchronized first null check in `getInstance` see a fully built
     * instance.
     */
    private static volatile OkHttpManager instance;
    /**
     * Client caches keyed by device IP, one map per timeout profile. `getClient` looks up by IP
     * only, so sharing one map would hand a 20 s client to a caller that asked for 120 s.
     */
    private HashMap<String, OkHttpClient> clients = new HashMap<>();
    private HashMap<String, OkHttpClient> superLongClients = new HashMap<>();
    private HashMap<String,OkHttpClient> superClients = new HashMap<>();
    private HashMap<String,OkHttpClient> searchClients = new HashMap<>();
    private final QueueUp queueUp = new QueueUp();
    /**
     * Pending commands mapped to their listeners. A command equal to one already pending replaces
     * that listener, and the replaced listener is never called. Iteration order, and therefore run
     * order, follows the map's hashing rather than insertion order.
     */
    private final Map<ConfigureCommand, OkHttpListener> commands = new ConcurrentHashMap<>();
    /**
     * Non-null while a chain of configure tasks is running. When it is null, the next
     * `buildConfigure` must start a new chain; the callback clears it when `commands` drains.
     */
    private BaseThreadTask configureTask = null;
    /**
     * Defaults to false, so `login` and every configure call fail with code 4 until
     * `setHasInternet(true)` is called.
     */
    private boolean hasInternet = false;
    /**
     * Retries are gated by `command.getCount() < maxTryCount` before the count is incremented, so
     * a command keeps re-running while its count is 0, 1 or 2.
     */
    private int maxTryCount = 3;
    private LastTokenTimeListener lastTokenTimeListener;
    /**
     * The only device object the runnables read. `login` copies fields into it instead of
     * replacing it, so references already held by queued `ConfigureRunnable`s stay current.
     */
    private final QuantumDevice device = new QuantumDevice();

    private OkHttpManager() {}

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from each building one.
     */
    public static OkHttpManager getInstance() {
        if(instance == null) {
            synchronized(OkHttpManager.class) {
                if(instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shuts down the task pool and drops the singleton, so the next `getInstance` starts with no
     * token, empty caches and no pending commands. Exceptions from the shutdown are printed and
     * ignored so that the reference is still cleared.
     */
    public static void release() {
        synchronized(instance) {

            try {
                instance.queueUp.shutDownNowThreadPool();

            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

    public void setTokenListener(LastTokenTimeListener lastTokenTimeListener) {
        this.lastTokenTimeListener = lastTokenTimeListener;
    }

    public void setHasInternet(boolean isInternet)
    {
        hasInternet=isInternet;
    }

    /**
     * Copies the found device's fields into the shared `device`, then posts a login JSON. The
     * outcome reaches the listener on OkHttp's callback thread, not the caller's. A null device
     * fails with code 0. Fields are overwritten even when the no-internet check then fails.
     */
    public void login(QuantumDevice foundDevice, String password, @NonNull final OkHttpListener okHttpListener) {
        if(DEBUG) ConstantClass.printForLog(getClass(), "Login device: " + device);
        if(foundDevice == null) {
            okHttpListener.onFailure(new OkHttpException(0, new IllegalStateException(), "No Quantum Device Founded."));
        }
        else {
            device.setMAC(foundDevice.getMAC());
            device.setModel(foundDevice.getModel());
            device.setFirmwareVersion(foundDevice.getFirmwareVersion());
            device.setIp(foundDevice.getIp());
            device.setDeviceSerial(foundDevice.getDeviceSerial());
            device.setPassword(password);
            device.setMemberName(foundDevice.getMemberName());
            device.setPort(foundDevice.getPort());
            device.setLoginType(foundDevice.getLoginType());


            // Checked after the copy, so a failed attempt still leaves the new IP and password on
            // `device` for later calls.
            if (!hasInternet)
            {
                if(DEBUG) ConstantClass.printForLog("login", "Login failed   no internet.");

                okHttpListener.onFailure(new OkHttpException(4, new IllegalStateException(), "No internet"));
            }
            else {
                // Login always uses the standard 20 s profile from `clients`.
                OkHttpClient okHttpClient = getClient(device.getIp(), clients, CONNECTION_TIMEOUT, READ_TIMEOUT, WRITE_TIMEOUT);
                LoginCommand loginCommand = new LoginCommand(device.getPassword());
                byte[] content = loginCommand.json().getBytes();
                RequestBody requestBody = RequestBody.create(MediaType.parse(JSON_CONTENT_TYPE), content, 0, content.length);
                try
                {
                    // A device IP that does not form a valid URL makes OkHttp's `url()` throw
                    // `IllegalArgumentException`, which the catch below reports as code 4 instead
                    // of letting it escape.
                    Request request = new Request.Builder().url(device.getCommandUrl("Login")).post(requestBody).addHeader("cache-control", "no-cache").build();
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            ConstantClass.printForLog("login", "onFailure Login " + device.getIp() + " failed, " + e);
                            okHttpListener.onFailure(new OkHttpException(1, e, "Login failed"));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if(DEBUG) ConstantClass.printForLog("login", "Login " + device.getIp() + " succeeded");
                            // A non-2xx status skips parsing and reports code 2.
                            if(response.isSuccessful()) {
                                if(DEBUG) ConstantClass.printForLog("login", "Login " + device.getIp() + " succeeded, response : " + response.code());
                                String responseJson = response.body().string();
                                LoginData loginData = JsonHelper.parseJson(responseJson, LoginData.class);
                                ConstantClass.printForLog("login", "Login json: " + responseJson);

                                if(loginData != null) {
                                    if (DEBUG) ConstantClass.printForLog(getClass(), "Login result: " + loginData.getResult());
                                    // On success the port from the response replaces the one
                                    // copied from `foundDevice`, and the token stored here is what
                                    // `buildConfigure` requires before any configure command can
                                    // run.
                                    if (loginData.getResult() == Definitions.Result.SUCCESS) {
                                        ConstantClass.printForLog(getClass(), "Login InternetState: " + loginData.getInternetState() + ", Device count: " + loginData.getClientCount() + ", Port: " + loginData.getPort());

                                        device.setPort(loginData.getPort());
                                        device.setToken(loginData.getToken());
                                        device.setInternetState(loginData.getInternetState());
                                        device.setDeviceCount(loginData.getClientCount());
                                        device.setWifiType(foundDevice.getWifiType());
                                        device.setLoginWifiType(foundDevice.getWifiType());
                                        okHttpListener.onSuccess(responseJson);
                                    } else if (loginData.getResult() == 2) {
                                        okHttpListener.onFailure(new OkHttpException(5));
                                    } else {
                                        okHttpListener.onFailure(new OkHttpException(2, null, "Login failed"));
                                    }
                                } else {
                                    okHttpListener.onFailure(new OkHttpException(2, null, "Login failed"));
                                }
                            } else {
                                okHttpListener.onFailure(new OkHttpException(2, new IOException(), "Login failed"));
                            }
                            // Releases the connection after the listener has been notified, on
                            // every branch that gets past reading the body.
                            response.close();
                        }
                    });
                }
                catch (java.lang.IllegalArgumentException e)
                {
                    okHttpListener.onFailure(new OkHttpException(4, new IllegalStateException(), "internet NG"));
                }
            }
        }
    }

    /**
     * Standard profile: 20 s connect, read and write timeouts, cached in `clients` together with
     * login.
     */
    public void configure(ConfigureCommand command, @NonNull OkHttpListener okHttpListener) {
        buildConfigure(command,okHttpListener,clients, CONNECTION_TIMEOUT, READ_TIMEOUT, WRITE_TIMEOUT);
   }

    /**
     * Uses 120 s timeouts in their own cache, so a slow request does not reuse a 20 s client for
     * the same IP.
     */
    public void searchConfigure(ConfigureCommand command, @NonNull OkHttpListener okHttpListener) {
        buildConfigure(command,okHttpListener,searchClients, SEACH_TIMEOUT, SEACH_TIMEOUT, SEACH_TIMEOUT);
    }

    /**
     * 60 s profile with its own per-IP cache.
     */
    public void superLongConfigure(ConfigureCommand command,@NonNull OkHttpListener okHttpListener)
    {
        buildConfigure(command,okHttpListener,superLongClients, 60, 60, 60);
    }

    /**
     * 40 s profile with its own per-IP cache.
     */
    public void superConfigure(ConfigureCommand command,@NonNull OkHttpListener okHttpListener)
    {
        buildConfigure(command,okHttpListener,superClients, 40, 40, 40);
    }

    /**
     * Common path for all configure profiles. It requires a token from a prior `login` and
     * `hasInternet`, attaches the profile's client to the command and queues it. A chain is
     * started only if none is running; otherwise the running chain picks the command up when the
     * current one finishes.
     */
    public void buildConfigure(ConfigureCommand command , @NonNull OkHttpListener okHttpListener,
                               HashMap<String, OkHttpClient> clientss ,
                               int connectTimeout,int readTimeOut,int writeTimeout)
    {
        if(device.getToken() == null) {
            if(DEBUG) ConstantClass.printForLog(getClass(), command.getClass().getSimpleName() + ", token is null, try login before configure.");
            okHttpListener.onFailure(new OkHttpException(0, new IllegalStateException(), "Token is null, try login before configure."));
        }
        else {
            if(DEBUG) ConstantClass.printForLog(getClass(), "Configure command: " + command.getClass().getSimpleName()+",hasInternet="+hasInternet);
            if (!hasInternet) {
                if(DEBUG) ConstantClass.printForLog(getClass(), command.getClass().getSimpleName() + ", no internet.");
                okHttpListener.onFailure(new OkHttpException(4, new IllegalStateException(), "No internet"));
                // Besides the code 4 failure, the app is told through a broadcast, so receivers
                // that do not own this listener can react.
                BroadcastUtils.onBroadcast().setAction("com.galrifen.nointernet").broadcast(QuantumApplication.getQuantumContext());
            }
            else {
                // The client is stored on the command so that the runnable later uses the caller's
                // timeout profile, even though the runnable itself knows nothing about profiles.
                command.setClient(getClient(device.getIp(), clientss, connectTimeout, readTimeOut, writeTimeout));
                addCommand(command, okHttpListener);

                // The outer check avoids locking on the common path. The inner check under the
                // class lock stops two callers from each starting a chain.
                if (configureTask == null) {
                    synchronized (OkHttpManager.class) {
                        if (configureTask == null) {
                            startConfigureTask();
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes one pending command and its listener out of `commands` under the map's lock and runs
     * it. With nothing pending it does nothing and leaves `configureTask` unchanged.
     */
    private void startConfigureTask() {

        synchronized (commands) {
            ConfigureCommand command = getCommand();
            if(command != null) {
                OkHttpListener okHttpListener = getListener(command);
                startTaskRunning(command, okHttpListener);
            }
        }
    }

    /**
     * Runs one command on `QueueUp` and wires the callback that continues the chain. The runnable
     * also calls this method from its worker thread to retry, which replaces `configureTask` with
     * the new task. `synchronized` on the manager serializes those two callers.
     */
    private synchronized void startTaskRunning(final ConfigureCommand command, OkHttpListener okHttpListener) {
        configureTask = queueUp.addTask(new ConfigureRunnable(device, command, okHttpListener))
                .addCallback(new RunCallback<EasyRun1<Boolean, String>>() {
                    @Override
                    public void done(EasyRun1<Boolean, String> booleanStringEasyRun1, EasyException e) {
                        // Only a result whose first value is true carries a token. Both success
                        // and duplicate-IP return one, and it replaces the token used by the next
                        // command.
                        if(e == null && booleanStringEasyRun1.getCommandType()) {
                            device.setToken(booleanStringEasyRun1.getResult1());
                        }
                        // retry command;
                        if(!booleanStringEasyRun1.getCommandType()&&(booleanStringEasyRun1.getResult1()!=null)&&booleanStringEasyRun1.getResult1().equals(retryCode))
                        {
                            // The runnable has already started a new task for the same command.
                            // Advancing here as well would run two commands at once and could
                            // clear `configureTask` while a task is live.
                            if(DEBUG) ConstantClass.printForLog(getClass(), "************retry startTaskRunning command************=" + command.getClass().getSimpleName());
                        }
                        else
                        {
                            synchronized (commands) {

                                // Advancing and clearing happen under the `commands` lock, the
                                // same lock `addCommand` uses. A command added concurrently is
                                // therefore either picked up here or finds `configureTask` null
                                // and starts its own chain.
                                if (hasCommand()) {
                                    startConfigureTask();
                                } else {
                                    //sendTokenTime
                                    if(lastTokenTimeListener != null){
                                        // The listener learns the time the queue drained, that is,
                                        // the time of the last configure exchange in this chain.
                                        lastTokenTimeListener.onFire(System.currentTimeMillis());
                                    }
                                    configureTask = null;
                                }
                            }
                        }
                    }
                }).start();
    }

    /**
     * Performs one configure request synchronously on a `QueueUp` worker. It returns (true, token)
     * when the token should be kept, (false, `retryCode`) after re-submitting itself, and (false,
     * null) otherwise. The task callback uses these to decide whether to store a token and whether
     * to advance the queue.
     */
    private class ConfigureRunnable extends BaseRunnable<EasyRun1<Boolean, String>> {

        private ConfigureCommand command;
        private QuantumDevice device;
        private OkHttpListener okHttpListener;

        ConfigureRunnable(QuantumDevice device, ConfigureCommand command, OkHttpListener okHttpListener) {
            this.device = device;
            this.command = command;
            this.okHttpListener = okHttpListener;
        }

        @Override
        public EasyRun1<Boolean, String> runImp() throws Exception {
            if(command == null) {
                return interruptedImp();
            }
            // The token is stamped when the command runs, not when it is queued, so it carries any
            // token refreshed by the command before it.
            command.setToken(device.getToken());
            String json = command.json();
            if (DEBUG)
                ConstantClass.printForLog(getClass(), command.getClass().getSimpleName() + ", post : " + json);
            byte[] content = json.getBytes();
            RequestBody requestBody = RequestBody.create(MediaType.parse(JSON_CONTENT_TYPE), content, 0, content.length);
            Request request = new Request.Builder().url(device.getCommandUrl("Configure")).post(requestBody).build();
            Response response = null;
            try
                {
                    // Blocking `execute` is acceptable here because this already runs on the task
                    // thread, and it keeps commands strictly one after another.
                    response = command.getClient().newCall(request).execute();
                    if (response != null && response.isSuccessful()) {
                        String responseJson = response.body().string();
                        ConstantClass.printForLog("OKHTTP","command="+command.getClass().getSimpleName()+",responseJson="+responseJson);
                        ResultData data = JsonHelper.parseJson(responseJson, ResultData.class);
                        if (data != null) {
                            int resultCode = data.getResult();

                            // Every parsed response updates the shared `ResultData` in
                            // `DeviceInformation`, whatever its result code, so status screens see
                            // the latest connection flags.
                            ResultData rData= DeviceInformation.getInstance().getResultData();

                            rData.setInternetDisconnected(data.getInternetDisconnected());
                            rData.setSlaveDisconnected(data.getSlaveDisconnected());

                            // The "still disconnected" and 10-minute wait flags are cleared only
                            // when the device reports the matching condition gone. They are never
                            // set here, so a report of a disconnect leaves them as they were.
                            if(data.getInternetDisconnected()==0)
                            {
                                rData.setInternetStillDisconnected(false);
                                rData.setInternetWaitForDialog10min(false);
                            }
                            if(!data.getSlaveDisconnected())
                            {
                                rData.setSlaveStillAtAddStatus(false);
                                rData.setSlaveWaitForDialog10min(false);
                            }
                            if (DEBUG)
                                ConstantClass.printForLog(getClass(), command.getClass().getSimpleName() + " *** " + device.getIp() + " succeeded, response : " + device.getIp() + ", result : " + resultCode);

                            checkInternetDisconnected(data);
                            checkSlaveDisconnected(data);

                            // Only success and duplicate-IP return early with true. The
                            // token-error and format-error cases only broadcast and do not call
                            // the listener. They then fall through to close the response and
                            // return (false, null), which moves the queue on.
                            switch (resultCode) {
                                case Definitions.Result.SUCCESS:
                                    okHttpListener.onSuccess(responseJson);
                                    response.close();
                                    return new EasyRun1<>(true, data.getToken());
                                case Definitions.Result.FORMAT_ERROR:
                                    if (DEBUG)
                                        ConstantClass.printForLog(getClass(), "FORMAT_ERROR!!!!");
                                    BroadcastUtils.onBroadcast().setAction("com.galrifen.format.error").putExtra("unknow.error", "E99").broadcast(QuantumApplication.getQuantumContext());
                                    break;
                                case Definitions.Result.INVALID_TOKEN:
                                    if (DEBUG)
                                        ConstantClass.printForLog(getClass(), "INVALID_TOKEN!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                                    BroadcastUtils.onBroadcast().setAction("com.galrifen.timeout").broadcast(QuantumApplication.getQuantumContext());
                                    break;
                                case Definitions.Result.EXPIRED_TOKEN:
                                    if (DEBUG)
                                        ConstantClass.printForLog(getClass(), "INVALID_TOKEN expired!!!!");
                                    BroadcastUtils.onBroadcast().setAction("com.galrifen.expired").broadcast(QuantumApplication.getQuantumContext());
                                    break;
                                case Definitions.Result.DUPLICATE_IP:
                                    // Reported to the listener as code 6, yet the result still
                                    // returns true with the response token, so the callback stores
                                    // that token as on success.
                                    okHttpListener.onFailure(new OkHttpException(6, null));
                                    response.close();
                                    return new EasyRun1<>(true, data.getToken());
                                default:
                                    okHttpListener.onFailure(new OkHttpException(2, null));
                                    break;
                            }
                        }
                    } else {
                        if (DEBUG)
                            ConstantClass.printForLog(getClass(), command.getClass().getSimpleName() + " " + device.getIp() + " failed");
                        okHttpListener.onFailure(new OkHttpException(2, new IOException()));
                    }
                }
                catch (Exception e)
                {
                e.printStackTrace();
                // A firmware upgrade is never retried. Any exception ends it with code 4, and the
                // (false, null) result lets the queue move to the next command.
                if(command.getClass().equals(UpgradeFirmwareCommand.class))
                {
                    okHttpListener.onFailure(new OkHttpException(4, new IOException()));
                    return interruptedImp();
                }
                // `SocketTimeoutException` extends `InterruptedIOException`, so this branch must
                // come before the interrupted branch below, or socket timeouts would skip the
                // retry logic.
                if(e instanceof TimeoutException
                        ||e instanceof SocketTimeoutException
                        ||e instanceof UnknownHostException
                        ||e instanceof SocketException)
                {
                    ConstantClass.printForLog(getClass(), "OkHttpManager exception command=" + command.getClass().getSimpleName());

                    if (e instanceof SocketTimeoutException) {
                    }
                    // The context is needed for device discovery and for `WifiManager`. It comes
                    // from whichever of the two activities currently exists.
                    Context mContext = null;
                    if (MainActivity.getMainActivity() != null) {
                        mContext = MainActivity.getMainActivity();
                    } else {
                        mContext = WelcomAvitiy.getActivity();
                    }
                    TimerUp.getInstance().removeScanner(true);
                    int loginWifiType = device.getLoginWifiType();
                    int wifitype = MyService.getWifiType();
                    int logintype = device.getLoginType();
                    ConstantClass.printForLog(getClass(), "TimeoutException loginWifiType=" + loginWifiType + ",logintype=" + logintype + ", currentWifiType=" + wifitype + ",count=" + command.getCount() + ",command=" + command.getClass().getSimpleName());

                    // A current Wi-Fi type of 0 ends the command by throwing. The listener is not
                    // called on this path; the nointernet broadcast and the exception passed to
                    // the task callback report it instead.
                    if (wifitype == 0) {

                        BroadcastUtils.onBroadcast().setAction("com.galrifen.nointernet").broadcast(QuantumApplication.getQuantumContext());
                        throw new EasyException(1, command.getClass().getSimpleName(), e);
                    } else if (logintype == 1) {
                        if (wifitype != 2 && wifitype != 3) {
                            // For example, with `maxTryCount` 3 a command that times out three
                            // times has counts 0, 1 and 2 here and is re-submitted each time. On
                            // the fourth failure count is 3, so it broadcasts a timeout and
                            // reaches the failure report below.
                            if (command.getCount() < maxTryCount) {
                                //has in wifi,we must check the slave.
                                MasterSlaveData masterSlaveData = DeviceInformation.getInstance().getMasterSlaveData();
                                if (masterSlaveData != null && masterSlaveData.getMaster() != null) {

                                    QuantumDevice search = UPnPDiscovery.getDiscovery(mContext);
                                    if (search != null && search.getDeviceSerial().equalsIgnoreCase(masterSlaveData.getMaster().getSerialNum())) {

                                        device.setLoginType(0);

                                        command.setCountIncrement();

                                        // The retry bypasses `commands`, because this command was
                                        // removed when it was taken. `retryCode` tells this task's
                                        // callback not to advance the queue.
                                        startTaskRunning(command, okHttpListener);
                                        return new EasyRun1<>(false, retryCode);
                                    }
                                }

                                command.setCountIncrement();

                                startTaskRunning(command, okHttpListener);
                                return new EasyRun1<>(false, retryCode);
                            } else {
                                BroadcastUtils.onBroadcast().setAction("com.galrifen.timeout").broadcast(QuantumApplication.getQuantumContext());
                            }
                        } else {
                            // Types 2 and 3 retry without discovery and without changing the login
                            // type.
                            if (command.getCount() < maxTryCount) {
                                command.setCountIncrement();
                                startTaskRunning(command, okHttpListener);
                                return new EasyRun1<>(false, retryCode);
                            } else {
                                BroadcastUtils.onBroadcast().setAction("com.galrifen.timeout").broadcast(QuantumApplication.getQuantumContext());
                            }
                        }

                    } else {

                        // For any other login type, the retry path depends on whether advanced
                        // settings report DDNS disabled, on the Wi-Fi type and on the try count.
                        if (command.getCount() < maxTryCount) {

                            AdvanceData advanceData = DeviceInformation.getInstance().getAdvanceData();
                            ConstantClass.printForLog(getClass(), "TimeoutException advanceInfo ddnsEnable=" + (advanceData == null ? "null" : advanceData.ddnsEnable));

                            // With DDNS disabled the command gives up on type 2 or 3, or once
                            // count has reached 2. For example, on type 1 it retries at counts 0
                            // and 1 and throws at count 2, before the `maxTryCount` limit.
                            if (advanceData != null && !advanceData.ddnsEnable && (wifitype == 2 || wifitype == 3 || command.getCount() >= 2)) {
                                BroadcastUtils.onBroadcast().setAction("com.galrifen.nointernet").broadcast(QuantumApplication.getQuantumContext());
                                throw new EasyException(1, command.getClass().getSimpleName(), e);
                            }

                            if (wifitype != 2 && wifitype != 3) {

                                MasterSlaveData masterSlaveData = DeviceInformation.getInstance().getMasterSlaveData();
                                if (masterSlaveData != null && masterSlaveData.getMaster() != null) {

                                    QuantumDevice search = UPnPDiscovery.getDiscovery(mContext);
                                    // With DDNS disabled this always switches to login type 0 when
                                    // a master is known, even if discovery found nothing.
                                    if ((advanceData != null && !advanceData.ddnsEnable)//alway login 0;
                                            || (search != null && search.getDeviceSerial().equalsIgnoreCase(masterSlaveData.getMaster().getSerialNum()))) {

                                        device.setLoginType(0);

                                        command.setCountIncrement();

                                        startTaskRunning(command, okHttpListener);
                                        return new EasyRun1<>(false, retryCode);
                                    }
                                }

                                WiFIData wiFiData = DeviceInformation.getInstance().getWiFIData();

                                // When neither master condition holds, the phone's current SSID is
                                // compared with the one in the stored Wi-Fi settings to pick the
                                // login type for the retry.
                                WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                                if (wifiInfo != null && wifiInfo.getSSID() != null && wiFiData != null) {

                                    ConstantClass.printForLog(getClass(), "TimeoutException wiFIData.strSsid=" + wiFiData.strSsid + ",&wifiInfo.getSSID()=" + wifiInfo.getSSID());
                                    // Login type 0 is chosen only on Wi-Fi type 1 with a matching
                                    // SSID, and only if `device` was on type 1 or this is the
                                    // first attempt. Otherwise it switches to type 1. A missing
                                    // SSID or missing Wi-Fi data leaves the login type unchanged.
                                    if ((device.getLoginType() == 1 || command.getCount() == 0) && wifitype == 1 && wifiInfo.getSSID().equalsIgnoreCase(wiFiData.strSsid)) {
                                        device.setLoginType(0);
                                    } else {
                                        device.setLoginType(1);
                                        ConstantClass.printForLog(getClass(), "TimeoutException wifi type change to login 1");
                                    }
                                } else {
                                    ConstantClass.printForLog(getClass(), "TimeoutException wifiInfo ssid=" + ((wifiInfo == null) ? null : wifiInfo.getSSID()) + ",wiFIData=" + (wiFiData == null ? "null" : wiFiData.getStrSsid()));
                                }

                                command.setCountIncrement();
                                startTaskRunning(command, okHttpListener);
                                return new EasyRun1<>(false, retryCode);
                            } else {
                                // Types 2 and 3 always retry with login type 1.
                                device.setLoginType(1);

                                command.setCountIncrement();
                                startTaskRunning(command, okHttpListener);
                                return new EasyRun1<>(false, retryCode);
                            }

                        } else {
                            BroadcastUtils.onBroadcast().setAction("com.galrifen.timeout").broadcast(QuantumApplication.getQuantumContext());
                        }
                    }
                    // Reached only when the retry count is used up. The timeout broadcast above is
                    // followed by a code 2 failure to the listener.
                    ConstantClass.printForLog(getClass(), "Command timeout response: " + response + ",loginWifiType=" + loginWifiType + ",logintype=" + logintype + ",count=" + command.getCount());
                    if (DEBUG)
                        ConstantClass.printForLog(getClass(), command.getClass().getSimpleName() + " " + device.getIp() + " failed");
                    okHttpListener.onFailure(new OkHttpException(2, new IOException()));
                }
                else if(e instanceof InterruptedException
                        || e instanceof InterruptedIOException)
                {
                    e.printStackTrace();
                    ConstantClass.printForLog(getClass(), "Command InterruptedException: " + command + command.getClass().getSimpleName());
                    okHttpListener.onFailure(new OkHttpException(4, e, command.getClass().getSimpleName()));
                }
                else
                {
                    // Any other exception only broadcasts a timeout; the listener is not called.
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.timeout").broadcast(QuantumApplication.getQuantumContext());
                }
            }
            // Covers every path that did not return early. Errors from `close` are ignored so that
            // the result below is still returned.
            if(response != null) {
                try{ response.close(); } catch (Exception e) {}
            }
            // (false, null) tells the task callback to store nothing and move on to the next
            // pending command.
            return interruptedImp();
        }

        /**
         * Relays the device's internet-disconnected value to the app as the `internet.status`
         * extra. Only 0 to 3 are broadcast; any other value sends nothing.
         */
        private void checkInternetDisconnected(ResultData resultData)
        {
            switch (resultData.getInternetDisconnected())
            {
                //internet is good;
                case 0:
                {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.internetstatus")
                            .putExtra("internet.status", 0).broadcast(QuantumApplication.getQuantumContext());
                    break;
                }
                case 1:
                {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.internetstatus")
                            .putExtra("internet.status", 1).broadcast(QuantumApplication.getQuantumContext());
                    break;
                }
                case 2:
                {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.internetstatus")
                            .putExtra("internet.status", 2).broadcast(QuantumApplication.getQuantumContext());
                    break;
                }
                case 3:
                {
                    BroadcastUtils.onBroadcast().setAction("com.galrifen.internetstatus")
                            .putExtra("internet.status", 3).broadcast(QuantumApplication.getQuantumContext());
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Broadcasts only when the device reports its slave disconnected. A connected slave sends
         * nothing, so receivers never see an explicit reconnect from here.
         */
        private void checkSlaveDisconnected(ResultData resultData)
        {
            if(resultData.getSlaveDisconnected())
            {
                BroadcastUtils.onBroadcast().setAction("com.galrifen.slavestatus")
                        .broadcast(QuantumApplication.getQuantumContext());
            }
        }

        @Override
        protected EasyRun1<Boolean, String> interruptedImp() {
            if(DEBUG) ConstantClass.printForLog(getClass(), command.getClass().getSimpleName() + " unknown  exception");
            return new EasyRun1<>(false, null);
        }

        @Override
        public String getThreadName() {
            return command.getClass().getSimpleName() + " Runnable";
        }
    }

    /**
     * Synchronized on the map itself so that an insert cannot interleave with the callback's empty
     * check and chain shutdown.
     */
    private void addCommand(ConfigureCommand command, OkHttpListener okHttpListener) {
        synchronized (commands) {
            commands.put(command, okHttpListener);
        }
    }

    private boolean hasCommand() {
        return !commands.isEmpty();
    }

    /**
     * Returns the first key in the map's iteration order, or null when empty. It is only called
     * under the `commands` lock, so the key cannot be removed before `getListener` reads it.
     */
    private ConfigureCommand getCommand() {
        for(ConfigureCommand command : commands.keySet()) {
            return command;
        }
        return null;
    }

    /**
     * The lookup and removal happen under one lock, so the same command cannot be taken and run
     * twice.
     */
    private OkHttpListener getListener(ConfigureCommand command) {
        synchronized (commands) {
            OkHttpListener okHttpListener = commands.get(command);
            commands.remove(command);
            return okHttpListener;
        }
    }

    /**
     * Builds a client on the first request for an IP and reuses it afterwards, so the timeouts of
     * that first request stay fixed for that IP in that map. Each map in this class is only ever
     * filled with a single timeout profile.
     */
    private OkHttpClient getClient(String ip, HashMap<String, OkHttpClient> clientsss,
                                   int connectTimeout,int readTimeOut,int writeTimeout)
    {
        OkHttpClient client = clientsss.get(ip);
        if(client == null) {
            client = makeClient(connectTimeout,readTimeOut,writeTimeout);
            clientsss.put(ip, client);
        }
        return client;
    }

    /**
     * Installs an SSL socket factory based on `CustomTrustManager` and applies the three timeouts
     * in seconds. `sslContext` stays null only when `getInstance` throws; that case becomes an
     * `IllegalStateException`, which escapes to the caller of `getClient`.
     */
    private OkHttpClient makeClient(int connectTimeout, int readTimeout,int writeTimeout) {
        SSLContext sslContext = null;
        TrustManager[] trustCertificate = new TrustManager[]{new CustomTrustManager()};
        OkHttpClient.Builder builder = Client.INSTANCE.getInstance();
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustCertificate, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        if(sslContext == null) {
            throw new IllegalStateException("SSL exception");
        }
        return builder.sslSocketFactory(sslContext.getSocketFactory())
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
    }
}
