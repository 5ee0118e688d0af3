/*
 * Shows delete and share actions for a marker and reports the tapped one to the caller through
 * IEditListener.onEdit, with 0 for delete and 1 for share. initView builds the view and sets the
 * labels once, at construction. showDialog stores the listener, sizes the window and shows it.
 * Every button, including close, dismisses the dialog afterwards, and close reports nothing.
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
import android.widget.ImageButton;

import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

public class MarkerEditDialog extends Dialog {
	private Window window;
	private Button mDeleteBtn;
	private Button mShareBtn;
	private ImageButton mCancelImgBtn;
	private IEditListener iEditListener;

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// iEditListener is set only by showDialog, so these taps rely on showDialog having run
			// first.
			if (view.equals(mDeleteBtn))
				iEditListener.onEdit(0);
			else if (view.equals(mShareBtn))
				iEditListener.onEdit(1);
			MarkerEditDialog.this.dismiss();
		}
	};

	public MarkerEditDialog(Context context) {
		super(context, R.style.dialog_style);
		initView();
	}

	public void initView() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.marker_edit_dialog, null);
		mDeleteBtn = (Button) view.findViewById(R.id.delete_btn);
		mShareBtn = (Button) view.findViewById(R.id.share_btn);
		mCancelImgBtn = (ImageButton) view.findViewById(R.id.close_btn);
		mDeleteBtn.setText(LanguageMg.getOb().getString(R.string.delete));
		mShareBtn.setText(LanguageMg.getOb().getString(R.string.map_share));
		mDeleteBtn.setOnClickListener(listener);
		mShareBtn.setOnClickListener(listener);
		mCancelImgBtn.setOnClickListener(listener);
		super.setContentView(view);
	}

	public void showDialog(IEditListener listener) {
		iEditListener = listener;
		int nHeigth = ContextUtil.getHeight();
		int nWidth = ContextUtil.getWidth();
		// In landscape the sides are swapped, so width comes from the shorter side and height from
		// the longer. On a 1920x1080 screen the width is 1080*0.8=864 and the height
		// 1920*0.36=691.
		if (nWidth > nHeigth) {
			nWidth = ContextUtil.getHeight();
			nHeigth = ContextUtil.getWidth();
		}

		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		wl.width = (int) (nWidth * 0.8);
		wl.height = (int) (nHeigth * 0.36);
		window.setAttributes(wl);
		show();
	}

	public interface IEditListener {
		public void onEdit(int nType);
	}
}
