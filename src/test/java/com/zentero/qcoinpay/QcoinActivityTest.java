/*
 * Tests QcoinActivity against a local PayServer that each test starts fresh and then stops. The
 * helper open() launches the activity with a fixed order (amount 6) and waits for the loading view
 * to go away. Some tests drive the screen through real HTTP requests. Others call PayInfoCallback
 * or PaySubmitCallback directly with made-up replies and check the toast or dialog that follows.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.HttpLoaderCallback;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PayServer;

@RunWith(RobolectricTestRunner.class)
public class QcoinActivityTest {
    /**
     * A new server per test, so its balance starts at zero and its trade counter starts at 0.
     */
    private PayServer server;
    /**
     * Set by a test before assertToast, which calls it directly.
     */
    private HttpLoaderCallback callback;

    @Before
    public void startServer() throws Exception {
        server = new PayServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private QcoinActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QcoinActivity.class)
                .putExtra(QcoinActivity.EXTRA_SERVER_URL, server.url())
                .putExtra(QcoinActivity.EXTRA_ORDER_ID, "order-1")
                .putExtra(QcoinActivity.EXTRA_PRODUCT_NAME, "月卡")
                .putExtra(QcoinActivity.EXTRA_AMOUNT, "6");
        final QcoinActivity activity = Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
        // The activity loads the order over HTTP in the background. Hiding the loading view is the
        // sign that the reply, or its failure, has been handled.
        waitFor(() -> activity.panelManager.loadingView.getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Polls up to 500 times, about five seconds, running the main looper's queued work between
     * polls so that posted UI updates land. It fails the test if the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clears earlier toasts so that an unchanged toast cannot pass for the expected one. A null
     * json is passed as a null JSONObject.
     */
    private void assertToast(String expected, int flag, String json) throws Exception {
        ShadowToast.reset();
        callback.callback(flag, json == null ? null : new JSONObject(json));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAccountShowsTheOrderWithoutAPayButton() throws Exception {
        QcoinActivity activity = open();
        assertEquals("月卡", activity.panelManager.header.titleView.getText().toString());
        QcoinPanel panel = activity.panelManager.payContainer.qcoinPanel;
        assertSame(panel.rootLayout, activity.panelManager.payContainer.panelContainer.getChildAt(0));
        // The third row of the content holds the amount. The server sends rec_amount at scale 2,
        // so the sent "6" appears as "6.00".
        LinearLayout amountRow = (LinearLayout) panel.contentLayout.getChildAt(2);
        assertEquals("6.00", ((TextView) amountRow.getChildAt(1)).getText().toString());
        // With a zero balance, the first child of the button area is a plain text tip instead of a
        // Pay button.
        View tip = panel.buttonLayout.getChildAt(0);
        assertFalse(tip instanceof Button);
        assertEquals(ResourceStrings.get(StringKey.tip_balance_low), ((TextView) tip).getText().toString());
    }

    @Test
    public void toppedUpAccountPaysAndTheScreenEndsWithTheTradeCode() throws Exception {
        // Balance 10 covers the amount 6, so /submit pays. The trade code is order_id plus "-"
        // plus the first trade number: "order-1-1".
        server.topUp("10");
        QcoinActivity activity = open();
        Button pay = (Button) activity.panelManager.payContainer.qcoinPanel.buttonLayout.getChildAt(0);
        pay.performClick();
        // The button stays disabled while the submit request is under way.
        assertFalse(pay.isEnabled());
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("order-1-1", shadowOf(activity).getResultIntent().getStringExtra(QcoinActivity.EXTRA_MER_TRADE_CODE));
    }

    @Test
    public void payInfoFailuresShowTheirMessage() throws Exception {
        // Stopping the server first makes the /payinfo request fail, which shows the net_io toast.
        server.stop();
        ShadowToast.reset();
        QcoinActivity activity = open();
        assertEquals(ResourceStrings.get(StringKey.net_io), ShadowToast.getTextOfLatestToast());
        callback = new PayInfoCallback(activity);
        assertToast("订单不存在", 1, "{\"result_code\":\"1001\",\"result_msg\":\"订单不存在\"}");
        assertToast(ResourceStrings.get(StringKey.pay_fail), 1, "{\"result_code\":\"1001\"}");
        // A result of 0000 with a wrong sign fails verification before support_bank is looked at.
        assertToast(ResourceStrings.get(StringKey.dialog_vertify_failed), 1,
                "{\"result_code\":\"0000\",\"result_msg\":\"\",\"record\":{\"support_bank\":\"MOBILE_QCOIN\",\"sign\":\"0\"}}");
        // Signs as PayServer does: the MD5 of the record's other entries in key order. Here that
        // is just "support_bank=BANK_CARD", so the check passes and only the unsupported bank is
        // reported.
        String sign = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("support_bank=BANK_CARD".getBytes(StandardCharsets.UTF_8))));
        assertToast(ResourceStrings.get(StringKey.error_nosupport), 1,
                "{\"result_code\":\"0000\",\"result_msg\":\"\",\"record\":{\"support_bank\":\"BANK_CARD\",\"sign\":\"" + sign + "\"}}");
        // Flag 6 with no JSON shows the handshake message.
        assertToast(ResourceStrings.get(StringKey.net_handshake_ex), 6, null);
    }

    @Test
    public void paySubmitFailuresShowTheirMessageAndEnableTheButtonAgain() throws Exception {
        QcoinActivity activity = open();
        Button button = new Button(activity);
        callback = new PaySubmitCallback(activity, button);
        // Disabled first so that the callback visibly enables it again.
        button.setEnabled(false);
        assertToast("订单已过期", 1, "{\"result_code\":\"1002\",\"result_msg\":\"订单已过期\"}");
        assertTrue(button.isEnabled());
        assertToast(ResourceStrings.get(StringKey.pay_fail), 1, "{\"result_code\":\"1002\"}");

        // Code 8805 shows a dialog with the server's message instead of a toast. Pressing OK
        // leaves the activity open.
        callback.callback(1, new JSONObject("{\"result_code\":\"8805\",\"result_msg\":\"Q币余额不足\"}"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Q币余额不足", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());
    }
}
