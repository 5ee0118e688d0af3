/*
 * Mutable holder for one alarm message; bDelay starts true.
 */
package com.welvivel.fishfinder.info;

public class AlarmMsgInfo {
    public String sText;
    public int nType;
    public boolean bDelay  = true;
    public int nShowCount;
}
