/*
 * Binds saved map markers to rows that show a number, a name and a date, plus delete, go-to and
 * share buttons. Each row is inflated once and its views are cached in a holder in the view tag.
 * All three buttons share the listener given to the constructor and carry the tags "delete",
 * "goto" and "share" so that listener can tell them apart. Each bind refreshes the texts and
 * button labels, then shows or hides the buttons from the marker's nShowBtn value.
 */
package com.welvivel.fishfinder.tsbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

import java.util.ArrayList;

public class MarkerListAdapter extends ArrayAdapter<PLatLon>
{
	private ArrayList<PLatLon> 		mData 			= null;
	private View.OnClickListener	mListener 		= null;

	public MarkerListAdapter(Context context, ArrayList<PLatLon> data, View.OnClickListener listener) 
	{
		super(context, R.layout.ship_marker_item, data);
		this.mData = data;
		this.mListener = listener;
	}
	
	@Override
	public int getCount() 
	{
		return super.getCount();
	}
	
	@Override
	public PLatLon getItem(int position) 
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
			convertView = LayoutInflater.from(ContextUtil.getContext()).inflate(R.layout.ship_marker_item, null);

			holer.mNumText = (TextView) convertView.findViewById(R.id.num_text);
			holer.mNameText = (TextView) convertView.findViewById(R.id.name_txt);
			holer.mDateText = (TextView) convertView.findViewById(R.id.date_txt);
			holer.mDeleteBtn = (TextView) convertView.findViewById(R.id.delete_btn);
			holer.mGoToBtn = (TextView) convertView.findViewById(R.id.go_btn);
			holer.mShareBtn = (TextView) convertView.findViewById(R.id.share_btn);

			// These tags carry only the action name; no row position is stored on the buttons.
			holer.mDeleteBtn.setOnClickListener(mListener);
			holer.mDeleteBtn.setTag("delete");

			holer.mGoToBtn.setOnClickListener(mListener);
			holer.mGoToBtn.setTag("goto");

			holer.mShareBtn.setOnClickListener(mListener);
			holer.mShareBtn.setTag("share");
			
			convertView.setTag(holer);
		}
		else 
		{
		    holer = (HolerView) convertView.getTag();
		}
		
		// An empty list returns the row without binding it.
		if(mData == null || mData.size() <= 0)
		{
			return convertView;
		}

		// Prefixing an empty string turns the int into text; passing the int itself to setText
		// would be read as a string resource id.
		holer.mNumText.setText("" + mData.get(position).nNum);
		holer.mNameText.setText(mData.get(position).sName);
		holer.mDateText.setText(mData.get(position).sDateTime);

		// Labels are read from LanguageMg on every bind rather than once at inflation.
		holer.mDeleteBtn.setText(LanguageMg.getOb().getString(R.string.delete));
		holer.mGoToBtn.setText(LanguageMg.getOb().getString(R.string.map_share_show));
		holer.mShareBtn.setText(LanguageMg.getOb().getString(R.string.map_share));

		// Only the value 1 shows the buttons; any other value hides all three together.
		if(mData.get(position).nShowBtn == 1)
		{
			holer.mDeleteBtn.setVisibility(View.VISIBLE);
			holer.mGoToBtn.setVisibility(View.VISIBLE);
			holer.mShareBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			holer.mDeleteBtn.setVisibility(View.GONE);
			holer.mGoToBtn.setVisibility(View.GONE);
			holer.mShareBtn.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class HolerView
	{
		TextView mNumText = null;
		TextView mNameText = null;
		TextView mDateText = null;
		TextView mDeleteBtn = null;
		TextView mGoToBtn = null;
		TextView mShareBtn = null;
	}
}
