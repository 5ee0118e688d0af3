/*
 * Lets the user name and save a fishing marker at either the boat's current position or a position
 * picked on the map, or share that position instead. The constructor builds the view once through
 * initView. showDialog then sets nShowType, sizes the window and, for a map position, takes the
 * coordinates out of FishService's ship info before showing. All clicks go through one listener. A
 * text watcher mirrors the typed name into sName, so the save and share paths read sName rather
 * than the edit box. Saved markers go to DB, and a successful save is broadcast through UINotice.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvivel.fishfinder.info.PLatLon;
import com.welvivel.fishfinder.ndk.FishService;
import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.db.DB;
import com.welvivel.fishfinder.tsbk.tools.ContextUtil;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;
import com.welvivel.fishfinder.tsbk.tools.UINotice;
import com.welvivel.fishfinder.tsbk.tools.WXShareTools;

import java.math.BigDecimal;

public class ShipMarkerAddDialog extends Dialog {

    private Window window;

    private Button mSaveBtn;
    private Button mCancelBtn;
    private ImageButton mCancelImgBtn;
    private TextView mTitleText;
    private TextView mNameText;
    private EditText mNameEdt;
    private TextView mHintText;
    private TextView mLatText;
    private TextView mLonText;
    private TextView mSelectMarkerBtn;

    /**
     * Kept in step with the name box by textWatcher; it starts empty, so saving before any typing
     * is refused.
     */
    private String sName = "";
    /**
     * Copy of the map-picked position, filled only by showDialog when the type is not 0; the save
     * and share paths read it when the type is 1.
     */
    private PLatLon mFishingMarker;

    /**
     * Ship position captured by initView when the type is 0; the save and share paths read
     * FishService directly instead of these.
     */
    private double nLat;
    private double nLon;

    public ShipMarkerAddDialog(Context context) {
        super(context, R.style.dialog_style);

        initView();
    }

    /**
     * Inflates the layout, wires each clickable view to the shared listener and fills the
     * localized labels. When run from the constructor, nShowType still holds its initial 0,
     * because field initializers run before the constructor body, so the ship-position branch is
     * taken. The listener and textWatcher fields are already set by then for the same reason.
     */
    public void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ship_marker_add_dialog, null);

        mSaveBtn = (Button) contentView.findViewById(R.id.save_btn);
        mCancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        mCancelImgBtn = (ImageButton) contentView.findViewById(R.id.close_btn);
        mNameEdt = (EditText) contentView.findViewById(R.id.ship_marker_name_text);
        mHintText = (TextView) contentView.findViewById(R.id.add_hint_text);
        mLatText = (TextView) contentView.findViewById(R.id.lat_text);
        mLonText = (TextView) contentView.findViewById(R.id.lon_text);
        mTitleText = (TextView) contentView.findViewById(R.id.title_name_text);
        mNameText = (TextView) contentView.findViewById(R.id.name_txt);
        mSelectMarkerBtn = (TextView) contentView.findViewById(R.id.add_marker_from_map_btn);

        mSaveBtn.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);
        mCancelImgBtn.setOnClickListener(listener);
        mNameEdt.addTextChangedListener(textWatcher);
        mSelectMarkerBtn.setOnClickListener(listener);

        mTitleText.setText(LanguageMg.getOb().getString(R.string.ship_add_fish_marker));
        mNameText.setText(LanguageMg.getOb().getString(R.string.ship_add_fish_marker_name));
        mSelectMarkerBtn.setText(LanguageMg.getOb().getString(R.string.ship_add_fish_marker_map));
        String sLatPrix = LanguageMg.getOb().getString(R.string.ship_add_fish_marker_lat);
        String sLonPrix = LanguageMg.getOb().getString(R.string.ship_add_fish_marker_lon);

        // In both branches, and again in showDialog, mLatText receives the longitude line and
        // mLonText the latitude line.
        if (nShowType == 0) {
            mHintText.setText(LanguageMg.getOb().getString(R.string.ship_add_fish_marker_hint));
            nLat = FishService.getOb().mShipInfo.nLat;
            nLon = FishService.getOb().mShipInfo.nLon;
            mLatText.setText(sLonPrix+":"+nLon+"°");
            mLonText.setText(sLatPrix+":"+nLat+"°");
        } else {
            mHintText.setText("");
            // Rounds to six decimal places, half up, for display only; for example 121.47370215
            // shows as 121.473702.
            BigDecimal bigDecimal = new BigDecimal(mFishingMarker.nLon);
            double nLon = bigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            mLatText.setText(sLonPrix+":"+nLon+"°");
            bigDecimal = new BigDecimal(mFishingMarker.nLat);
            double nLat = bigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            mLonText.setText(sLatPrix+":"+nLat+"°");
        }

        // The second button carries the share label and triggers onShare in the listener; closing
        // is done only by the image button.
        mCancelBtn.setText(LanguageMg.getOb().getString(R.string.map_share));
        mSaveBtn.setText(LanguageMg.getOb().getString(R.string.ok));
        setContentView(contentView);
    }

    /**
     * Single click handler for the four clickable views, told apart by comparing against the
     * fields set in initView.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(mCancelBtn)) {
                onShare();
            } else if (view.equals(mCancelImgBtn)) {
                dismiss();
            } else if (view.equals(mSaveBtn)) {
                // An empty name stops here with an error hint, and nothing is written.
                if (sName.equals("")) {
                    mHintText.setText(LanguageMg.getOb().getString(R.string.ship_add_marker_error_name));
                    return;
                }
                // A ship position with either coordinate exactly 0 is treated as unknown and
                // refused; the map-picked position gets no such check.
                if (nShowType == 0) {
                    if (FishService.getOb().mShipInfo.nLat == 0 || FishService.getOb().mShipInfo.nLon == 0) {
                        mHintText.setText(LanguageMg.getOb().getString(R.string.ship_add_marker_error_latlon));
                        return;
                    }
                }
                // Coordinates are read at click time, so for type 0 the saved position is the
                // ship's current one, which can differ from the one shown since construction; for
                // any type other than 0 or 1 neither coordinate is set here.
                PLatLon info = new PLatLon();
                info.sName = sName;
                info.sNote = "";
                if (nShowType == 0) {
                    info.nLat = FishService.getOb().mShipInfo.nLat;
                    info.nLon = FishService.getOb().mShipInfo.nLon;
                } else if (nShowType == 1) {
                    info.nLat = mFishingMarker.nLat;
                    info.nLon = mFishingMarker.nLon;
                }
                // A result of 1 from addMarker shows the same hint as an empty name, and any other
                // result counts as success; the dialog stays open either way.
                if (DB.getInstance().addMarker(info) == 1) {
                    mHintText.setText(LanguageMg.getOb().getString(R.string.ship_add_marker_error_name));
                } else {
                    mHintText.setText(LanguageMg.getOb().getString(R.string.ship_add_marker_succeed));
                    // Posted only after a successful add, so listeners of map_update_point_data
                    // can refresh their points.
                    UINotice.getOb().sendNotice("map_update_point_data", 0);
                }
            } else if (view.equals(mSelectMarkerBtn)) {
                // Hands off to whatever listens for ship_marker_from_map and closes this dialog;
                // no marker is saved on this path.
                UINotice.getOb().sendNotice("ship_marker_from_map", 1);
                dismiss();
            }
        }
    };

    /**
     * Builds the same PLatLon as the save path, including the current name, which may still be
     * empty because sharing does not require one.
     */
    private void onShare() {
        PLatLon info = new PLatLon();
        info.sName = sName;
        info.sNote = "";
        if (nShowType == 0) {
            info.nLat = FishService.getOb().mShipInfo.nLat;
            info.nLon = FishService.getOb().mShipInfo.nLon;
        } else if (nShowType == 1) {
            info.nLat = mFishingMarker.nLat;
            info.nLon = mFishingMarker.nLon;
        }
        // Refuses a position with a zero coordinate or a longitude above 180, reusing the name
        // error string; only a passing position is shared, and only then does the dialog close.
        if (info.nLon == 0 || info.nLat == 0 || info.nLon > 180) {
            mHintText.setText(LanguageMg.getOb().getString(R.string.ship_add_marker_error_name));
        } else {
            WXShareTools.getOb().wxShare(info);
            dismiss();
        }
    }

    /**
     * Only onTextChanged does work: it copies the whole new text into sName, so clearing the box
     * sets sName back to empty and saving is refused again.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (text != null) {
                sName = text.toString();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Selects which position the dialog uses: 0 for the ship's live position, 1 for the fishing
     * marker taken from the ship info in showDialog. It starts at 0, which is the value initView
     * sees during construction.
     */
    private int nShowType = 0;
    /**
     * Entry point after construction. The width and height are swapped when needed so that nWidth
     * is the shorter side: a 1920 by 1080 screen gives nWidth 1080 and nHeigth 1920, so the window
     * is 1015 by 844 pixels. Any nonzero type requires FishService's ship info to hold a fishing
     * marker.
     */
    public void showDialog(int nFromType) {
        nShowType = nFromType;
        int nHeigth = ContextUtil.getHeight();
        int nWidth = ContextUtil.getWidth();

        if (nWidth > nHeigth) {
            int nTmp = nHeigth;
            nHeigth = ContextUtil.getWidth();
            nWidth = nTmp;
        }

        window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        attributes.width = (int)(nWidth * 0.94);
        attributes.height = (int)(nHeigth * 0.44);
        window.setAttributes(attributes);

        // For type 0 the coordinate labels keep the values written when the dialog was
        // constructed.
        if (nShowType == 0) {
            mHintText.setText(LanguageMg.getOb().getString(R.string.ship_add_fish_marker_hint));
            mSelectMarkerBtn.setVisibility(View.VISIBLE);
        } else {
            mHintText.setText("");
            mSelectMarkerBtn.setVisibility(View.GONE);

            String sLatPrix = LanguageMg.getOb().getString(R.string.ship_add_fish_marker_lat);
            String sLonPrix = LanguageMg.getOb().getString(R.string.ship_add_fish_marker_lon);

            mFishingMarker = new PLatLon();
            mFishingMarker.nLat = FishService.getOb().mShipInfo.mFishingMarker.nLat;
            mFishingMarker.nLon = FishService.getOb().mShipInfo.mFishingMarker.nLon;
            // Clears the shared marker after copying it, so each handed-over marker is consumed by
            // one showDialog call; another call with a nonzero type needs a new marker set first.
            FishService.getOb().mShipInfo.mFishingMarker = null;
            BigDecimal bigDecimal = new BigDecimal(mFishingMarker.nLon);
            double nLon = bigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            mLatText.setText(sLonPrix+":"+nLon+"°");
            bigDecimal = new BigDecimal(mFishingMarker.nLat);
            double nLat = bigDecimal.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            mLonText.setText(sLatPrix+":"+nLat+"°");
        }

        show();
    }
}
