/*
 * Binds a list of map download entries to rows that show a name with its formatted size, a status
 * line and an action button. getView reuses each row through a holder kept in the view tag. It
 * stores the row position on the button so the single click listener, created when the row is
 * inflated, can find the entry. A click changes the entry's state in place and asks MapManager to
 * download, pause or remove the map. The status and button text are derived from that same state
 * field on the next bind. Entries whose bClick flag is false show status only, with no button.
 */
package com.welvivel.fishfinder.tsbk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivel.fishfinder.info.MapDownInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EMapDownLoad;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.HandlerMg;

import java.util.ArrayList;

public class MapDownLoadAdapter extends ArrayAdapter<MapDownInfo>
{
    /**
     * Used only for string lookups; rows are inflated from ContextUtil's context instead.
     */
    private Context mContext = null;
    private ArrayList<MapDownInfo> mData = null;
    /**
     * Callback passed to HandlerMg after a map is deleted.
     */
    private HandlerMg.IMsgCall iCall = null;

	public MapDownLoadAdapter(Context context, ArrayList<MapDownInfo> data, HandlerMg.IMsgCall call) 
	{
		super(context, R.layout.map_download_item_view, data);
		this.mData = data;
		this.mContext = context;

		this.iCall = call;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public MapDownInfo getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    HolerView holer = null;
		if (convertView == null) 
		{
			holer = new HolerView();
			convertView = LayoutInflater.from(ContextUtil.getContext()).inflate(R.layout.map_download_item_view, null);
			
			holer.mName = (TextView) convertView.findViewById(R.id.name_txt);
			holer.mState = (TextView) convertView.findViewById(R.id.state_txt);
			holer.mManage = (TextView) convertView.findViewById(R.id.manage_txt);

			convertView.setTag(holer);

			holer.mManage.setOnClickListener( new View.OnClickListener()
			{
				public void onClick(View v)
				{
				    // The tag is reset to the bound position on every getView call, so after
				    // recycling this reads the entry now shown, not the one the row was first
				    // inflated for.
				    int id =  Integer.valueOf(v.getTag().toString());

					MapDownInfo down = mData.get(id);
					Log.i("sonar", "down name = " + down.sName + ",id = " + down.nDownLoadId + ",eDownLoadState = " + down.eDownLoadState);
					
					// Each click moves the state one step: not downloaded or update goes to
					// downloading, downloaded goes back to undefined with removal, downloading
					// goes to pause and pause back to downloading.
					if(down.eDownLoadState == EMapDownLoad.undefined)
					{
					    down.eDownLoadState = EMapDownLoad.downloading;
					    MapManager.getOb().downMap(down.nDownLoadId);
					}
					else if(down.eDownLoadState == EMapDownLoad.update)
					{
					    down.eDownLoadState = EMapDownLoad.downloading;
					    MapManager.getOb().downMap(down.nDownLoadId);
					}
					else if(down.eDownLoadState == EMapDownLoad.downloaded)
					{
					    down.eDownLoadState = EMapDownLoad.undefined;
					    MapManager.getOb().removeMap(down.nDownLoadId);
					    
						// Only the delete path sends this delayed UI message, carrying the
						// callback given to the constructor.
						HandlerMg.getOb().sendUIMessage(5, 500, iCall);
					}
					else if(down.eDownLoadState == EMapDownLoad.downloading)
					{
					    down.eDownLoadState = EMapDownLoad.pause;
					    MapManager.getOb().pauseMap(down.nDownLoadId);
					}
					else if(down.eDownLoadState == EMapDownLoad.pause)
					{
					    down.eDownLoadState = EMapDownLoad.downloading;
					    MapManager.getOb().downMap(down.nDownLoadId);
					}
				}
			});
		}
		else 
		{
		    holer = (HolerView) convertView.getTag();
		}
		
		// With no data the view is returned without binding, so a recycled row keeps its previous
		// text.
		if(mData == null || mData.size() <= 0)
		{
			return convertView;
		}

		MapDownInfo mapdowninfo = mData.get(position);
		
		String name = mapdowninfo.sName + "(" + formatDataSize(mapdowninfo.nSize) + ")";
		holer.mName.setText(name);
		holer.mManage.setTag(position);
		
		String state_txt = "";
		// Without bClick the button is hidden, and the undefined state leaves the status empty
		// because state_txt starts as an empty string.
		if(mapdowninfo.bClick)
		{
			holer.mManage.setVisibility(View.VISIBLE);
			
			if(mapdowninfo.eDownLoadState == EMapDownLoad.undefined)
			{
				holer.mManage.setText(mContext.getString(R.string.download));
			}
			else if(mapdowninfo.eDownLoadState == EMapDownLoad.update)
			{
				state_txt = mContext.getString(R.string.update);
				holer.mManage.setText(mContext.getString(R.string.download));
			}
			else if(mapdowninfo.eDownLoadState == EMapDownLoad.downloaded)
			{
				state_txt = mContext.getString(R.string.downloaded_map);
				holer.mManage.setText(mContext.getString(R.string.delete));
			}
			else if(mapdowninfo.eDownLoadState == EMapDownLoad.downloading)
			{
				// A negative progress is written back to the entry as 1, so it shows as 1% from
				// then on.
				if(mapdowninfo.nProgress < 0)
				{
					mapdowninfo.nProgress = 1;
				}
				
				// A city name "A" with progress 40 gives "A:40%"; without one the status is just
				// "40%".
				if(mapdowninfo.sCityName != null && !mapdowninfo.sCityName.equals(""))
				{
					state_txt = mapdowninfo.sCityName + ":" + mapdowninfo.nProgress + "%"; 
				}
				else
				{
					state_txt = mapdowninfo.nProgress + "%";
				}
				holer.mManage.setText(mContext.getString(R.string.pause));
			}
			else if(mapdowninfo.eDownLoadState == EMapDownLoad.pause)
			{
				state_txt = mContext.getString(R.string.pause);
				holer.mManage.setText(mContext.getString(R.string.download));
			}
		}
		else
		{
		    holer.mManage.setVisibility(View.GONE);
		    
			if(mapdowninfo.eDownLoadState == EMapDownLoad.update)
			{
				state_txt = mContext.getString(R.string.update);
			}
			else if(mapdowninfo.eDownLoadState == EMapDownLoad.downloaded)
			{
				state_txt = mContext.getString(R.string.downloaded_map);
			}
			else if(mapdowninfo.eDownLoadState == EMapDownLoad.downloading)
			{
			     // Here a downloading entry at exactly 100 is labelled as downloaded, while the
			     // clickable branch above still shows "100%" for the same entry.
			     if(mapdowninfo.nProgress == 100)
                {
			         state_txt = mContext.getString(R.string.downloaded_map);
                }
			     else
			     {
			     	state_txt = mapdowninfo.nProgress + "%";
			     }
			}
			else if(mapdowninfo.eDownLoadState == EMapDownLoad.pause)
			{
				state_txt = mContext.getString(R.string.pause);
			}
		}

		holer.mState.setText(state_txt);
		
		return convertView;
	}

	/**
	 * 格式化文件的字节大小
	 */
	public String formatDataSize(long unit) {
		// Below 1048576 bytes the size is whole units of 1024 by integer division, so 512000 gives
		// "500K" and anything under 1024 gives "0K". From 1048576 up it is shown with one decimal,
		// so 3145728 gives "3.0M".
		if (unit < 1024 * 1024) {
			return String.format("%dK", unit / 1024);
		} else {
			return String.format("%.1fM", (double) unit / (1024 * 1024));
		}
	}

	/**
	 * Holds the three row views found at inflation, so recycled rows skip findViewById.
	 */
	public class HolerView
	{
	   TextView mName = null;
	   TextView mState = null;
	   TextView mManage = null;
	}
}
