/*
 * A two-button confirmation dialog whose message and callback are supplied each time it is shown.
 * Either button reports to the optional IConfirmDialog and then dismisses. The labels default to
 * localized OK and Cancel and can be replaced, and hideCancel reduces the dialog to a single
 * button.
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
import android.widget.TextView;

import com.welvivel.fishfinder.tsbk.R;
import com.welvivel.fishfinder.tsbk.tools.LanguageMg;

public class ConfirmDialog extends Dialog {

    private Window window;
    private Button mOKBtn;
    private Button mCancelBtn;
    private TextView mTextView;
    private View mLineView;
    /**
     * Replaced on every showDialog; when it is null, the buttons only dismiss.
     */
    private IConfirmDialog mCall;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog_style_bg);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.confirm_dialog, null);

        mOKBtn = view.findViewById(R.id.btn_ok);
        mCancelBtn = view.findViewById(R.id.btn_cancel);
        mTextView = view.findViewById(R.id.dialog_text);
        mLineView = view.findViewById(R.id.middle_line);

        mOKBtn.setText(LanguageMg.getOb().getString(R.string.ok));
        mCancelBtn.setText(LanguageMg.getOb().getString(R.string.cancel));

        mOKBtn.setOnClickListener(listener);
        mCancelBtn.setOnClickListener(listener);

        super.setContentView(view);
    }

    public void setOkText(String okText) {
        mOKBtn.setText(okText);
    }

    public void setCancelText(String cancelText) {
        mCancelBtn.setText(cancelText);
    }

    /**
     * The divider is hidden together with the button; GONE also removes both from layout so the OK
     * button can take the space.
     */
    public void hideCancel() {
        mCancelBtn.setVisibility(View.GONE);
        mLineView.setVisibility(View.GONE);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback runs before dismiss, so it sees the dialog still showing.
            if (v.equals(mOKBtn)) {
                if (mCall != null) {
                    mCall.onConfirm();
                }

            } else if (v.equals(mCancelBtn)) {
                if (mCall != null) {
                    mCall.onCancel();
                }
            }
            dismiss();
        }
    };


    /**
     * Width and height are written directly into the window attributes, so they are pixel sizes or
     * the WindowManager.LayoutParams size constants.
     */
    public void showDialog(String text, IConfirmDialog call, int width, int height) {
        mCall = call;
        mTextView.setText(text);
        window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layoutParams.width = width;
        layoutParams.height = height;
        window.setAttributes(layoutParams);
        this.show();
    }

    public void closeDialog() {
        dismiss();
    }

    /**
     * Only the two button clicks reach these methods; closeDialog dismisses without calling either
     * one.
     */
    public interface IConfirmDialog {

        void onConfirm();

        void onCancel();
    }
}
