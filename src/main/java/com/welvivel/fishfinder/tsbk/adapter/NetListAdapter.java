/*
 * Binds network entries to rows that either list a Wi-Fi network or, for any other entry type, a
 * paired device with its MAC address. getView caches the row views in a holder and wires the
 * shared connect-button listener and a text watcher at inflation. It tags the connect button with
 * the row position on each bind. For Wi-Fi rows it compares the entry's SSID with the one WifiMg
 * reports as connected, shows the connection state and picks a signal icon from nLevel. Binding
 * also writes back into the entries: connection state, password-box flag and device hint text.
 */
package com.welvivel.fishfinder.tsbk.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivel.fishfinder.info.NetItemInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.net.wifi.WifiMg;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;

import java.util.ArrayList;

public class NetListAdapter extends ArrayAdapter<NetItemInfo>
{
    private ArrayList<NetItemInfo> mData = null;
    private View.OnClickListener mListener = null;

    public NetListAdapter(Context context, ArrayList<NetItemInfo> data, View.OnClickListener listener)
	{
		super(context, R.layout.net_item_view, data);
		this.mData = data;
		this.mListener = listener;
	}
	
	@Override
	public int getCount() 
	{
		return super.getCount();
	}
	
	@Override
	public NetItemInfo getItem(int position)
	{
		return super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    HolerView holer = null;
		if (convertView == null) 
		{
			holer = new HolerView();
			convertView = LayoutInflater.from(ContextUtil.getContext()).inflate(R.layout.net_item_view, null);

			holer.mName = (TextView) convertView.findViewById(R.id.name_txt);
			holer.mMac = (TextView) convertView.findViewById(R.id.mac_txt);
			holer.mState = (TextView) convertView.findViewById(R.id.conn_state_txt);
			holer.mIcon = (ImageView) convertView.findViewById(R.id.signal_state_img);

			holer.mLayout = (RelativeLayout) convertView.findViewById(R.id.pwd_layout);
			holer.mPwdEdit = (EditText) convertView.findViewById(R.id.pwd_edit);
			holer.mConnBtn = (ImageButton) convertView.findViewById(R.id.conn_wifi_btn);

			holer.mConnBtn.setOnClickListener(mListener);
			// Each row's watcher writes to the one adapter-wide pwd field, so getPwd returns the
			// text last typed in whichever row was edited.
			holer.mPwdEdit.addTextChangedListener(new TextWatcher()
			{
				public void onTextChanged(CharSequence text, int start, int before, int count)
				{
					pwd = text.toString();
				}
				
				public void beforeTextChanged(CharSequence text, int start, int count, int after)
				{
				}
				
				public void afterTextChanged(Editable editable)
				{
				}
			});
			convertView.setTag(holer);
		}
		else 
		{
		    holer = (HolerView) convertView.getTag();
		}
		
		if(mData == null || mData.size() <= 0)
		{
			return convertView;
		}

		// Visibility is set before the state checks below, which may clear nShowPwdInput, so a box
		// cleared there disappears only on the next bind.
		if(mData.get(position).nShowPwdInput == 1)
		{
			holer.mLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			holer.mLayout.setVisibility(View.GONE);
		}

		if(mData.get(position).nType == 0)
		{
			holer.mConnBtn.setTag(position);

			holer.mName.setText(mData.get(position).SSID);
			holer.mState.setText("");
			holer.mMac.setVisibility(View.GONE);

			// Appending an empty string turns a null SSID into the text "null", so the equals call
			// below cannot throw.
			String c_wifi_ssid = WifiMg.getOb().getConnectWifiSsid() + "";
			String tmp_ssid = mData.get(position).SSID;
			Log.i("NetList", "c ssid" + c_wifi_ssid + ",ssid = " + tmp_ssid);

			if(c_wifi_ssid.equals(tmp_ssid))
			{
				// A value of -1 marks an unknown state; it is filled once from WifiMg and kept in
				// the entry for later binds.
				if(mData.get(position).nConnState == -1)
				{
					mData.get(position).nConnState = WifiMg.getOb().getConnectWifiState();
				}

				if(mData.get(position).nConnState == 0)
				{
					holer.mState.setText(ContextUtil.getContext().getString(R.string.connectioning));
				}
				else if(mData.get(position).nConnState == 1)
				{
					holer.mState.setText(ContextUtil.getContext().getString(R.string.connect));
					mData.get(position).nShowPwdInput = 0;
				}
				else if(mData.get(position).nConnState == 2)
				{
					holer.mState.setText(ContextUtil.getContext().getString(R.string.disconnect));
					mData.get(position).nShowPwdInput = 0;
				}
			}

			// This check applies to any SSID, so an entry marked 2 while in state 0 shows the
			// connecting text even when it is not the connected network.
			if(mData.get(position).nShowPwdInput == 2 && mData.get(position).nConnState == 0)
			{
				holer.mState.setText(ContextUtil.getContext().getString(R.string.connectioning));
			}

			// Thresholds are checked from strongest down: -45 picks wifi_ba, -60 picks wifi_bb,
			// and -70 or lower picks wifi_bc.
			int nLevel = mData.get(position).nLevel;
			if(nLevel > -50)
			{
				holer.mIcon.setImageResource(R.drawable.wifi_ba);
			}
			else if(nLevel > -70)
			{
				holer.mIcon.setImageResource(R.drawable.wifi_bb);
			}
			else
			{
				holer.mIcon.setImageResource(R.drawable.wifi_bc);
			}

			holer.mIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			holer.mConnBtn.setTag(position);
			holer.mName.setText(mData.get(position).sName);

			holer.mMac.setVisibility(View.VISIBLE);
			holer.mMac.setText(mData.get(position).sMac);

			Context ctx = ContextUtil.getContext();
			String txt = ctx.getString(R.string.paired);
			// Only state 2 gives the connect text here, whereas for Wi-Fi rows state 2 shows the
			// disconnect text.
			if(mData.get(position).nConnState == 2)
			{
				txt = ctx.getString(R.string.connect);
			}

			mData.get(position).sConnHint = txt;

			holer.mState.setText(mData.get(position).sConnHint);

			int nLevel = mData.get(position).nLevel;
			// In this branch nLevel acts as a flag: 0 hides the icon while keeping its space, 1
			// shows it, and other values leave the icon unchanged.
			if(nLevel == 0)
			{
				holer.mIcon.setImageResource(R.drawable.conn_ok);
				holer.mIcon.setVisibility(View.INVISIBLE);
			}
			else if(nLevel == 1)
			{
				holer.mIcon.setImageResource(R.drawable.conn_ok);
				holer.mIcon.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * Shared by all rows; it starts empty and is overwritten on every keystroke in any password
	 * box.
	 */
	private String pwd = "";
	
	public String getPwd() 
	{
		return pwd;
	}

	public class HolerView
	{
	    TextView mName = null;
	    TextView mMac = null;
	    TextView mState = null;
	    ImageView mIcon = null;
	    RelativeLayout mLayout = null;
	    EditText mPwdEdit = null;
	    ImageButton mConnBtn = null;
	}
}
