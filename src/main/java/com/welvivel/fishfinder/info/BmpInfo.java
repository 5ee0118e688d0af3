/*
 * Decodes an Android Bitmap from the first m_bufSize bytes of m_buf.
 */
package com.welvivel.fishfinder.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BmpInfo {
	public byte[] m_buf;
	public int m_bufSize;  
	
	
	public void Load(int offset, int x, int y){
		
	}
	
	public Bitmap getBitmap(){
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(m_buf, 0, m_bufSize);
	}
	
	public Bitmap getBitmap(int offset, int x, int y){
		Load(offset, x, y);
		return BitmapFactory.decodeByteArray(m_buf, 0, m_bufSize);
	}
}
