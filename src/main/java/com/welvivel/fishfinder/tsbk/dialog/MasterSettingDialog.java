/*
 * Lets the user set the device up as master or slave and enter or change the master password, with
 * nViewType choosing the screen: 0 is the master/slave choice, 1 is password entry and 2 is
 * password change. The constructor's type decides the labels and rows that initView shows. The
 * master button moves screen 0 to 1, and the slave button moves screen 1 back to 0. Passwords go
 * to FishService.setMasterPwd, and the answer is handled when a set_master notice reaches iNotice.
 * On success the password is saved, and the dialog either closes (screen 2) or opens MainActivity
 * through showMainView.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.SharePreference;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.ui.MainActivity;
import com.welvivel.fishfinder.tsbk.ui.ProductActivity;

public class MasterSettingDialog extends Dialog {
	private Window window;
	private Button mMasterBtn;
	private Button mSlaveBtn;
	private ImageButton mCancelBtn;
	private RelativeLayout mPasswdLayout;
	private EditText mPwdEdit;
	private RelativeLayout mOldPasswdLayout;
	private EditText mOldPwdEdit;
	private TextView mPwText;
	private TextView mPwOldText;
	/**
	 * Screen mode: 0 is the chooser, 1 is password entry and 2 is password change.
	 */
	private int nViewType = 0;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.equals(mMasterBtn)) {
				// The first master tap only switches to screen 1, filling in the stored password
				// when one is saved. The second tap submits it.
				if (nViewType == 0) {
					nViewType = 1;
					String passwd = SharePreference.getOb()
							.getStringConfig("password_key", "");
					if (!passwd.equals("")) {
						mPwdEdit.setText(passwd);
					}
					mPasswdLayout.setVisibility(View.VISIBLE);
					Resources resources = LanguageMg.getOb().getResources();
					mPwText.setText(resources.getString(R.string.pwd));
					mMasterBtn.setText(resources.getString(R.string.ok));
					mSlaveBtn.setText(resources.getString(R.string.back));
				} else if (nViewType == 1) {
					Resources resources = LanguageMg.getOb().getResources();
					String sPwd = mPwdEdit.getText().toString();
					sPwd = sPwd.trim();
					// The length test alone rejects empty input. Any text that is not exactly 8
					// characters after trimming is cleared, and the hint shows the error instead
					// of sending.
					if (sPwd == null || sPwd.equals("") || sPwd.length() != 8) {
						mPwdEdit.setText("");
						mPwdEdit.setHint(resources
								.getString(R.string.pwd_error));
						return;
					}
					// On screen 1 the same text is passed as both arguments to setMasterPwd.
					FishService.getOb().setMasterPwd(sPwd, sPwd);
				} else if (nViewType == 2) {
					Resources resources = LanguageMg.getOb().getResources();
					String sPwd = mPwdEdit.getText().toString();
					sPwd = sPwd.trim();
					String sPwdOld = mOldPwdEdit.getText().toString();
					sPwdOld = sPwdOld.trim();
					if (sPwd == null || sPwd.equals("") || sPwd.length() != 8) {
						mPwdEdit.setText("");
						mPwdEdit.setHint(resources
								.getString(R.string.pwd_error_len));
						return;
					}
					if (sPwdOld == null || sPwdOld.equals("")
							|| sPwdOld.length() != 8) {
						mOldPwdEdit.setText("");
						mOldPwdEdit.setHint(resources
								.getString(R.string.pwd_error_len));
						return;
					}
					// Both fields must hold the same 8 characters. A mismatch clears only the
					// old-password field.
					if (!sPwd.equals(sPwdOld)) {
						mOldPwdEdit.setText("");
						mOldPwdEdit
								.setHint(resources.getString(R.string.pwd_error));
						return;
					}
					// The saved password, or 12345678 when none is saved, goes as the first
					// argument, with the new one as the second.
					String passwd = SharePreference.getOb().getStringConfig(
							"password_key", "12345678");
					FishService.getOb().setMasterPwd(passwd, sPwd);
				}
			} else if (view.equals(mSlaveBtn)) {
				// On screen 0, slave goes straight to MainActivity with no password. On screen 2
				// it acts as cancel. On screen 1 it returns to the chooser and hides the password
				// row.
				if (nViewType == 0) {
					showMainView();
				} else if (nViewType == 2) {
					closeDialog();
				} else {
					Resources resources = LanguageMg.getOb().getResources();
					nViewType = 0;
					mMasterBtn.setText(resources.getString(R.string.master));
					mSlaveBtn.setText(resources.getString(R.string.slave));
					mPasswdLayout.setVisibility(View.GONE);
				}
			} else if (view.equals(mCancelBtn)) {
				// Closing from screens 0 and 1 also calls FishService.exit. From screen 2 it only
				// closes the dialog.
				if (nViewType == 0 || nViewType == 1) {
					FishService.getOb().exit();
				}
				closeDialog();
			}
		}
	};
	UINotice.IUINotice iNotice = new UINotice.IUINotice() {
		@Override
		public void onNotice(String sType, int nValue) {
			// 0 means the device accepted the password. The entered text is saved as the new
			// stored password before moving on.
			if (nValue == 0) {
				ConfigInfo.isMasterDevice = 1;
				String sPwd = mPwdEdit.getText().toString();
				sPwd = sPwd.trim();
				SharePreference.getOb().setStringConfig("password_key", sPwd);
				if (nViewType == 2) {
					String sHint = LanguageMg.getOb().getResources()
							.getString(R.string.set_up_the_success);
					Toast.makeText(getContext(), sHint, Toast.LENGTH_SHORT)
							.show();
					closeDialog();
				} else {
					showMainView();
				}
			} else {
				// Any nonzero result clears the entry and keeps the dialog open for another try.
				mPwdEdit.setText("");
				mPwdEdit.setHint(LanguageMg.getOb().getResources()
						.getString(R.string.pwd_error));
			}
		}

		@Override
		public void onNotice(String type, Object value) {

		}

		@Override
		public void onNotice(String type, long nArg1, double nArg2, String sValue) {

		}
	};

	public MasterSettingDialog(Context context, int nType) {
		super(context, R.style.dialog_style);
		this.nViewType = nType;
		initView();
	}

	private void initView() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.master_config, null);
		TextView mTitleName = (TextView) mView
				.findViewById(R.id.title_name_text);
		mMasterBtn = (Button) mView.findViewById(R.id.master_btn);
		mSlaveBtn = (Button) mView.findViewById(R.id.slave_btn);
		mCancelBtn = (ImageButton) mView.findViewById(R.id.close_btn);
		mPasswdLayout = (RelativeLayout) mView.findViewById(R.id.pwd_layout);
		mPwdEdit = (EditText) mView.findViewById(R.id.pwd_edit);
		mPasswdLayout.setVisibility(View.GONE);

		mOldPwdEdit = (EditText) mView.findViewById(R.id.old_pwd_edit);
		mOldPasswdLayout = (RelativeLayout) mView
				.findViewById(R.id.old_pwd_layout);
		mOldPasswdLayout.setVisibility(View.GONE);
		mPwText = (TextView) mView.findViewById(R.id.pwd_hint);
		mPwOldText = (TextView) mView.findViewById(R.id.old_pwd_hint);

		Resources resources = LanguageMg.getOb().getResources();
		// Labels and visible rows are set to match the starting screen. Screen 2 shows both
		// password rows.
		if (nViewType == 0) {
			mMasterBtn.setText(resources.getString(R.string.master));
			mSlaveBtn.setText(resources.getString(R.string.slave));
		} else if (nViewType == 1) {
			mPasswdLayout.setVisibility(View.VISIBLE);
			mPwText.setText(resources.getString(R.string.pwd));
			mMasterBtn.setText(resources.getString(R.string.ok));
			mSlaveBtn.setText(resources.getString(R.string.back));
		} else if (nViewType == 2) {
			mOldPasswdLayout.setVisibility(View.VISIBLE);
			mMasterBtn.setText(resources.getString(R.string.ok));
			mSlaveBtn.setText(resources.getString(R.string.cancel));
			mPwText.setText(resources.getString(R.string.pwd));
			mPwOldText.setText(resources.getString(R.string.old_pwd));

			mOldPwdEdit
					.setHint(resources.getString(R.string.pwd_default));
			mPwdEdit.setHint(resources.getString(R.string.pwd_default));
			mPasswdLayout.setVisibility(View.VISIBLE);
		}
		mTitleName.setText(resources.getString(R.string.setting));
		mMasterBtn.setOnClickListener(listener);
		mSlaveBtn.setOnClickListener(listener);
		mCancelBtn.setOnClickListener(listener);
		// Registered at construction and removed only in closeDialog; back skips the removal.
		UINotice.getOb().onRegister("set_master", iNotice);
		super.setContentView(mView);
	}

	/**
	 * Closes the dialog, which also drops the set_master registration, then calls
	 * ProductActivity.unRegister and starts MainActivity from the dialog's context.
	 */
	public void showMainView() {
		closeDialog();
		ProductActivity.unRegister();
		Intent intent = new Intent();
		intent.setClass(getContext(), MainActivity.class);
		getContext().startActivity(intent);
	}

	public void showDialog() {
		// Swapping the sides in landscape makes the width come from the shorter side. On 1080x1920
		// the width is 928. The height is 691 on screen 2, or 499 with a y offset of 153 on the
		// other screens.
		int nHeigth = ContextUtil.getHeight();
		int nWidth = ContextUtil.getWidth();
		if (nWidth > nHeigth) {
			nWidth = ContextUtil.getHeight();
			nHeigth = ContextUtil.getWidth();
		}
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		if (nViewType == 2) {
			wl.width = (int) (nWidth * 0.86);
			wl.height = (int) (nHeigth * 0.36);
		} else {
			wl.width = (int) (nWidth * 0.86);
			wl.height = (int) (nHeigth * 0.26);
			wl.y = (int) (nHeigth * 0.08);
		}
		window.setAttributes(wl);
		show();
	}

	/**
	 * Every exit path in the listeners goes through here, so the set_master registration made in
	 * initView is removed.
	 */
	public void closeDialog() {
		dismiss();
		UINotice.getOb().unRegister("set_master");
	}
}
