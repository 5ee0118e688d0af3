/*
 * Lets the user choose the map source with two check boxes that act as a radio pair, and writes
 * the choice into the shared ConfigInfo.eMapType on OK. initView reads the stored choice from
 * SharePreference, puts it in ConfigInfo.eMapType and checks the matching box. Checking a box runs
 * the change listener, which keeps the pending choice in eMapType. Any click on the OK button
 * dismisses the dialog, and a notice is sent only when the choice has changed.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.enums.EMapType;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;

public class MapSourceDialog extends Dialog {
	private Button mOKBtn;
	private Window window;
	private CheckBox mBaiduCb;
	private CheckBox mGoogleCb;
	private View mLineView;
	private EMapType eMapType;
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a box being checked has an effect. Unchecking the current box leaves eMapType
			// as it was, so OK then keeps the old source.
			if (isChecked) {
				if (buttonView.equals(mBaiduCb)) {
					eMapType = EMapType.baidu;
					// Clearing the other box runs this listener again with isChecked false, which
					// the guard above ignores.
					mGoogleCb.setChecked(false);
				} else if (buttonView.equals(mGoogleCb)) {
					eMapType = EMapType.google;
					mBaiduCb.setChecked(false);
				}
			}
		}
	};
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.equals(mOKBtn)) {
				// The notice goes out only when the pick differs from the current ConfigInfo
				// value. For example, stored 0 (Baidu), then tapping Google and OK sets google and
				// sends map_source_save_hint.
				if (eMapType != ConfigInfo.eMapType) {
					ConfigInfo.eMapType = eMapType;
					UINotice.getOb().sendNotice("map_source_save_hint", 1);
				}
			}
			MapSourceDialog.this.dismiss();
		}
	};

	public MapSourceDialog(Context context) {
		super(context, R.style.dialog_style_bg);
		initView();
	}

	private void initView() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.map_source_dialog, null);

		mOKBtn = (Button) mView.findViewById(R.id.btn_ok);
		mBaiduCb = (CheckBox) mView.findViewById(R.id.baidu_map_cb);
		mGoogleCb = (CheckBox) mView.findViewById(R.id.google_map_cb);
		
		mOKBtn.setText(LanguageMg.getOb().getString(R.string.ok));

		mOKBtn.setOnClickListener(listener);

		mBaiduCb.setOnCheckedChangeListener(checkedChangeListener);
		mGoogleCb.setOnCheckedChangeListener(checkedChangeListener);

		// 0 selects the Baidu map, anything else Google
		int nMap = SharePreference.getOb().getIntConfig("map_source_key", 0);
		// eMapType starts from the previous ConfigInfo value. The setChecked calls below can
		// overwrite it through the listener, which runs when a box's checked state actually
		// changes.
		eMapType = ConfigInfo.eMapType;
		if (nMap == 0) {
			ConfigInfo.eMapType = EMapType.baidu;
			mBaiduCb.setChecked(true);
			mGoogleCb.setChecked(false);
		} else {
			ConfigInfo.eMapType = EMapType.google;
			mBaiduCb.setChecked(false);
			mGoogleCb.setChecked(true);
		}

		super.setContentView(mView);
	}

	public void setOkText(String text) {
		mOKBtn.setText(text);
	}

	public void showDialog(int width, int height) {
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wl.width = width;
		wl.height = height;
		window.setAttributes(wl);
		show();
	}

	public void closeDialog() {
		dismiss();
	}
}
