/*
 * Keeps one process-wide SQLite connection to a marker database, which is copied out of a raw
 * resource into the app's data directory when the file is missing or the stored tag differs from
 * the bundled one. initDB must run first; until then the handle is null and the data methods
 * return -1, 0 or an empty list. Each marker is one row in marker plus one or more rows in latlon
 * that share its key_id. addMarker and addMarkerList write both tables, selectMarker joins them
 * back into PLatLon objects, and deleteMarker removes both. The static handle serves all callers
 * until onExitDB closes it.
 */
package com.welvivel.fishfinder.tsbk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DB {

	private static DB sInstance;
	private static SQLiteDatabase db;
	// Tag of the bundled database; when it differs from the stored one the file is copied again
	private String md5 = "80f3a0419dc2558169e9f823d0fb9350";

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the database
	 * handle is static, so it lives outside the instance.
	 */
	public static DB getInstance(){
		if(sInstance==null){
			sInstance = new DB();
		}
		return sInstance;
	}
	
	public void initDB() {
		File fi=new File("/data/data/com.welvivel.fishfinder.tsbk/ship.dat");
		boolean bCopy=false;
		// A missing file is always copied, and the current tag is recorded so later starts have
		// something to compare against.
		if(!fi.exists()){
			bCopy=true;
			SharePreference.getOb().setStringConfig("db_marker_md5", md5);
		}else{
			String filemd5=SharePreference.getOb().getStringConfig("db_marker_md5", "");
			Log.i("DB", "sonar md5="+md5+",file md="+filemd5);
			// On a tag mismatch the old file is deleted before the copy, so the bundled data
			// replaces it along with any markers added to the old file.
			if(!md5.equals(filemd5)){
				bCopy=true;
				SharePreference.getOb().setStringConfig("db_marker_md5", md5);
				fi.delete();
			}
		}
		if(bCopy){
			try {  
				InputStream mInputStream;  
				FileOutputStream mFileOutputStream;  
				mInputStream = ContextUtil.getContext().getResources().openRawResource(R.raw.ship);  
				mFileOutputStream = new FileOutputStream("/data/data/com.welvivel.fishfinder.tsbk/ship.dat");  
				byte [] buffer = new byte[8192];

				int count = 0;  
				// Copies in 8 KB chunks until read returns -1 at the end of the resource.
				while((count = mInputStream.read(buffer)) > 0) {  
					mFileOutputStream.write(buffer, 0, count);  
				}  
				mFileOutputStream.close();
				mInputStream.close();
			} catch (Exception e) {  
				e.printStackTrace();  
			} 
		}

		// Opened without the create flag, so if no file exists this call throws instead of
		// creating an empty database.
		db = SQLiteDatabase.openDatabase("/data/data/com.welvivel.fishfinder.tsbk/ship.dat", null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	public SQLiteDatabase getDB() {
		return db;
	}
	
	
	/**
	 * Returns -1 when there is no database or marker, 1 when a marker with exactly this name
	 * already exists, and 0 after inserting.
	 */
	public int addMarker(PLatLon marker){
		if(db==null || marker==null)
			return -1;
		
		Cursor cursor = db.rawQuery("select name from marker" + " where name"+"=? ", new String[]{marker.sName});
		if(cursor != null){
			if (cursor.moveToNext() == true) {
				cursor.close();
				return 1;
			}else{
				cursor.close();
			}
		}
		
		// The new key is one above the highest key in use.
		int key_id = (int) DatabaseUtils.longForQuery(db, "select ifnull(max(key_id),0) from marker", null);
		// Example: with keys 1, 2 and 5 in use the new key is 6; an empty table gives 0 + 1 = 1.
		key_id = key_id + 1;
		
		ContentValues cv = new ContentValues();
		cv.put("key_id", key_id);
		cv.put("group_id", 0);
		cv.put("name", marker.sName);
		cv.put("note", marker.sNote);
		Date date = new Date();    
		// This uses slashes, while addMarkerList writes dashes, so date_time values in the table
		// come in both forms.
		SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String datestr = dateFormat.format(date);    
		cv.put("date_time", datestr);
		db.insert("marker", null, cv);
		
		// The coordinate row is tied to its marker row only through the shared key_id.
		ContentValues cvPP = new ContentValues();
		cvPP.put("key_id", key_id);
		cvPP.put("lat", marker.nLat);
		cvPP.put("lon", marker.nLon);
		db.insert("latlon", null, cvPP);
		
		return 0;
	}
	
	/**
	 * Same return codes as addMarker, but it also returns -1 for an empty list; the whole list is
	 * stored as one named marker.
	 */
	public int addMarkerList(ArrayList<PLatLon> latlonList,String sName,String sNote){
		if(latlonList==null || latlonList.size()==0 ||db==null)
			return -1;
		
		Cursor cursor = db.rawQuery("select name from marker" + " where name"+"=? ", new String[]{sName});
		if(cursor != null){
			if (cursor.moveToNext() == true) {
				cursor.close();
				return 1;
			}else{
				cursor.close();
			}
		}
		
		int key_id = (int) DatabaseUtils.longForQuery(db, "select ifnull(max(key_id),0) from marker", null);
		key_id = key_id + 1;
		
		ContentValues cv = new ContentValues();
		cv.put("key_id", key_id);
		cv.put("group_id", 0);
		cv.put("name", sName);
		cv.put("note", sNote);		
		cv.put("date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
		db.insert("marker", null, cv);
		// Each point becomes its own latlon row under one key, in list order, so selectMarker's
		// join returns one entry per point.
		for(int i=0;i<latlonList.size();i++){
			ContentValues cvPP = new ContentValues();
			cvPP.put("key_id", key_id);
			cvPP.put("lat", latlonList.get(i).nLat);
			cvPP.put("lon", latlonList.get(i).nLon);
			db.insert("latlon", null, cvPP);
		}
		return 0;
	}
	
	/**
	 * A key that does not exist deletes nothing and still returns 0.
	 */
	public int deleteMarker(int nKeyId){
		if(nKeyId < 0 || db == null)
			return -1;
		String strSQL = "delete from marker where key_id=" + nKeyId;
		db.execSQL(strSQL);
		strSQL = "delete from latlon where key_id=" + nKeyId;
		db.execSQL(strSQL);
		return 0;
	}
	
	/**
	 * SQLite's "limit offset,count" form skips nStart joined rows and returns at most nNum; for
	 * example nStart 20 and nNum 10 give rows 21 to 30. A marker with several points fills several
	 * of those slots.
	 */
	public ArrayList<PLatLon> selectMarker(int nStart, int nNum, String sKey){
		ArrayList<PLatLon> list = new ArrayList<PLatLon>();
		if(nNum < 1 || nStart < 0){
			return list;
		}
		
		if(null == db){
			return list;
		}
		
		String strSQL;
		String[] args;
		// The where clause requires a matching latlon row, so markers with no coordinates are left
		// out in both branches.
		if(sKey != null && !sKey.equals("")){
			// name search with the key bound as a parameter
			strSQL="select a.key_id, a.group_id,a.name,a.note,a.date_time "
					+ ",b.lat,b.lon from marker a " +
				" left join latlon b " +
				" where a.key_id=b.key_id and a.name like ? "+
				" limit "+nStart+","+nNum;
			// The key is wrapped in % so it can match anywhere in the name; any % or _ inside the
			// key also acts as a wildcard.
			args = new String[]{"%" + sKey + "%"};
		}else{
			strSQL="select a.key_id, a.group_id,a.name,a.note,a.date_time "
					+ ",b.lat,b.lon from marker a " +
				" left join latlon b " +
				" where a.key_id=b.key_id "+
				" limit "+nStart+","+nNum;
			args = null;
		}
		Cursor cursor = db.rawQuery(strSQL, args);
		if(cursor != null){
			PLatLon lp=null;
			// Entries are numbered from 1 within this page, so a second page also starts at 1.
			int nIndex = 1;
			while(cursor.moveToNext()){		
				lp = new PLatLon();
				lp.nKeyId = cursor.getInt(cursor.getColumnIndex("key_id"));
				lp.nGroupId =cursor.getInt(cursor.getColumnIndex("group_id"));
				lp.sName = cursor.getString(cursor.getColumnIndex("name"));
				lp.sNote = cursor.getString(cursor.getColumnIndex("note"));
				lp.sDateTime = cursor.getString(cursor.getColumnIndex("date_time"));
				lp.nLat = cursor.getDouble(cursor.getColumnIndex("lat"));
				lp.nLon = cursor.getDouble(cursor.getColumnIndex("lon"));
				lp.nShowBtn=0;
				lp.nNum = nIndex++;
				list.add(lp);
			}
			cursor.close();
		}	
		
		return list;
	}
	
	/**
	 * Counts marker rows only, so it can be lower than the number of rows selectMarker pages
	 * through when markers have several points.
	 */
	public int getMarkerCount(){
		if(db == null)
			return 0;
		
		int nCount=0;
		String str = "select count(*) num from marker";	
		Cursor cursor = db.rawQuery(str, null);
		if(cursor != null){
			if(cursor.moveToNext()){
				nCount = cursor.getInt(cursor.getColumnIndex("num"));
			}		
			cursor.close();		
		}		
		return nCount;
	}
	
	/**
	 * The handle stays non-null after closing, so getDB returns a closed database until initDB
	 * runs again.
	 */
	public void onExitDB(){
		if(db != null){
			db.close();
		}
	}

	
}
