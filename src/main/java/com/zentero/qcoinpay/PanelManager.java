package com.zentero.qcoinpay;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pay screen's views: the header with the title above the pay container, and the loading
 * view over both.
 */
final class PanelManager {
    static final class Header {
        Header(TextView titleView) {
            super();
            this.titleView = titleView;
        }

        final TextView titleView;
    }

    PanelManager(QcoinActivity activity) {
        super();
        this.rootLayout = new FrameLayout(activity);
        LinearLayout pageLayout = new LinearLayout(activity);
        pageLayout.setOrientation(1);
        TextView titleView = new TextView(activity);
        titleView.setTextColor(-13421773);
        titleView.setTextSize(18.0F);
        titleView.setGravity(Gravity.CENTER);
        this.header = new Header(titleView);
        pageLayout.addView(titleView, new LinearLayout.LayoutParams(-1, ViewUtil.dip2px(activity, 48.0F)));
        this.payContainer = new PayContainer(activity);
        pageLayout.addView(payContainer.panelContainer, new LinearLayout.LayoutParams(-1, -1));
        rootLayout.addView(pageLayout);
        this.loadingView = new ProgressBar(activity);
        rootLayout.addView(loadingView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
    }

    final void dismissLoading() {
        // 8 is View.GONE.
        loadingView.setVisibility(8);
    }

    final FrameLayout rootLayout;
    final Header header;
    final PayContainer payContainer;
    final ProgressBar loadingView;
}
