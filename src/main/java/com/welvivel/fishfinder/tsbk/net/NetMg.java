/*
 * Single shared front for the active transport: start builds a new WifiMg or BtMg for the chosen
 * type, and read, write and remove forward to whichever transport matches the type last passed to
 * start.
 */
package com.welvivel.fishfinder.tsbk.net;

import com.welvivel.fishfinder.info.PkgInfo;
import com.welvivel.fishfinder.tsbk.enums.EConnType;
import com.welvivel.fishfinder.tsbk.net.bt.BtMg;
import com.welvivel.fishfinder.tsbk.net.wifi.WifiMg;

public class NetMg {
    private INet mWifiInfo;
    private INet mBtInfo;

    private EConnType eConnType =EConnType.wifi_UDP;
    private static NetMg instance=null;
    public static NetMg getOb() {
        if (instance == null) {
            instance = new NetMg();
        }
        return instance;
    }

    /**
     * Each call creates a new transport object. Wi-Fi mode also starts the HandConnMg heartbeat
     * and ignores its result, and Bluetooth mode calls onInit before onStart.
     */
    public boolean start(EConnType eInType){
        eConnType=eInType;
        if(eInType==EConnType.wifi_UDP){
            mWifiInfo =new WifiMg();
            HandConnMg.getOb().onStart();
            return mWifiInfo.onStart();
        }else if(eInType==EConnType.bt){
            mBtInfo =new BtMg();
            mBtInfo.onInit();
            return mBtInfo.onStart();
        }
        return false;
    }

    /**
     * Closes each transport that exists; when both exist, the Bluetooth result is the one
     * returned.
     */
    public boolean exit(){
        boolean bRet=false;
        if(mWifiInfo !=null){
            bRet= mWifiInfo.onClose();
        }
        if(mBtInfo !=null){
            bRet= mBtInfo.onClose();
        }
        return bRet;
    }

    /**
     * start must already have run for the current type, because the transport fields stay null
     * until then, even though the type defaults to Wi-Fi.
     */
    public boolean read(byte[] buf){
        if(eConnType==EConnType.wifi_UDP){
            return mWifiInfo.read(buf);
        }else if(eConnType==EConnType.bt){
            return mBtInfo.read(buf);
        }
        return false;
    }

    public boolean write(PkgInfo pkg){
        if(eConnType==EConnType.wifi_UDP){
            return mWifiInfo.write(pkg);
        }else if(eConnType==EConnType.bt){
            return mBtInfo.write(pkg);
        }
        return false;
    }

    public boolean remove(int nPos){
        if(eConnType==EConnType.wifi_UDP){
            return mWifiInfo.remove(nPos);
        }else if(eConnType==EConnType.bt){
            return mBtInfo.remove(nPos);
        }
        return false;
    }

    public boolean reset(){
        // Always reports failure; no transport is reset.
        return false;
    }

}
