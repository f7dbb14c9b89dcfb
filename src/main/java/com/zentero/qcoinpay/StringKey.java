package com.zentero.qcoinpay;

/**
 * Keys of the texts that ResourceStrings holds.
 */
enum StringKey {
    net_handshake_ex, net_io, net_timeout, net_ex, net_nullpointer,
    pay_fail, pay_amount, tip_yuan, version_start, error_nosupport, dialog_vertify_failed,
    qcoin_title, pay_submit, tip_no_paypwd, tip_balance_low, dialog_ok
}
