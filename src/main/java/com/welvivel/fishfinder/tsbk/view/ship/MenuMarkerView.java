/*
 * Shows stored map markers in a searchable list with delete, go-to and share actions on each row.
 * loadView reads the marker count and fills mList from the DB, starting at offset nTop (never
 * changed here, so 0) and loading up to 500 rows. The adapter shares mList, so every refresh
 * clears and refills the list and then calls notifyDataSetChanged. Tapping a row sets nClickIndex,
 * which the row buttons' handler (given to the adapter) uses to pick the marker. Other screens
 * learn of deletes, go-to requests and closing through UINotice messages.
 */
package com.welvivel.fishfinder.tsbk.view.ship;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.adapter.MarkerListAdapter;
import com.welvivel.fishfinder.tsbk.db.DB;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.tools.WXShareTools;
import com.welvivel.fishfinder.tsbk.view.sonar.IMenuView;

import java.util.ArrayList;

public class MenuMarkerView extends IMenuView {
	private View mView;
	private EditText mMarkerSearch;
	private Button mPreBtn;
	private Button mNextBtn;
	private TextView mNumText;
	private ListView mListView;
	private TextView mSearchHintText;
	
	private ArrayList<PLatLon> mList;
	private MarkerListAdapter mAdapter;
	
	
	private int nTop = 0;
	private int nCount = 0;
	private String sSearch = "";
	private int nClickIndex = -1;
	
	
	AdapterView.OnItemClickListener item = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Collapses whichever row is open. If that row is the tapped one it stays closed;
			// otherwise the tapped row opens. For example, with row 2 open, tapping row 2 closes
			// everything, while tapping row 4 closes 2 and opens 4.
			int nStatus = 1;
			for (int i=0; i < mList.size(); i++) {
				if (mList.get(i).nShowBtn == 1) {
					mList.get(i).nShowBtn = 0;
					if (nClickIndex == position) {
						// 收起而已
						nStatus = 0;
					}
				}
			}
			
			if (nStatus == 1) {
				mList.get(position).nShowBtn = 1;
			}
			
			// Recorded even when the row collapses, so a later row action still refers to this
			// position.
			nClickIndex = position;
			mAdapter.notifyDataSetChanged();
		}
	};
	
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (s == null) {
				return;
			}
			// Skips the reload when the text is the same as the last search.
			if (sSearch.equals(s.toString())) {
				return;
			}
			
			sSearch = s.toString();
			
			mList.clear();
			// A search reloads at most 500 markers, as the initial load and a reload after delete do.
			ArrayList<PLatLon> markers = DB.getInstance().selectMarker(nTop, 500, sSearch);
			for (int i=0; i < markers.size(); i++) {
				mList.add(markers.get(i));
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	};
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.equals(mPreBtn)) {
				
			}
			else if(v.equals(mNextBtn)) {
				
			}
			else {
				// Row buttons are told apart by their tag string.
				String sFlag = v.getTag().toString();
				if (sFlag.equals("delete")) {
					// 删除
					// 删除数据库的记录
					DB.getInstance().deleteMarker(mList.get(nClickIndex).nKeyId);
					
					nClickIndex = -1;
					
					// 干净刷新显示
					mList.clear();
					// The list is refilled from the DB rather than by removing one entry, so
					// positions match the current DB state. nClickIndex is reset because the old
					// position may no longer be valid.
					ArrayList<PLatLon> markers = DB.getInstance().selectMarker(nTop, 500, sSearch);
					for (int i=0; i < markers.size(); i++) {
						mList.add(markers.get(i));
					}
					mAdapter.notifyDataSetChanged();
					nCount = DB.getInstance().getMarkerCount();
					// The counter reads nTop/nCount, for example "0/12" after deleting one of 13
					// markers.
					mNumText.setText(nTop+"/"+nCount);
					
					// update map
					UINotice.getOb().sendNotice("map_update_point_data", 0);
				}
				else if(sFlag.equals("goto")) {
					// 隐藏弹窗
					UINotice.getOb().sendNotice("ship_marker_goto_close_view", 0);
					
					// notify the map to go to the selected marker
					UINotice.getOb().sendNotice("ship_marker_goto", mList.get(nClickIndex));
				}
				else if(sFlag.equals("share")) {
					if (nClickIndex == -1) {
						return;
					}
					// 隐藏弹窗
					UINotice.getOb().sendNotice("ship_marker_goto_close_view", 0);
					
					PLatLon marker = mList.get(nClickIndex);
					WXShareTools.getOb()
							.wxShare(marker);
				}

			}
		}
	};
	
	@Override
	public void loadView(Context context,ScrollView scroll,LinearLayout layout,int width,int height) {
		
		mView = LayoutInflater.from(context).inflate(R.layout.ship_menu_marker, null);
		layout.removeAllViews();
		// Added with no explicit size, unlike the general page.
		layout.addView(mView);
		
		mMarkerSearch = mView.findViewById(R.id.marker_search_edt);
		mPreBtn = mView.findViewById(R.id.pre_btn);
		mNextBtn = mView.findViewById(R.id.next_btn);
		mNumText = mView.findViewById(R.id.num_text);
		mListView = mView.findViewById(R.id.marker_list);

		mSearchHintText = mView.findViewById(R.id.seach_text);
		mSearchHintText.setText(LanguageMg.getOb().getString(R.string.search));
		
		mPreBtn.setOnClickListener(listener);
		mNextBtn.setOnClickListener(listener);
		mMarkerSearch.addTextChangedListener(textWatcher);
		
		// The count is read on load and again after a delete; a search does not change it.
		nCount = DB.getInstance().getMarkerCount();
		mNumText.setText(nTop+"/"+nCount);
		
		// The adapter is given this same list object, so later refills only need
		// notifyDataSetChanged.
		mList = new ArrayList<PLatLon>();
		
		mAdapter = new MarkerListAdapter(ContextUtil.getContext(), mList, listener);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(item);
		
		// When the count is 0 the list stays empty and no query is run.
		if (nCount > 0) {
			ArrayList<PLatLon> markers = DB.getInstance().selectMarker(nTop, 500, sSearch);
			for (int i=0; i < markers.size(); i++) {
				mList.add(markers.get(i));
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void unLoad() {
		
	}
}
