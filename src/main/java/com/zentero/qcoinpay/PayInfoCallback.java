/*
 * Handles the HTTP loader reply that carries payment details. Flags 2 to 6 each show a matching
 * network error, and flag 1 parses the JSON reply into a PayInfo plus a map of every record field.
 * The map must pass QcoinActivity.verifySign, and the support_bank value must pass supportsQcoin,
 * before the activity's header, pay container and Q-coin panel are updated. The panel's view tree
 * is built on first use, then a pay mode is chosen and the panel is shown. The loading indicator
 * is dismissed at the end in every case.
 */
package com.zentero.qcoinpay;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

final class PayInfoCallback implements HttpLoaderCallback {
    PayInfoCallback(QcoinActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void callback(int flag, JSONObject json) {
        // Flag -1 shows no message, but the loading indicator is still dismissed at the end.
        if (flag == -1) {
        } else if (flag == 6) {
            activity.showError(ResourceStrings.get(StringKey.net_handshake_ex));
        } else if (flag == 2) {
            activity.showError(ResourceStrings.get(StringKey.net_io));
        } else if (flag == 3) {
            activity.showError(ResourceStrings.get(StringKey.net_timeout));
		} else if (flag == 5) {
			activity.showError(ResourceStrings.get(StringKey.net_ex));
		} else if (flag == 4) {
			activity.showError(ResourceStrings.get(StringKey.net_nullpointer));
        } else if (flag == 1) {
			// pi stays null unless result_code is "0000" and the whole record parses. A null pi
			// selects the error branch below.
			PayInfo pi = null;
			String result = null, msg = null;
			HashMap<String, String> recordmap = new HashMap<String, String>();

			if (json != null) {
				try {
					// result_code is read before result_msg. If only result_msg is missing, the
					// exception leaves result set and msg null, so a "0000" reply still goes on to
					// parse the record.
					result = json.getString("result_code");
					msg = json.getString("result_msg");
				} catch (JSONException e) {
					LogUtil.e("QcoinActivity", "JSONException", e);
				}
				if (result != null && "0000".equals(result)) {
					try {
						pi = new PayInfo();
						// Every record value is copied into recordmap, including keys PayInfo has
						// no field for, so verifySign sees the whole record.
						JSONObject json_record = json.getJSONObject("record");
						Iterator<String> it = json_record.keys();
						while (it.hasNext()) {
							String str_key = it.next();
							String str_value = json_record.getString(str_key);
							recordmap.put(str_key, str_value);
							if ("support_bank".equals(str_key)) {
								pi.supportBank = str_value;
							} else if ("needLogin".equals(str_key)) {
								pi.needLogin = str_value;
							} else if ("logged".equals(str_key)) {
								pi.logged = str_value;
							} else if ("logName".equals(str_key)) {
								pi.logName = str_value;
							} else if ("ts".equals(str_key)) {
								pi.ts = str_value;
							} else if ("product_name".equals(str_key)) {
								pi.productName = str_value;
							} else if ("rec_amount".equals(str_key)) {
								pi.recAmount = str_value;
							} else if ("mer_display_name".equals(str_key)) {
								pi.merDisplayName = str_value;
							} else if ("sign".equals(str_key)) {
								pi.sign = str_value;
							} else if ("card_pay_type".equals(str_key)) {
								pi.cardPayType = str_value;
							} else if ("balance".equals(str_key)) {
								pi.balance = str_value;
							} else if ("haspaypwd".equals(str_key)) {
								pi.hasPayPwd = str_value;
							}
						}
					} catch (JSONException e) {
						LogUtil.e("QcoinActivity", "JSONException", e);
						// Any parse failure in the record discards the partly filled PayInfo, so
						// the reply is handled as a failure.
						pi = null;
					}
				}
			}
			if (pi == null) {
				// The server's result_msg replaces the generic pay-fail text only when it is
				// non-null and non-empty. For example, result_code "0001" with result_msg "" shows
				// the pay_fail string.
				String strdefault = ResourceStrings.get(StringKey.pay_fail);
				if (msg != null && !"".equals(msg)) {
					strdefault = msg;
				}
				activity.showError(strdefault);
			} else if (QcoinActivity.verifySign(recordmap)) {
				// The UI is updated only when supportsQcoin accepts support_bank; otherwise the
				// no-support message is shown.
				if (QcoinActivity.supportsQcoin(pi.supportBank)) {
					// The title and payInfo are updated on every verified reply, even when the
					// panel is already showing.
					activity.panelManager.header.titleView.setText(pi.productName);
					activity.panelManager.payContainer.payInfo = pi;
					PayContainer payContainer = activity.panelManager.payContainer;
					// The panel is rebuilt and re-added only when the container is not already in
					// MOBILE_QCOIN mode. A repeat reply therefore does not reset the pay mode or
					// add the root layout a second time.
					if (payContainer.payType == null || !payContainer.payType.equals("MOBILE_QCOIN")) {
						payContainer.payType = "MOBILE_QCOIN";
						// Existing children are removed before the Q-coin panel's root layout is
						// added at the end of this block.
						payContainer.panelContainer.removeAllViews();
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
						if ("MOBILE_QCOIN".equals(payContainer.payType)) {
							QcoinPanel panel = payContainer.qcoinPanel;
							PayInfo info = payContainer.payInfo;
							// The panel's views are built only once
							if (panel.contentLayout == null) {
								// panel.payInfo is assigned only on this first build, and the
								// amount view below reads recAmount from it.
								panel.payInfo = info;
								panel.spacing = ViewUtil.dip2px(panel.context, 3.0F);
								int padding = ViewUtil.dip2px(panel.context, 15.0F);
								ScrollView scrollView = new ScrollView(panel.context);
								RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
								scrollParams.setMargins(0, ViewUtil.dip2px(panel.context, 10.0F), 0, 0);
								panel.rootLayout.addView(scrollView, scrollParams);
								RelativeLayout scrollContent = new RelativeLayout(panel.context);
								scrollView.addView(scrollContent);
								panel.contentLayout = new LinearLayout(panel.context);
								panel.contentLayout.setOrientation(LinearLayout.VERTICAL);
								panel.contentLayout.setPadding(padding, 0, padding, padding);
								RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
								scrollContent.addView(panel.contentLayout, contentParams);
								// overlayView is added after contentLayout, so the RelativeLayout
								// draws it on top of the content.
								scrollContent.addView(panel.overlayView);
								panel.applyConfiguration(panel.context.getResources().getConfiguration());
								LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
								// Children of contentLayout stack vertically in insertion order:
								// header, divider image, amount row, button row, version text.
								panel.contentLayout.addView(panel.headerView, headerParams);
								ImageView lineView = new ImageView(panel.context);
								lineView.setScaleType(ImageView.ScaleType.FIT_XY);
								panel.imageLoader.loadImageView(lineView, "img_line.png");
								panel.contentLayout.addView(lineView, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
								LinearLayout amountLayout = new LinearLayout(panel.context);
								amountLayout.setOrientation(LinearLayout.HORIZONTAL);
								TextView amountLabel = new TextView(panel.context);
								amountLabel.setTextColor(-13421773);
								amountLabel.setTextSize(20.0F);
								amountLabel.setText(ResourceStrings.get(StringKey.pay_amount));
								amountLayout.addView(amountLabel);
								TextView amountView = new TextView(panel.context);
								amountView.setSingleLine();
								amountView.setTextColor(-2555904);
								amountView.setTextSize(20.0F);
								amountView.setText(panel.payInfo.recAmount);
								amountLayout.addView(amountView);
								TextView unitView = new TextView(panel.context);
								unitView.setTextColor(-13421773);
								unitView.setTextSize(20.0F);
								unitView.setText(ResourceStrings.get(StringKey.tip_yuan));
								amountLayout.addView(unitView);
								LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(panel.amountWidth, WRAP_CONTENT);
								amountParams.gravity = Gravity.CENTER_HORIZONTAL;
								amountParams.topMargin = ViewUtil.dip2px(panel.context, 12.0F);
								panel.contentLayout.addView(amountLayout, amountParams);
								panel.buttonLayout = new LinearLayout(panel.context);
								LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
								buttonParams.topMargin = ViewUtil.dip2px(panel.context, 12.0F);
								buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
								panel.contentLayout.addView(panel.buttonLayout, buttonParams);
								TextView versionView = new TextView(panel.context);
								versionView.setId(ViewUtil.generateViewId());
								versionView.setSingleLine();
								versionView.setTextColor(-13421773);
								versionView.setTextSize(10.0F);
								versionView.setGravity(Gravity.RIGHT);
								versionView.setText(ResourceStrings.get(StringKey.version_start) + VersionInfo.version);
								int rightMargin = ViewUtil.dip2px(panel.context, 15.0F);
								LinearLayout.LayoutParams versionParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
								versionParams.rightMargin = rightMargin;
								panel.contentLayout.addView(versionView, versionParams);
							}
							// Choose the pay mode from balance and pay password state
							if (Float.parseFloat(payContainer.payInfo.balance) != 0.0F) {
								// Traced: balance "0" gives mode 2. Balance "12.50" with haspaypwd
								// "N" gives mode 1. With "Y", the mode is 0 if hasEnoughBalance is
								// true and 2 otherwise.
								if (!payContainer.payInfo.hasPayPwd.equals("Y")) {
									payContainer.qcoinPanel.setPayMode(1);
								} else if (payContainer.hasEnoughBalance()) {
									payContainer.qcoinPanel.setPayMode(0);
								} else {
									payContainer.qcoinPanel.setPayMode(2);
								}
							} else {
								payContainer.qcoinPanel.setPayMode(2);
							}
							// The root layout fills panelContainer through the MATCH_PARENT params
							// created before the mode check.
							payContainer.panelContainer.addView(payContainer.qcoinPanel.rootLayout, params);
						}
					}
				} else {
					activity.showError(ResourceStrings.get(StringKey.error_nosupport));
				}
			} else {
				activity.showError(ResourceStrings.get(StringKey.dialog_vertify_failed));
			}
		}

		// Runs after every branch, including flag -1 and any flag not listed above.
		activity.panelManager.dismissLoading();
	}

	/**
	 * Activity whose panels and error display this callback drives; it is set once in the
	 * constructor.
	 */
	final QcoinActivity activity;

}
