/*
 * Handles the reply to a payment submission. Network failure flags show an error, and flag 1 reads
 * result_code, result_msg and record.mer_trade_code. A "0000" result stores the trade code on the
 * activity and finishes with it, "8805" opens an error dialog, and any other result shows
 * result_msg or the pay-fail text.
 */
package com.zentero.qcoinpay;

import android.view.View;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import org.json.JSONObject;

final class PaySubmitCallback implements HttpLoaderCallback {
    PaySubmitCallback(QcoinActivity activity, View view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void callback(int flag, JSONObject json) {
        // Loading is dismissed before any message appears, for every flag.
        activity.panelManager.dismissLoading();
        if (flag == 2) {
            activity.showError(ResourceStrings.get(StringKey.net_io));
        } else if (flag == 3) {
            activity.showError(ResourceStrings.get(StringKey.net_timeout));
		} else if (flag == 5) {
			activity.showError(ResourceStrings.get(StringKey.net_ex));
		} else if (flag == 4) {
			activity.showError(ResourceStrings.get(StringKey.net_nullpointer));
        } else if (flag == -1) {
        } else if (flag == 1) {
			String result = null, msg = null, merTradeCode = null;
			if (json != null) {
				try {
					result = json.getString("result_code");
					msg = json.getString("result_msg");
					JSONObject json_record = json.getJSONObject("record");
					merTradeCode = json_record.getString("mer_trade_code");
				} catch (Exception e) {
					LogUtil.e("QcoinActivity", "Exception", e);
				}
			}
			String strdefault = ResourceStrings.get(StringKey.pay_fail);
			if (msg == null || msg.equals("")) {
				msg = strdefault;
			}
			if (result != null) {
				if (result.equals("0000")) {
					activity.merTradeCode = merTradeCode;
					activity.finishWithTradeCode(activity.merTradeCode);
				} else if (result.equals("8805")) {
					activity.showErrorDialog(msg, false);
				} else {
					activity.showError(msg);
				}
			} else {
				activity.showError(msg);
			}
		}
		// The view given to the constructor is re-enabled after every flag, including -1.
		view.setEnabled(true);
	}

	final QcoinActivity activity;
	final View view;
}
