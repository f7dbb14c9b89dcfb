/*
 * The constructor makes only the root layout, image loader, header text and a hidden overlay;
 * contentLayout, buttonLayout, payInfo and spacing stay null or 0 until set from outside, and
 * setPayMode needs buttonLayout set. A tap on the pay button becomes a submit request whose answer
 * goes to PaySubmitCallback.
 */
package com.zentero.qcoinpay;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import com.zentero.framework.HttpLoader;
import com.zentero.framework.ImageLoader;

/**
 * The Qcoin pay panel. PayInfoCallback builds its content views once; setPayMode fills the button
 * row.
 */
final class QcoinPanel {
    QcoinPanel(QcoinActivity activity) {
        super();
        this.activity = activity;
        // Kept as the activity for its panel manager and URLs, and as the Context for views.
        this.context = activity;
        this.rootLayout = new RelativeLayout(context);
        this.imageLoader = new ImageLoader(context);
        TextView header = new TextView(context);
        header.setTextColor(-13421773);
        header.setTextSize(16.0F);
        header.setText(ResourceStrings.get(StringKey.qcoin_title));
        this.headerView = header;
        // A layer over the content; it stays hidden.
        this.overlayView = new View(context);
        overlayView.setVisibility(View.GONE);
    }

    final void applyConfiguration(Configuration configuration) {
        // In landscape the amount row keeps a fixed width; in portrait it wraps its content.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // e.g. 900 px at density 3.0.
            amountWidth = ViewUtil.dip2px(context, 300.0F);
        } else {
            // WRAP_CONTENT is a layout flag, not a pixel count, so amountWidth has to go into
            // layout params as a width.
            amountWidth = WRAP_CONTENT;
        }
    }

    /**
     * 0 shows the pay button; 1 (no pay password) and 2 (balance too low) show why there is none.
     */
    final void setPayMode(int mode) {
        // Clearing first makes each call replace the row instead of adding to it.
        buttonLayout.removeAllViews();
        if (mode == 0) {
            Button payButton = new Button(context);
            payButton.setText(ResourceStrings.get(StringKey.pay_submit));
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled at once so a second tap cannot send a second submit while this one
                    // runs; the button itself is handed to PaySubmitCallback.
                    view.setEnabled(false);
                    activity.panelManager.loadingView.setVisibility(View.VISIBLE);
                    HttpLoader.load(activity.requestUrl("submit"), new PaySubmitCallback(activity, view));
                }
            });
            buttonLayout.addView(payButton);
        } else {
            TextView tipView = new TextView(context);
            tipView.setTextColor(-2555904);
            tipView.setTextSize(16.0F);
            tipView.setPadding(0, spacing, 0, spacing);
            // Every mode but 0 and 1 gets the low-balance text, e.g. 2.
            tipView.setText(ResourceStrings.get(mode == 1 ? StringKey.tip_no_paypwd : StringKey.tip_balance_low));
            buttonLayout.addView(tipView);
        }
    }

    final QcoinActivity activity;
    final Context context;
    final RelativeLayout rootLayout;
    final ImageLoader imageLoader;
    final View headerView;
    final View overlayView;
    LinearLayout contentLayout;
    LinearLayout buttonLayout;
    PayInfo payInfo;
    int spacing;
    /**
     * 0 until applyConfiguration runs.
     */
    int amountWidth;
}
