// Stand-in for the maker's socket verification library: the progress dialog shown while the SDK waits.
package com.payu.socketverification.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Shows the merchant's custom view when one is given, else a spinner.
 */
public class PayUProgressDialog extends Dialog {

    private final View content;

    public PayUProgressDialog(Context context, View customView) {
        super(context);
        content = customView != null ? customView : new ProgressBar(context);
    }

    /**
     * The default look: no title, transparent background, not closed by a touch outside. Call it
     * before show().
     */
    public void setPayUDialogSettings(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The merchant's view is reused across dialogs, so it leaves the previous one first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        setContentView(content);
    }
}
