/*
 * Shows a dialog with a fixed style and layout that displays a loading text. The owner must call
 * setDialog to centre and dim it, because the constructor only sets the content.
 */
package com.drarilix.bailingwo.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarilix.bailingwo.R;

/**
 * Small dialog with a progress and a text ("加载中..." until setLoadingText).
 */
public class LoadingDialog extends Dialog {

    private TextView mLoadingTv;

    public LoadingDialog(Context context) {
        super(context, R.style.material_dialog);
        setContentView(R.layout.layout_loading_dialog);
        mLoadingTv = (TextView) findViewById(R.id.loadingTv);
    }

    public void setLoadingText(int resId) {
        // Takes a string resource id only.
        mLoadingTv.setText(resId);
    }

    /**
     * Centres the dialog at its own size with a light dim behind it.
     */
    public void setDialog() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 0.2 sets a light dimming, and the FLAG_DIM_BEHIND added below makes this amount take
        // effect.
        lp.dimAmount = 0.2f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
