/*
 * Shows a two-tab ship menu dialog whose content area switches between a settings view and a
 * fishing-marker view. initView sizes the dialog from the screen once and loads the settings view
 * into the shared layout. Tab clicks load the chosen view into that same layout and call
 * updateView to highlight its tab. showDialog applies the stored size and shows the dialog, and
 * closeDialog unloads the settings view before dismissing.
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
import android.widget.TextView;

import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.view.ship.MenuMarkerView;
import com.welvivel.fishfinder.tsbk.view.ship.MenuSettingView;

public class ShipSettingDialog extends Dialog {
    private Window window;
    /**
     * Dialog size computed once in initView from the screen; it is reused for the window and for
     * every view loaded into mLayout.
     */
    private int nWidth;
    private int nHeigth;

    private ImageButton mCancelBtn;
    private RelativeLayout mSettingTag;
    private TextView mSettingText;
    private LinearLayout mLayout;
    private View mView;
    private MenuSettingView mSettingView;
    private MenuMarkerView mMarkerView;
    private TextView mMarkerTag;

    private Resources resources;

    public ShipSettingDialog(Context context) {
        super(context, R.style.dialog_style);

        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.ship_menu_view, null);
        mCancelBtn = (ImageButton) mView.findViewById(R.id.close_btn);
        mSettingText = (TextView) mView.findViewById(R.id.setting_txt);
        mSettingTag = (RelativeLayout) mView.findViewById(R.id.setting_tag);
        mLayout = (LinearLayout) mView.findViewById(R.id.view_layout);
        mMarkerTag = (TextView) mView.findViewById(R.id.marker_tag);

        mSettingTag.setOnClickListener(listener);
        mMarkerTag.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);

        mSettingText.setText(LanguageMg.getOb().getString(R.string.menu_item_setup));
        mMarkerTag.setText(LanguageMg.getOb().getString(R.string.ship_fish_marker));

        // Landscape takes 11/15 of the width and 4/5 of the height, portrait 11/12 and 3/5: a 1920
        // by 1080 screen gives 1408 by 864, and a 1080 by 1920 screen gives 990 by 1152.
        int nWidth1 = ContextUtil.getWidth();
        int nHeight1 = ContextUtil.getHeight();

        if (nWidth1 > nHeight1) {
            nWidth = ContextUtil.getWidth() * 11 / 15;
            nHeigth = ContextUtil.getHeight() * 4 / 5;
        } else {
            nWidth = ContextUtil.getWidth() * 11 / 12;
            nHeigth = ContextUtil.getHeight() * 3 / 5;
        }

        mSettingView = new MenuSettingView();
        // The marker tab has not been laid out yet during construction, so its getHeight is 0 here
        // and the full height is passed; later tab clicks subtract the real tab height.
        mSettingView.loadView(getContext(), null, mLayout, nWidth, nHeigth - mMarkerTag.getHeight());
        // Highlights the settings tab to match the view just loaded.
        updateView(3);
        setContentView(mView);
    }

    /**
     * A click on the tab already shown loads its view again; each tab view is created once and
     * then reused.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(mCancelBtn)) {
                closeDialog();
            } else if (view.equals(mSettingTag)) {
                if (mSettingView == null) {
                    mSettingView = new MenuSettingView();
                }
                mSettingView.loadView(getContext(), null, mLayout, nWidth, nHeigth - mMarkerTag.getHeight());
                updateView(3);
            } else if (view.equals(mMarkerTag)) {
                if (mMarkerView == null) {
                    mMarkerView = new MenuMarkerView();
                }
                mMarkerView.loadView(getContext(), null, mLayout, nWidth, nHeigth - mMarkerTag.getHeight());
                updateView(1);
            }
        }
    };

    /**
     * Resets both tabs to the plain background, black text and labels from LanguageMg's current
     * resources, then highlights the given tab: 3 for settings, 1 for markers. Any other value
     * leaves both tabs plain.
     */
    private void updateView(int nTag) {
        resources = LanguageMg.getOb().getResources();

        mSettingTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
        mSettingText.setTextColor(Color.BLACK);
        mSettingText.setText(resources.getString(R.string.menu_item_setup));

        mMarkerTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
        mMarkerTag.setTextColor(Color.BLACK);
        mMarkerTag.setText(resources.getString(R.string.ship_fish_marker));

        if (nTag == 3) {
            mSettingTag.setBackgroundResource(R.drawable.sonar_setting_btn);
            mSettingText.setTextColor(Color.argb(0xff, 0x0d, 0xad, 0xde));
        } else if (nTag == 1) {
            mMarkerTag.setBackgroundResource(R.drawable.sonar_setting_btn);
            mMarkerTag.setTextColor(Color.argb(0xff, 0x0d, 0xad, 0xde));
        }
    }

    /**
     * Uses the size computed in initView and shows the dialog centered.
     */
    public void showDialog(int width, int height) {
        window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        attributes.width = nWidth;
        attributes.height = nHeigth;
        window.setAttributes(attributes);

        show();
    }

    /**
     * The settings view always exists after construction, since initView creates it and nothing
     * clears it, so it is unloaded on every close before dismissing.
     */
    public void closeDialog() {
        if (mSettingView != null) {
            mSettingView.unLoad();
        }
        dismiss();
    }
}
