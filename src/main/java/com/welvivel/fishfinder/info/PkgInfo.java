/*
 * Queued outgoing packet with index, timeout, count and send, reset and remove flags.
 */
package com.welvivel.fishfinder.info;

public class PkgInfo {
	public byte[] data;
	public int nIndex;
	public int nOutTime;
	public boolean bSend = true;
	public boolean bReset = false;
	public boolean bRemove = false;
	public int nCount;
	public long nUseTime;

	public PkgInfo(byte[] dt, int index, int time, int count) {
		data = dt;
		nIndex = index;
		nOutTime = time;
		nCount = count;
		// A count of 3 sets bReset; a count of 1 leaves it false.
		if (nCount > 1)
			bReset = true;
	}
}
