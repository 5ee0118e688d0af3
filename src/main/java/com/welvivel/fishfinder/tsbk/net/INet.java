/*
 * Abstract transport contract through which NetMg drives Wi-Fi and Bluetooth connections in the
 * same way: init, start, read into a buffer, write a PkgInfo, remove, reset and close, each
 * reporting success as a boolean.
 */
package com.welvivel.fishfinder.tsbk.net;

import com.welvivel.fishfinder.info.PkgInfo;
import com.welvivel.fishfinder.tsbk.enums.EConnState;

public abstract class INet{

    public abstract boolean onClose();

    public abstract boolean onInit();

    /*get state*/
    public abstract EConnState getConnState();

    /*set state*/
    public abstract EConnState setConnState(EConnState state);

    /*on start*/
    public abstract boolean onStart();

    /*write */
    public abstract boolean write(PkgInfo pkg);

    /*read */
    public abstract boolean read(byte[] bData);

    /*delete*/
    public abstract boolean remove(int nType);

    /*reset*/
    public abstract boolean onReset();

}
