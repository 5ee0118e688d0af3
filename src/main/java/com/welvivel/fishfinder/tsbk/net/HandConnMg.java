/*
 * Keeps a UDP heartbeat running toward a fixed host and port once the phone's Wi-Fi address is on
 * the expected subnet. onStart waits briefly for WifiMg to report an address and checks it. Then
 * onStartUdp launches a read thread, which opens the socket and waits for one datagram, and a
 * write thread, which sends the heartbeat packet every five seconds. Both threads share mUdpSocket
 * and the static bRuning flag, and onStop clears both.
 */
package com.welvivel.fishfinder.tsbk.net;

import android.util.Log;

import com.welvivel.fishfinder.tsbk.net.wifi.WifiMg;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class HandConnMg {
    private static final String TAG = "HandConnMg";
    private static final String sHost = "192.168.2.1";
    private static final int nPort = 5088;
    /**
     * Static, so it is shared by all instances and blocks a second start until onStop or a read
     * or send failure clears it.
     */
    private static boolean bRuning;

    private DatagramSocket mUdpSocket;

    private static byte[] apm_heart={-2,9,1,-1,-66,0,0,0,0,0,6,8,0,0,0,0,0};
    private static HandConnMg instance=null;
    public static HandConnMg getOb() {
        if(instance==null){
            instance=new HandConnMg();
        }
        return instance;
    }

    public int onStart() {
        byte[] bIp=WifiMg.getOb().getWifiIp();
        // WifiMg may not have an address yet, so it is polled up to five more times 100 ms apart,
        // about half a second in all, before the method gives up with -1.
        if(bIp==null){
            int nRet=5;
            while (nRet>0){
                try {
                    bIp=WifiMg.getOb().getWifiIp();
                    if(bIp==null){
                        nRet--;
                        Thread.sleep(100);
                    }else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.e(TAG,"sonar HandConnMg onStart ip=null ...");
            if(bIp==null){
                return -1;
            }
        }

        // The logged order shows that bIp holds the address with its first octet last, so bIp[1]
        // is the third octet; only addresses whose third octet is 2 go on to start UDP.
        if((bIp[1]&0xff)!=2){
            Log.i(TAG,"sonar HandConnMg "+(bIp[3]&0xff)+"."+(bIp[2]&0xff)+"."+(bIp[1]&0xff)+"."+(bIp[0]&0xff));
            return -1;
        }

        onStartUdp();
        return 0;
    }

    private void onStartUdp(){
        if(bRuning){
            return;
        }

        bRuning=true;
        Log.i(TAG,"sonar HandConnMg onStartUdp ...");

        final Thread rt = new Thread("HandReadThread") {
            @Override
            public void run() {
                super.run();
                try {
                    // The socket is created on this thread, so the write thread has to wait until
                    // the field is set.
                    mUdpSocket=new DatagramSocket();

                    byte[] buf=new byte[256];
                    DatagramPacket dp = new DatagramPacket(buf,buf.length);
                    // Blocks until one datagram arrives; after handling it the thread ends, so
                    // only the first reply is read.
                    mUdpSocket.receive(dp);
                    int nLen=dp.getLength();
                    if(nLen>0){
                        doApmData(buf,nLen);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bRuning=false;
                }
            }
        };
        //读取线程
        rt.start();

        //写入线程
        final Thread wt = new Thread("HandWriteThread") {
            @Override
            public void run() {
                super.run();
                try {
                    while (bRuning) {
                        // Waits in 5 ms steps for the read thread to create the socket.
                        if(mUdpSocket==null){
                            Thread.sleep(5);
                            continue;
                        }
                        DatagramPacket dp=new DatagramPacket(apm_heart,apm_heart.length,InetAddress.getByName(sHost),nPort);
                        mUdpSocket.send(dp);
                        // The sleep is not interrupted by onStop, so this thread can take up to
                        // 5000 ms to notice that bRuning was cleared.
                        Thread.sleep(5000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bRuning=false;
                }
            }
        };
        //发送心跳包
        wt.start();
    }

    private void doApmData(byte[] bData,int nLen){
        int nStep=0;
        int nPos=0;
        while (nPos<nLen){
            byte b=bData[nPos++];
            if(nStep==0){
                // A byte of 254 marks the start of a frame, and the scan stops at the byte that
                // follows it.
                if((b&0xff)==254){
                    nStep=1;
                }
            }else if(nStep==1){
                break;
            }
        }

        if(nStep==2){
            int nUtf=(bData[6]&0xff)+(bData[7]<<8&0xff);
            int nValue=(bData[8]&0xff)+(bData[9]<<8&0xff)+(bData[10]<<16&0xff)+(bData[11]<<24&0xff);
            Log.i(TAG,"sonar key="+nUtf+",v="+nValue);
        }
    }

    public void onStop() {
        try {
            Log.i(TAG,"sonar HandConnMg onStop ...");
            bRuning=false;
            // Closing the socket also releases a receive blocked in the read thread. The field is
            // cleared so the write thread of a later start waits for its new socket.
            mUdpSocket.close();
            mUdpSocket=null;
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
