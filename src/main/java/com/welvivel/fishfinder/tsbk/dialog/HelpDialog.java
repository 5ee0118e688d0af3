/*
 * Shows a help dialog built from the help_view layout with a close button. showDialog applies the
 * caller's width and height, centres the dialog and shows it. The dialog is dismissed by the close
 * button or by closeDialog. hideCancel removes the close button, which leaves closeDialog as the
 * way to close the dialog from code.
 */
package com.welvivel.fishfinder.tsbk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvivel.fishfinder.tsbk.R;

public class HelpDialog extends Dialog
{

    private ImageButton mCancelBtn;
    private TextView mTextView;
    private View mLineView;

    private Window window;

    public HelpDialog(Context context)
    {
        super( context,R.style.dialog_style);
        initView();
    }

    private void initView()
    {
        View view = LayoutInflater.from( getContext( ) ).inflate(R.layout.help_view,null);
        mCancelBtn = (ImageButton) view.findViewById(R.id.close_btn);
        mCancelBtn.setOnClickListener(listener);
        super.setContentView( view );
    }

    /**
     * Once the close button is hidden, the click listener can no longer dismiss the dialog.
     */
    public void hideCancel() {
        mCancelBtn.setVisibility(View.GONE);
        // the divider line is never looked up from the layout
        if (mLineView != null) {
            mLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Both width and height come from the caller, and the dialog is centred in its window.
     */
    public void showDialog(int width, int height) {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
        show();
    }

    View.OnClickListener listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The listener is attached only to the close button, so this check always matches.
            if(v.equals(mCancelBtn))
            {
               dismiss();
            }
        }
    };



    public void closeDialog() {
        dismiss();
    }



}
