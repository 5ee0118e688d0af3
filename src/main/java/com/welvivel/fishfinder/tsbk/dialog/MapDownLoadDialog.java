package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welvivel.fishfinder.info.MapDownInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.adapter.MapDownLoadAdapter;
import com.welvivel.fishfinder.tsbk.enums.EMapDownLoad;
import com.welvivel.fishfinder.tsbk.map.MapManager;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.HandlerMg;

import java.util.ArrayList;

/**
 * Dialog listing offline maps; tapping a row toggles its selection, and download progress from
 * MapManager is written into the row of the map it reports on.
 */
public class MapDownLoadDialog extends Dialog {
	private Window window;
	private View mView;
	private int nWidth;
	private int nHeigth;
	private ArrayList<MapDownInfo> mList;
	private ListView mListView;
	private ImageButton mCloseBtn;
	private MapDownLoadAdapter mListAdapter;
	private int nClickIndex = 0;
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			MapDownInfo info = mList.get(position);
			// A second tap on a selected row only clears it; nClickIndex keeps pointing at that
			// row.
			if (info.bClick) {
				info.bClick = false;
			} else {
				info.bClick = true;
				nClickIndex = position;
			}
			mListAdapter.notifyDataSetChanged();
		}
	};
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.equals(mCloseBtn))
				MapDownLoadDialog.this.dismiss();
		}
	};
	private int nCount = 0;
	MapManager.OfflineMapListener mapListener = new MapManager.OfflineMapListener() {
		@Override
		public void onGetOfflineMapState(int nType, int nState) {
			// Progress goes to the row of the map the callback reports on (nState is its id).
			for (int i = 0; i < mList.size(); i++) {
				if (mList.get(i).nDownLoadId == nState)
					nClickIndex = i;
			}
			mList.get(nClickIndex).nProgress = MapManager.getOb().getState(nType,
					nState);
			mList.get(nClickIndex).sCityName = MapManager.getOb()
					.getDownloadName();
			// Each fresh progress report restarts the completion count, so a row is marked
			// downloaded only after reports stop.
			nCount = 0;
			// UI_MSG_MAP_PROGRESS goes through HandlerMg, so the list is touched and redrawn on the
			// UI thread.
			HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_MAP_PROGRESS, 200, iCall);
		}
	};
	HandlerMg.IMsgCall iCall = new HandlerMg.IMsgCall() {
		@Override
		public void onCall(int nValue) {
			if (nValue == HandlerMg.UI_MSG_MAP_PROGRESS) {
				// At 100 or more, UI_MSG_MAP_PROGRESS is re-posted every 400 ms; the sixth repeat in a
				// row marks the row downloaded, about two seconds after the last report.
				if (mList.get(nClickIndex).nProgress >= 100) {
					nCount++;
					if (nCount > 5) {
						mList.get(nClickIndex).bClick = false;
						mList.get(nClickIndex).eDownLoadState = EMapDownLoad.downloaded;
					} else
						HandlerMg.getOb().sendUIMessage(HandlerMg.UI_MSG_MAP_PROGRESS, 400, iCall);
				}
				mListAdapter.notifyDataSetChanged();
			} else if (nValue == HandlerMg.UI_MSG_MAP_DELETE) {
				// UI_MSG_MAP_DELETE reloads the rows into the same list object, because the adapter
				// holds that object and would not see a new one.
				ArrayList<MapDownInfo> lstData = MapManager.getOb()
						.getDownMapList();
				mList.clear();
				for (int i = 0; i < lstData.size(); i++) {
					mList.add(lstData.get(i));
				}
				mListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onCall(int nValue, Object objValue) {

		}
	};

	public MapDownLoadDialog(Context context) {
		super(context, R.style.dialog_style);
		initView();
	}

	private void initView() {
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.map_download_view, null);
		mCloseBtn = (ImageButton) mView.findViewById(R.id.close_btn);
		mListView = (ListView) mView.findViewById(R.id.list_view);
		mCloseBtn.setOnClickListener(listener);
		// Landscape: two thirds of the width; portrait: eleven twelfths. Both take three quarters
		// of the height, e.g. 1920x1080 gives 1280x810.
		if (ContextUtil.getWidth() > ContextUtil.getHeight()) {
			nWidth = ContextUtil.getWidth() * 2 / 3;
			nHeigth = ContextUtil.getHeight() * 3 / 4;
		} else {
			nWidth = ContextUtil.getWidth() * 11 / 12;
			nHeigth = ContextUtil.getHeight() * 3 / 4;
		}
		mList = MapManager.getOb().getDownMapList();
		mListAdapter = new MapDownLoadAdapter(getContext(), mList, iCall);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(itemListener);
		super.setContentView(mView);
	}

	public void showDialog() {
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wl.width = nWidth;
		wl.height = nHeigth;
		window.setAttributes(wl);
		// The listener is set on every show and removed on dismiss.
		MapManager.getOb().setOfflineMapListener(mapListener);
		show();
	}

	@Override
	public void dismiss() {
		MapManager.getOb().setOfflineMapListener(null);
		super.dismiss();
	}

	public void closeDialog() {
		dismiss();
	}
}
