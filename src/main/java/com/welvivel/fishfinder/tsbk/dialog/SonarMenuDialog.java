/*
 * Shows the sonar menu as a dialog with three tabs (sonar, settings and advanced) whose views
 * share one content layout inside a scroll view. nViewType records which tab is loaded. A tab
 * click does nothing for the current tab; otherwise it loads that tab's view and highlights it
 * through updateView. The sonar view reports value changes to the ISettingListener given to
 * showDialog, while the other two report through iChange, which refreshes the tab strip or closes
 * the menu. Closing notifies the listener, if one is set, and sets SonarLayout's click counter
 * before dismissing.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.view.sonar.MenuAdvancedView;
import com.welvivel.fishfinder.tsbk.view.sonar.MenuSettingView;
import com.welvivel.fishfinder.tsbk.view.sonar.MenuSonarView;
import com.welvivel.fishfinder.tsbk.view.sonar.SonarLayout;

/**
 *  Sonar menu setting view
 */
public class SonarMenuDialog extends Dialog {
    private Window window;
    private int nWidth;
    private int nHeigth;

    private ImageButton mCloseBtn;
    private TextView mSonarTag;
    private TextView mSettingTag;
    private RelativeLayout mAdvTag;
    private TextView mAdvText;
    private LinearLayout mLayout;
    private View mView;
    private ScrollView mRootLayout;

    private Resources resources;
    /**
     * Tab currently loaded: 1 sonar, 2 settings, 3 advanced. It starts at 1 because initView loads
     * the sonar view.
     */
    private int nViewType;

    private MenuSonarView mSonarView;
    private MenuSettingView mSettingView;
    private MenuAdvancedView mAdvancedView;

    /**
     * Null until showDialog supplies it; it is passed to the sonar view and told when the menu
     * closes.
     */
    private SonarLayout.ISettingListener mListener;

    public SonarMenuDialog(Context context) {
        super(context, R.style.dialog_style);

        initView();
    }

