/*
 * Finds a device on the local Wi-Fi by sending an SSDP M-SEARCH over UDP multicast and turning the
 * first suitable reply into a QuantumDevice. The AsyncTask subclass only runs getDiscovery on a
 * background thread. getDiscovery holds a Wi-Fi multicast lock and a datagram socket for the whole
 * search and releases both in its finally block. getValue and getPort pull the IP, firmware,
 * model, serial, MAC and port out of the reply's header lines. The result is null when no Wi-Fi
 * manager is available, when a receive times out, or when a reply lacks the expected marker text.
 */
package com.galrifen.search;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.galrifen.data.ConstantClass;
import com.galrifen.service.MyService;
import com.galrifen.utils.EasyUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The result is an unchecked cast of a QuantumDevice, so R has to be QuantumDevice or a supertype,
 * or the caller fails where it uses the result.
 */
public class UPnPDiscovery<Pa, Pr, R> extends AsyncTask<Pa, Pr, R> {
    Context context;

    public UPnPDiscovery(Context context) {
        this.context = context;
    }

    @Override
    protected R doInBackground(Pa... params) {
        return (R) getDiscovery(context);
    }

    @Override
    protected void onPostExecute(R result) {
        super.onPostExecute(result);
    }

    private static String getValue(String line) {
        return line.substring(line.indexOf(":") + 1, line.length()).trim();
    }

    private static int getPort(String line) {
        int port = 0;
        String[] ports = line.split(":", 5);
        for (int i = 0; i < ports.length; ++i) {
            String[] data = ports[i].split("/");
            try {
                port = Integer.parseInt(data[0]);
                break;
            } catch (Exception es) {
                // not a port number, try the next part
            }
        }
        return port;
    }

    public static QuantumDevice getDiscovery(Context context) {

        QuantumDevice device = null;
        if ( null == EasyUtils.getWiFiManager(context) ){
            return device ;
        }
        // The multicast lock lets the Wi-Fi interface receive multicast packets during the search;
        // the finally block releases it even when discovery returns early.
        WifiManager.MulticastLock lock = EasyUtils.getWiFiManager(context).createMulticastLock("The Lock");
        lock.acquire();
        DatagramSocket client = null;
        try {

            // The system property ssdp.address points discovery at another host (a router stand-in).
            InetAddress multicastIP = InetAddress.getByName(System.getProperty("ssdp.address", "239.255.255.250"));
            // The HOST header keeps the standard address and port even when ssdp.address sends the
            // packet elsewhere; ST names the device type being searched for.
            String query = "M-SEARCH * HTTP/1.1\r\n" +
                    "HOST: 239.255.255.250:1900\r\n" +
                    "MAN: \"ssdp:discover\"\r\n" +
                    "MX: 4\r\n" +
                    "ST: upnp:quantumdevice\r\n" + "\r\n";

            if (client == null) {
                client = new DatagramSocket();
                client.setReuseAddress(true);
                client.setBroadcast(true);
            }

            DatagramPacket dgram = new DatagramPacket(query.getBytes(), query.length(), multicastIP, 1900);
            DatagramPacket data = null;
            long searchTime =System.currentTimeMillis();
            long span= System.currentTimeMillis();
            boolean resultOK = false;
            // Each receive waits at most 4 seconds, the MX of the query, within which a device may
            // answer. A timeout ends the whole discovery with null instead of sending the query again.
            client.setSoTimeout(4000);
            // span only moves forward after a reply is read, so the 30 second limit runs from the
            // start to the latest reply; replies that do not yield a device send the query again.
            while (span-searchTime < 30000L) {
                try {
                    client.send(dgram);
                    data = new DatagramPacket(new byte[2048], 2048);
                    try {
                        client.receive(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        client.close();
                        ConstantClass.printForLog("UPnPDiscovery", "exception time=" + (System.currentTimeMillis() - searchTime));
                        return null;
                    }

                    String s = new String(data.getData(), 0, data.getLength());
                    String[] sdata = s.split("\\r\\n");
                    // A reply without the marker text ends discovery with null rather than waiting
                    // for another device.
                    if (!s.contains("Humax")) {
                        client.close();
                        return null;
                    }
                    // only parse the fields of a successful HTTP response
                    if (sdata[0].contains("HTTP") && sdata[0].contains("200")) {
                        for (int i = 0; i < sdata.length; i++) {
                            if(device == null) {
                                device = new QuantumDevice();
                            }
                            if(sdata[i].contains(":")) {
                                String title = sdata[i].substring(0, sdata[i].indexOf(":"));
                                // The SSID of the current Wi-Fi connection is stored again for
                                // every header line that has a colon.
                                device.setMasterSSID(EasyUtils.getWiFiManager(context).getConnectionInfo().getSSID());
                                switch (title) {
                                    case "LOCATION":
                                        try {
                                            int currentPort = getPort(sdata[i]);
                                            ConstantClass.printForLog("UPnPDiscovery", "port=" + currentPort);
                                            // A LOCATION without a number keeps the default port
                                            // 8090.
                                            if (currentPort != 0) {
                                                device.setPort(currentPort);
                                            }
                                        } catch (Exception e) {
                                        }
                                        break;
                                    case "IP":
                                        device.setIp(getValue(sdata[i]));
                                        break;
                                    case "FirmwareVersion":
                                        device.setFirmwareVersion(getValue(sdata[i]));
                                        break;
                                    case "Model":
                                        device.setModel(getValue(sdata[i]));
                                        break;
                                    case "SerialNumber":
                                        device.setDeviceSerial(getValue(sdata[i]));
                                        break;
                                    case "Mac":
                                        device.setMAC(getValue(sdata[i]));
                                        break;
                                    default:
                                        break;
                                }
                                // Any header line with a colon counts as success, even one that
                                // matched none of the known titles.
                                resultOK = true;
                            }
                        }
                    }
                    span=System.currentTimeMillis();
                    ConstantClass.printForLog("UPnPDiscovery", "sdata length=" + sdata.length +",resultOK="+resultOK+
                            ",WifiType"+MyService.getWifiType() +
                            "===>s = " + s);
                    // Without a parsed 200 reply the loop goes round again and resends the query.
                    if(!resultOK)
                        continue;
                    // The first good reply wins: the Wi-Fi type is copied from MyService and the
                    // loop stops.
                    device.setWifiType(MyService.getWifiType());
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A send or parse failure stops the search and returns whatever device has
                    // been filled so far, possibly null.
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (client != null) {
                client.close();
            }
            lock.release();
        }
        return device;
    }

}
