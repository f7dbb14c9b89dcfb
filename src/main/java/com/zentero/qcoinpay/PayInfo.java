package com.zentero.qcoinpay;

/**
 * The pay server's record for an order, as PayInfoCallback reads it; every value is its text.
 */
final class PayInfo {
    String supportBank;
    String needLogin;
    String logged;
    String logName;
    String ts;
    String productName;
    String recAmount;
    String merDisplayName;
    String sign;
    String cardPayType;
    String balance;
    String hasPayPwd;
}