    /**
     * init view
     */
    private void initView() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.sonar_menu_view, null);
        mSonarTag = (TextView) mView.findViewById(R.id.sonar_tag);
        mSettingTag = (TextView) mView.findViewById(R.id.setting_tag);
        mAdvTag = (RelativeLayout) mView.findViewById(R.id.advanced_tag);
        mAdvText = (TextView) mView.findViewById(R.id.advanced_txt);
        mCloseBtn = (ImageButton) mView.findViewById(R.id.close_btn);
        mLayout = (LinearLayout) mView.findViewById(R.id.view_layout);
        mRootLayout = (ScrollView) mView.findViewById(R.id.menu_layout);

        mSonarTag.setOnClickListener(listener);
        mSettingTag.setOnClickListener(listener);
        mAdvTag.setOnClickListener(listener);
        mCloseBtn.setOnClickListener(listener);

        mSonarTag.setText(LanguageMg.getOb().getString(R.string.menu_item_sonar));
        mSettingTag.setText(LanguageMg.getOb().getString(R.string.menu_item_setup));
        mAdvText.setText(LanguageMg.getOb().getString(R.string.menu_item_advanced));

        // Portrait takes nine tenths of the width and three quarters of the height, landscape
        // 11/15 and 4/5: 1080 by 1920 gives 972 by 1440, and 1920 by 1080 gives 1408 by 864.
        int nWidth1 = ContextUtil.getWidth();
        int nHeight1 = ContextUtil.getHeight();

        if (nWidth1 < nHeight1) {
            nWidth = ContextUtil.getWidth() - ContextUtil.getWidth() / 10;
            nHeigth = ContextUtil.getHeight() * 3 / 4;
        } else {
            nWidth = ContextUtil.getWidth() * 11 / 15;
            nHeigth = ContextUtil.getHeight() * 4 / 5;
        }

        mSonarView = new MenuSonarView();
        // The sonar view is built here and always exists; the other two views are created on first
        // use.
        mSonarView.loadView(getContext(), mRootLayout, mLayout, nWidth, nHeigth);
        // mListener is still null during construction, so showDialog sets the listener on this
        // view again.
        mSonarView.setISettingListener(mListener);
        nViewType = 1;

        setContentView(mView);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(mCloseBtn)) {
                closeDialog();
            } else if (view.equals(mSonarTag)) {
                // Clicking the tab already shown returns early, so its view is not reloaded.
                if (nViewType == 1) {
                    return;
                }
                nViewType = 1;
                mSonarView.loadView(getContext(), mRootLayout, mLayout, nWidth, nHeigth);
                mSonarView.setISettingListener(mListener);
                updateView(1);
            } else if (view.equals(mSettingTag)) {
                if (nViewType == 2) {
                    return;
                }
                nViewType = 2;
                if (mSettingView == null) {
                    mSettingView = new MenuSettingView();
                }
                mSettingView.loadView(getContext(), mRootLayout, mLayout, nWidth, nHeigth);
                // The settings and advanced views report through iChange, not through mListener.
                mSettingView.setDataChange(iChange);
                updateView(2);
            } else if (view.equals(mAdvTag)) {
                if (nViewType == 3) {
                    return;
                }
                nViewType = 3;
                if (mAdvancedView == null) {
                    mAdvancedView = new MenuAdvancedView();
                }
                mAdvancedView.loadView(getContext(), mRootLayout, mLayout, nWidth, nHeigth);
                mAdvancedView.setDataChange(iChange);
                updateView(3);
            }
        }
    };

    /**
     * Callback handed to the settings and advanced views. onChange redraws the tab strip for the
     * current tab, and onClose closes the whole menu, including the listener notice.
     */
    IDataChange iChange = new IDataChange() {
        @Override
        public void onChange() {
            updateView(nViewType);
        }

        @Override
        public void onClose() {
            closeDialog();
        }
    };

    /**
     * update view
     *
     * @param nTag : view tag
     */
    private void updateView(int nTag) {
        resources = LanguageMg.getOb().getResources();

        mSonarTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
        mSonarTag.setTextColor(Color.BLACK);
        mSonarTag.setText(resources.getString(R.string.menu_item_sonar));

        mSettingTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
        mSettingTag.setTextColor(Color.BLACK);
        mSettingTag.setText(resources.getString(R.string.menu_item_setup));

        mAdvTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
        mAdvText.setTextColor(Color.BLACK);
        mAdvText.setText(resources.getString(R.string.menu_item_advanced));

        // Any tag other than 1, 2 or 3 leaves every tab plain.
        if (nTag == 1) {
            mSonarTag.setBackgroundResource(R.drawable.sonar_setting_btn);
            mSonarTag.setTextColor(Color.argb(0xff, 0x0d, 0xad, 0xde));
        } else if (nTag == 2) {
            mSettingTag.setBackgroundResource(R.drawable.sonar_setting_btn);
            mSettingTag.setTextColor(Color.argb(0xff, 0x0d, 0xad, 0xde));
        } else if (nTag == 3) {
            mAdvTag.setBackgroundResource(R.drawable.sonar_setting_btn);
            mAdvText.setTextColor(Color.argb(0xff, 0x0d, 0xad, 0xde));
        }
    }

    /**
     * show view and set listener
     *
     * @param listener : setting value change listener
     */
    public void showDialog(SonarLayout.ISettingListener listener) {
        // Stored so closeDialog can notify it; it is set on the sonar view here because initView
        // ran before any listener existed.
        mListener = listener;
        if (mSonarView != null) {
            mSonarView.setISettingListener(mListener);
        }

        window = getWindow();

        // Sizes the window to the values from initView and centers it.
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        attributes.width = nWidth;
        attributes.height = nHeigth;
        window.setAttributes(attributes);

        show();
    }

    /**
     * close menu view
     */
    public void closeDialog() {
        // Tells the listener, with an empty string, that the menu is closing, whether the close
        // came from the close button or from a view's onClose.
        if (mListener != null) {
            mListener.onChange("");
        }
        // Writes 10 into the static counter shared with SonarLayout on each close, before the
        // dialog is dismissed.
        SonarLayout.nClickCount = 10;
        dismiss();
    }

    /**
     * Implemented here by iChange and set on the settings and advanced views: onChange asks the
     * menu to refresh its tab strip, and onClose asks it to close.
     */
    public interface IDataChange {
        void onChange();
        void onClose();
    }
}
