/*
 * The constructor builds the whole tree at once: a root frame holding a vertical page (a 48 dp
 * title row, then the pay container's panel filling the rest) and a progress bar centred above it.
 * The bar shows from the start until dismissLoading hides it.
 */
package com.zentero.qcoinpay;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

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
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setTextColor(-13421773);
        titleView.setTextSize(18.0F);
        titleView.setGravity(Gravity.CENTER);
        this.header = new Header(titleView);
        // 48 dp in pixels, e.g. 144 px at density 3.0.
        pageLayout.addView(titleView, new LinearLayout.LayoutParams(MATCH_PARENT, ViewUtil.dip2px(activity, 48.0F)));
        this.payContainer = new PayContainer(activity);
        pageLayout.addView(payContainer.panelContainer, new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        rootLayout.addView(pageLayout);
        this.loadingView = new ProgressBar(activity);
        // Added after the page, so the frame draws it on top.
        rootLayout.addView(loadingView, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
    }

    final void dismissLoading() {
        // GONE frees its space; QcoinPanel's pay button sets it VISIBLE again for the submit
        // request.
        loadingView.setVisibility(View.GONE);
    }

    final FrameLayout rootLayout;
    final Header header;
    final PayContainer payContainer;
    final ProgressBar loadingView;
}
