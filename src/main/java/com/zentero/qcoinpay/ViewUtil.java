/*
 * dip2px scales by screen density and rounds by adding 0.5 before truncating: 10 dp at 1.25 gives
 * 13.
 */
package com.zentero.qcoinpay;

import android.content.Context;
import android.view.View;

final class ViewUtil {
    static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    static int generateViewId() {
        return View.generateViewId();
    }
}
