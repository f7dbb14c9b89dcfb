/*
 * The texts live in one EnumMap filled once by the static block when the class loads, and get
 * reads it. Each of StringKey's sixteen keys has an entry, so a key added without a put would read
 * null.
 */
package com.zentero.qcoinpay;

import java.util.EnumMap;

/**
 * The pay screen's texts, in the app's language.
 */
final class ResourceStrings {
    /**
     * Written only in the static block; every later access is a read.
     */
    private static final EnumMap<StringKey, String> STRINGS = new EnumMap<StringKey, String>(StringKey.class);

    static {
        STRINGS.put(StringKey.net_handshake_ex, "网络安全连接失败，请稍后重试");
        STRINGS.put(StringKey.net_io, "网络连接失败，请检查网络");
        STRINGS.put(StringKey.net_timeout, "网络连接超时，请稍后重试");
        STRINGS.put(StringKey.net_ex, "网络异常，请稍后重试");
        STRINGS.put(StringKey.net_nullpointer, "数据异常，请稍后重试");
        STRINGS.put(StringKey.pay_fail, "支付失败");
        STRINGS.put(StringKey.pay_amount, "支付金额：");
        STRINGS.put(StringKey.tip_yuan, "元");
        STRINGS.put(StringKey.version_start, "版本：");
        STRINGS.put(StringKey.error_nosupport, "暂不支持Q币支付");
        STRINGS.put(StringKey.dialog_vertify_failed, "订单数据校验失败");
        STRINGS.put(StringKey.qcoin_title, "Q币支付");
        STRINGS.put(StringKey.pay_submit, "确认支付");
        STRINGS.put(StringKey.tip_no_paypwd, "您尚未设置支付密码，无法支付");
        STRINGS.put(StringKey.tip_balance_low, "Q币余额不足");
        STRINGS.put(StringKey.dialog_ok, "确定");
    }

    static String get(StringKey key) {
        return STRINGS.get(key);
    }
}
