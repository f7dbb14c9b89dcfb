package com.zentero.qcoinpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.zentero.framework.HttpLoader;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Qcoin pay screen. It is started with the pay server's address and the order's fields, loads
 * the order's pay info and, once paid, ends with RESULT_OK and the trade code.
 */
public class QcoinActivity extends Activity {
    public static final String EXTRA_SERVER_URL = "server_url";
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_PRODUCT_NAME = "product_name";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_MER_TRADE_CODE = "mer_trade_code";

    PanelManager panelManager;
    String merTradeCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panelManager = new PanelManager(this);
        setContentView(panelManager.rootLayout);
        HttpLoader.load(requestUrl("payinfo"), new PayInfoCallback(this));
    }

    /**
     * The pay server's URL for path, with the order's fields as its query.
     */
    final String requestUrl(String path) {
        Intent intent = getIntent();
        return Uri.parse(intent.getStringExtra(EXTRA_SERVER_URL)).buildUpon().appendPath(path)
                .appendQueryParameter(EXTRA_ORDER_ID, intent.getStringExtra(EXTRA_ORDER_ID))
                .appendQueryParameter(EXTRA_PRODUCT_NAME, intent.getStringExtra(EXTRA_PRODUCT_NAME))
                .appendQueryParameter(EXTRA_AMOUNT, intent.getStringExtra(EXTRA_AMOUNT)).build().toString();
    }

    final void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    final void showErrorDialog(String message, final boolean finishAfter) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(ResourceStrings.get(StringKey.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishAfter) {
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * True when the record's sign is the MD5 of its other entries, written key=value and joined
     * with '&' in key order.
     */
    static boolean verifySign(Map<String, String> record) {
        TreeMap<String, String> entries = new TreeMap<String, String>(record);
        String sign = entries.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).equalsIgnoreCase(sign);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /**
     * Ends the screen with RESULT_OK and the trade code.
     */
    final void finishWithTradeCode(String merTradeCode) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MER_TRADE_CODE, merTradeCode));
        finish();
    }

    /**
     * True when the comma-separated support_bank list holds MOBILE_QCOIN.
     */
    static boolean supportsQcoin(String supportBank) {
        return supportBank != null && Arrays.asList(supportBank.split(",")).contains("MOBILE_QCOIN");
    }
}
