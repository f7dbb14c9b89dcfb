package com.zentero.qcoinpay;

import android.widget.RelativeLayout;

/**
 * Holds the panel of the current pay type and the pay info it shows.
 */
final class PayContainer {
    PayContainer(QcoinActivity activity) {
        super();
        this.panelContainer = new RelativeLayout(activity);
        this.qcoinPanel = new QcoinPanel(activity);
    }

    final boolean hasEnoughBalance() {
        return Float.parseFloat(payInfo.balance) >= Float.parseFloat(payInfo.recAmount);
    }

    String payType;
    PayInfo payInfo;
    final RelativeLayout panelContainer;
    final QcoinPanel qcoinPanel;
}
