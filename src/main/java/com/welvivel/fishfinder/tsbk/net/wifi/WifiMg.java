/*
 * Manages the phone's Wi-Fi link to a device that is reached by UDP at a fixed address. It checks
 * whether Wi-Fi is on and connected, scans, builds or reuses network configurations and joins
 * them, and reads the phone's MAC and IP. Once Wi-Fi is connected, onStart launches a read thread
 * that hands each received datagram to FishService. It also launches a write thread that works
 * through the shared mWriteList queue, resending packages on timeouts and reporting finished ones
 * through NDK.setNetState. Callers queue packages with write and cancel them with remove, and both
 * go through the synchronized updatePkg; onClose stops both threads and empties the queue.
 */
package com.welvivel.fishfinder.tsbk.net.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.PkgInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.ndk.NDK;
import com.welvivel.fishfinder.tsbk.enums.EConnState;
import com.welvivel.fishfinder.tsbk.net.INet;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class WifiMg extends INet {
    private static final String TAG = "WifiMg";
    private static WifiMg instance = null;

    /**
     * Every outgoing datagram goes to this address and port. The socket is created with no
     * arguments, so the system picks its local port, and the read thread receives whatever arrives
     * on that port.
     */
    private static final String sHost = "192.168.1.1";
    private static final int nPort = 5000;

    private DatagramSocket mUdpSocket;

    /**
     * volatile because onStart and onClose write it on the caller's thread, while both worker
     * threads poll it as their loop condition.
     */
    private volatile boolean bRun = false;
    /**
     * Nothing in this class changes it, so every successful first onStart starts the UDP threads.
     */
    private boolean bUpdConn = true;
    private WifiManager mWifiManager;

    /**
     * Static send queue whose head is the package being worked on. Changes go through updatePkg,
     * while the write thread reads the head directly.
     */
    private static Vector<PkgInfo> mWriteList = new Vector<>();

    /**
     * Time of the previous receive, used to pace the read loop.
     */
    private long nUdpLastTime = 0;
    /**
     * SSID last passed to connWifi; reconnectWifi only rejoins a scanned network with this name.
     */
    private String sCurrentSsid = "";

    /**
     * Start of the last reconnect attempt; its initial 0 lets the first reconnectWifi call
     * through.
     */
    private long nReconnectTime = 0;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static WifiMg getOb(){
        if (instance == null)
            instance = new WifiMg();
        return instance;
    }

    public boolean onStart() {
        // bRun is set only after the Wi-Fi check, so a start made before Wi-Fi connects can be
        // made again. Both threads exit when onClose sets bRun to false.
        if (bRun) return true;

        if (!wifiEnable(ContextUtil.getContext())) return false;
        bRun = true;

        if (bUpdConn) return onCreateUdp();

        return true;
    }

    /**
     * Starts both worker threads and returns true at once. The socket is created inside the read
     * thread, so it can still be null when this returns, which is why the write thread waits for
     * it.
     */
    private boolean onCreateUdp() {
        Log.d(TAG, "onCreateUdp ...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The state is set to connect before the socket exists; getConnState reports this
                // value.
                ConfigInfo.eConnState = EConnState.connect;
                nUdpLastTime = System.currentTimeMillis();
                try {
                    mUdpSocket = new DatagramSocket();
                }catch (Exception e) {
                    e.printStackTrace();
                    // If the socket cannot be created, clearing bRun makes both loops end without
                    // running.
                    bRun = false;
                }

                while (bRun) {
                    try {
                        byte[] recvbuf = new byte[1024*1];
                        DatagramPacket recvp = new DatagramPacket(recvbuf,recvbuf.length);
                        // Blocks until a datagram arrives, and a payload longer than 1024 bytes is
                        // cut to the buffer size. When onClose closes the socket this call throws,
                        // the exception is caught, and the loop then sees bRun false and ends.
                        mUdpSocket.receive(recvp);
                        int size = recvp.getLength();
                        if (size > 0) {
                            // Only the first size bytes are valid. A fresh buffer is allocated on
                            // each pass, so a later receive does not overwrite the bytes handed
                            // over here.
                            FishService.getOb().moduleToLib(recvbuf, size);
                        }

                        // Receives under 10 ms apart make the thread sleep 5 ms, and a gap over
                        // 1000 ms is only logged. For example, receives 4 ms apart trigger the
                        // sleep, and receives 1500 ms apart trigger the log.
                        if (System.currentTimeMillis() - nUdpLastTime < 10) {
                            Thread.sleep(5);
                        } else if (System.currentTimeMillis() - nUdpLastTime > 1000) {
                            Log.i(TAG, "wifi receive time > 1000 ....");
                        }
                        nUdpLastTime = System.currentTimeMillis();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "udp_read_thread").start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (bRun) {
                    try {
                        // Packages wait until the read thread has created the socket.
                        if (mUdpSocket == null) {
                            Thread.sleep(10);
                            continue;
                        }
                        // Only the head package is handled on each pass. A null head or one marked
                        // removed is dropped, and the loop goes straight on to the next one.
                        if (mWriteList.size() > 0) {
                            PkgInfo pkg = mWriteList.get(0);
                            if (pkg == null) {
                                updatePkg(0, 0, null);
                                continue;
                            }
                            if (pkg.bRemove) {
                                updatePkg(0, 0, null);
                                continue;
                            }
                            // nCount is the number of sends left. A send is due once nOutTime ms
                            // have passed since nUseTime, so with nUseTime at 0 the first check
                            // passes at once. With nOutTime 500, the next send then waits until
                            // 500 ms after this one.
                            if (pkg.nCount > 0) {
                                if (pkg.nOutTime <= (System.currentTimeMillis() - pkg.nUseTime)) {
                                    pkg.nCount--;
                                    pkg.nUseTime = System.currentTimeMillis();
                                    pkg.bSend = true;
                                }

                                if (pkg.bSend) {
                                    // bSend is cleared before sending, so each timeout that falls
                                    // due leads to at most one datagram.
                                    pkg.bSend = false;

                                    byte[] dat = pkg.data;
                                    // The host is a literal IP address, so getByName parses it
                                    // without a DNS lookup.
                                    DatagramPacket packet = new DatagramPacket(dat, dat.length,
                                            InetAddress.getByName(sHost), nPort);

                                    mUdpSocket.send(packet);
                                }
                                // Without bReset, the package leaves the queue after this pass,
                                // whether or not its timeout allowed a send this time.
                                if (!pkg.bReset) {
                                    updatePkg(0, 0, null);
                                } else {
                                    // With bReset, a package whose sends are used up is marked
                                    // removed, and its nIndex is reported to the native layer with
                                    // state 2. It is dropped from the head on the next pass.
                                    if (pkg.nCount < 1) {
                                        updatePkg(pkg.nIndex, 1, null);

                                        NDK.setNetState(2, pkg.nIndex);
                                    } else {
                                        // With sends left and other packages waiting, the package
                                        // is appended again and its head entry dropped, so queued
                                        // packages take turns. When it is alone in the queue it
                                        // stays at the head and is checked again after the 10 ms
                                        // sleep.
                                        if (mWriteList.size() > 1) {
                                            write(pkg);
                                            updatePkg(0, 0, null);
                                        }
                                    }
                                }
                                Thread.sleep(10);
                            } else {
                                // A package that reaches the head with nCount of zero or less is
                                // never sent. It is marked removed and reported with the same
                                // state 2 as a package whose sends are used up.
                                updatePkg(pkg.nIndex, 1, null);

                                NDK.setNetState(2, pkg.nIndex);
                            }
                        } else {
                            Thread.sleep(10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "udp_write_thread").start();
        return true;
    }

    /**
     * Has no effect and returns false.
     */
    public boolean onInit() {
        return false;
    }

    public boolean onReset() {
        return false;
    }

    /**
     * bRun is cleared before the socket is closed. The read thread's receive then throws only
     * after its loop condition is already false. mWriteList is static, so clearing it empties the
     * queue for every user of this class.
     */
    public boolean onClose() {
        try {
            Log.i(TAG, "close udp socket ...");
            bRun = false;
            if (mUdpSocket != null) mUdpSocket.close();
            if (mWriteList != null) mWriteList.clear();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean read(byte[] b) {
        return false;
    }

    /**
     * Appends pkg to the end of the queue and always returns true.
     */
    public boolean write(PkgInfo pkg) {
        updatePkg(0, 2, pkg);
        return true;
    }

    /**
     * Marks the first queued package with this nIndex as removed, and the write thread drops it
     * once it reaches the head. Returns false whether or not a package matched.
     */
    public boolean remove(int nIndex) {
        updatePkg(nIndex, 1, null);
        return false;
    }

    // nType: 0 = drop the head of the queue, 1 = mark the package with nIndex as removed, 2 = append pkg
    private synchronized void updatePkg(int nIndex, int nType, PkgInfo pkg) {
        try {
            if (nType == 0) {
                if (mWriteList.size() > 0)
                    mWriteList.remove(0);
            } else if (nType == 1) {
                for(int i=0; i < mWriteList.size(); i++) {
                    if (mWriteList.get(i) != null && mWriteList.get(i).nIndex == nIndex) {
                        mWriteList.get(i).bRemove = true;
                        break;
                    }
                    if (mWriteList.get(i) == null) {
                        mWriteList.remove(i);
                        i--;
                    }
                }
            } else if (nType == 2) {
                mWriteList.add(pkg);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores conn and returns null; the state is read through getConnState from ConfigInfo.
     */
    public EConnState setConnState(EConnState conn) {
        return null;
    }

    public EConnState getConnState() {
        return ConfigInfo.eConnState;
    }

    /**
     * Returns whether Wi-Fi was on before the call. With b true it also asks the system to turn
     * Wi-Fi on, and the return value still reports the earlier off state. It also caches
     * mWifiManager, which addNetwork and findConfiguredNetwork use without loading it themselves.
     */
    public boolean isOpen(boolean b) {
        mWifiManager = (WifiManager) ContextUtil.getContext().getApplicationContext().getSystemService(Context
                .WIFI_SERVICE);
        boolean nowifiOpen = mWifiManager.isWifiEnabled();
        if(!nowifiOpen && b) {
            mWifiManager.setWifiEnabled(b);
        }
        return nowifiOpen;
    }

    /**
     * Runs isOpen(true) first, which switches Wi-Fi on if needed and sets mWifiManager. It then
     * starts a scan and returns the system's current results, which may come from before the scan
     * just started.
     */
    public List<ScanResult> getWifiList() {
        isOpen(true);
        mWifiManager.startScan();
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) ContextUtil.getContext().getApplicationContext().getSystemService
                    (Context.WIFI_SERVICE);
        }
        return mWifiManager.getScanResults();
    }

    /**
     * Returns true only when the active network is Wi-Fi and connected; no active network gives
     * false. On success it also refreshes the MAC stored in ConfigInfo through getWifiMac.
     */
    public boolean wifiEnable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getActiveNetworkInfo();

        if(mWifi != null) {
            int mType = mWifi.getType();
            NetworkInfo.State mState = mWifi.getState();
            if (mType == ConnectivityManager.TYPE_WIFI && mState == NetworkInfo.State.CONNECTED) {
                getWifiMac();
                return true;
            }
        }
        return false;
    }

    /**
     * getSSID wraps the name in double quotes, and those quotes are stripped before it is
     * returned. If getSSID returns null, replace throws, the exception is caught, and null is
     * returned.
     */
    public String getConnectWifiSsid() {
        if(mWifiManager == null)
            mWifiManager = (WifiManager) ContextUtil.getContext().getApplicationContext().getSystemService(Context
                    .WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        Log.d(TAG, "cur ssid:" + wifiInfo.getSSID());
        String sSsid = wifiInfo.getSSID();
        try {
            sSsid = sSsid.replace("\"", "");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return sSsid;
    }

    /**
     * Returns 1 only for CONNECTED. Connecting, obtaining an address, every other state, and any
     * exception (including a null NetworkInfo) all give 0, so 0 does not tell an attempt in
     * progress from no connection.
     */
    public int getConnectWifiState() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ContextUtil.getContext().getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if(networkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR ||
                    networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
                return 0;
            } else if(networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                return 1;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Remembers ssid for reconnectWifi, then builds or reuses a configuration and joins it. Any
     * exception, such as a capabilities string with no ']' or an unset mWifiManager, gives false.
     */
    public boolean connWifi(String ssid, String pwd, ScanResult results) {
        boolean bRet = false;
        Log.i(TAG, "ssid = " + ssid);
        try {
            sCurrentSsid = ssid;
            bRet = addNetwork(createWifiInfo(ssid, pwd, results), ssid);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * A networkId of -1 marks a configuration built by createWifiInfo, which is added to get an
     * id; a saved configuration is updated in place. enableNetwork with true disables the other
     * networks so the device joins this one, and its result is returned.
     */
    private boolean addNetwork(WifiConfiguration paramWifiConfiguration, String ssid) {
        int netIndex = paramWifiConfiguration.networkId;
        if (netIndex == -1) {
            netIndex = mWifiManager.addNetwork(paramWifiConfiguration);
        } else {
            mWifiManager.updateNetwork(paramWifiConfiguration);
        }
        boolean b = mWifiManager.enableNetwork(netIndex, true);

        mWifiManager.reconnect();

        Log.i(TAG, "sonar new id=" + netIndex);
        return b;
    }

    public void reconnectWifi() {
        // Calls made less than 5000 ms after the previous attempt return at once. For example,
        // calls at 0 s, 3 s and 6 s make attempts at 0 s and 6 s.
        if (System.currentTimeMillis() - nReconnectTime < 5000)
            return;
        nReconnectTime = System.currentTimeMillis();
        List<ScanResult> wifilist = getWifiList();
        if (wifilist != null) {
            for (int i = 0; i < wifilist.size(); i++) {
                ScanResult result = wifilist.get(i);
                // Networks reporting an empty or null SSID are skipped.
                if (result.SSID != null && !result.SSID.equals("")) {
                    Log.i("sonar", "sonar ssid:" + result.SSID + ",capabilities=" + result.capabilities + ",ssid=" + sCurrentSsid);

                    // This only reconnects to the SSID last given to connWifi, and it uses the
                    // fixed password shown. When sCurrentSsid is still "", nothing matches.
                    if (result.SSID.equals(sCurrentSsid)) {
                        connWifi(result.SSID, "12345678", wifilist.get(i));
                        Log.i(TAG, "sonar auto connect wifi ssid=" + result.SSID);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A configuration already saved for this SSID is returned unchanged, so Password is not
     * applied to it. Otherwise the settings come from the first bracketed group of
     * result.capabilities, split on '-'. For [WPA2-PSK-CCMP][ESS] that gives auth WPA2, keyMgmt
     * PSK and ciphers CCMP, so it sets a quoted preSharedKey, OPEN auth, protocol RSN, WPA_PSK,
     * and CCMP group and pairwise ciphers. For [ESS], auth is ESS, no key is set and key
     * management is NONE.
     */
    private WifiConfiguration createWifiInfo(String SSID, String Password, ScanResult result) {
        WifiConfiguration localWifiConfiguration;
        if ((localWifiConfiguration = findConfiguredNetwork(SSID)) != null) {
            Log.i(TAG, "sonar WifiConfiguration exit ... ");
            return localWifiConfiguration;
        }

        localWifiConfiguration = new WifiConfiguration();

        //wifi请求访问协议
        //BitSet对象的set()方法，将相应位数置1
        localWifiConfiguration.allowedAuthAlgorithms.clear();
        //可识别的组密码
        localWifiConfiguration.allowedGroupCiphers.clear();
        //wifi的密码加密方式
        localWifiConfiguration.allowedKeyManagement.clear();
        localWifiConfiguration.allowedPairwiseCiphers.clear();
        localWifiConfiguration.allowedProtocols.clear();
        // The framework expects the SSID wrapped in double quotes. findConfiguredNetwork compares
        // against the same quoted form.
        localWifiConfiguration.SSID = "\"" + SSID + "\"";

        localWifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        // If capabilities has no ']', indexOf returns -1 and substring throws; connWifi catches
        // that and returns false.
        String capabilities = result.capabilities.substring(1, result.capabilities.indexOf("]"));
        String[] capabilitiesArray = capabilities.split("-");
        String auth = capabilitiesArray[0];
        String keyMgmt = "";
        if (capabilitiesArray.length > 1)
            keyMgmt = capabilitiesArray[1];
        String pairwiseCiphers = "";
        if (capabilitiesArray.length > 2)
            pairwiseCiphers = capabilitiesArray[2];
        // The tests run in the order EAP, WPA, WEP, and only on the first token. A first token
        // that matches none of them sets no key and no auth algorithm.
        if (auth.contains("EAP")) {
            localWifiConfiguration.preSharedKey = "\"" + Password + "\"";
            localWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.LEAP);
        } else {
            if (auth.contains("WPA")) {
                localWifiConfiguration.preSharedKey = "\"" + Password + "\"";
                localWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            } else {
                if (auth.contains("WEP")) {
                    localWifiConfiguration.wepKeys[0] = "\"" + Password + "\"";
                    localWifiConfiguration.wepTxKeyIndex = 0;
                    localWifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    localWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    localWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                }
            }
        }
        // WPA2 is tested first because any token containing WPA2 also contains WPA.
        if(auth.contains("WPA2"))
            localWifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        else if(auth.contains("WPA"))
            localWifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

        // An empty keyMgmt means the group had a single token, which is treated as no key
        // management.
        if (!keyMgmt.equals("")) {
            if (keyMgmt.contains("IEEE802.1X")) {
                localWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            } else {
                if (auth.contains("WPA") && keyMgmt.contains("EAP")) {
                    localWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                } else {
                    if (auth.contains("WPA") && keyMgmt.contains("PSK")) {
                        localWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    }
                }
            }
        } else {
            localWifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        //加密方式
        if (!pairwiseCiphers.equals("")) {
            // Both CCMP and TKIP are set when the token names both, e.g. CCMP+TKIP.
            if (pairwiseCiphers.contains("CCMP")) {
                localWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                localWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            }
            if (pairwiseCiphers.contains("TKIP")) {
                localWifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                localWifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            }
        }
        return localWifiConfiguration;
    }

    /**
     * Compares against the quoted SSID form and returns the first match. Returns null when nothing
     * matches, when the list is null, or when the call throws, for example while mWifiManager is
     * still null.
     */
    private WifiConfiguration findConfiguredNetwork(String SSID) {
        List<WifiConfiguration> existingConfigs = null;
        try {
            existingConfigs = mWifiManager.getConfiguredNetworks();
            if (existingConfigs != null) {
                for (WifiConfiguration existingConfig : existingConfigs) {
                    if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                        return existingConfig;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * From Lollipop on, the address is read from the wlan0 interface, and on older versions from
     * WifiInfo; a null or empty result is replaced by the fixed address shown. Each
     * colon-separated hex pair becomes one byte, e.g. AC:0F:3E gives {0xAC,0x0F,0x3E}, with 0xAC
     * stored as -84. ConfigInfo is updated only when every pair parses, but the address string is
     * returned either way.
     */
    public String getWifiMac(){
        String addr = "";
        try {
            if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP){
                addr = getMacAddr();
            }else{
                WifiManager wifiManager = (WifiManager) ContextUtil.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                addr = info.getMacAddress();
            }
            if(addr == null || addr.equals("")){
                addr = "01:02:03:04:05:06";
            }
            String[] tmp = addr.split(":");
            byte[] bt = new byte[tmp.length];
            for(int i =0; i < bt.length;i++){
                int n = Integer.parseInt(tmp[i],16);
                bt[i] = (byte)n;
            }

            ConfigInfo.sConnMac = addr;
            ConfigInfo.mConnMac = bt;
            Log.i(TAG, "fish phone mac = "+ ConfigInfo.sConnMac);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return addr;
    }

    /**
     * Looks for the interface named wlan0, ignoring case, and formats its hardware address as
     * upper-case hex pairs joined by colons, e.g. bytes {0x0A,0x1B} give 0A:1B. Returns "" when
     * wlan0 has no hardware address, and null when there is no wlan0 or the lookup throws.
     */
    public static String getMacAddr(){
        try {
            List<NetworkInterface> NIC_List = Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface nif : NIC_List){
                if(!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if(macBytes == null) return "";
                StringBuilder res1 = new  StringBuilder();
                for(byte b :macBytes){
                    res1.append(String.format ("%02X:",b));
                }
                // Removes the trailing colon left by the format; the length check covers an empty
                // address array.
                if(res1.length()>0){
                    res1.deleteCharAt(res1.length() -1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            Log.d("FishFinder",e.toString());
        }
        return null;
    }

    /**
     * Returns null when there is no context, when Wi-Fi is not the connected active network, or
     * when the reported address is 0. The wifiEnable check also refreshes the MAC in ConfigInfo.
     */
    public byte[] getWifiIp(){
        Context context = ContextUtil.getContext();
        if(context == null) return null;
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(!wifiEnable(ContextUtil.getContext())) return null;
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        int ip = wifiinfo.getIpAddress();
        if(ip ==0) return null;
        return intToBytes(ip);
    }

    /**
     * Splits value into four bytes, most significant first: 0x0102A8C0 gives
     * {0x01,0x02,0xA8,0xC0}.
     */
    private byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value >>> 24) & 0xFF);
        src[1] = (byte) ((value >>> 16) & 0xFF);
        src[2] = (byte) ((value >>> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

}
