/*
 * Holds the pay screen's version number as a fixed text.
 */
package com.zentero.qcoinpay;

final class VersionInfo {
    static final String version = "1.0";
}
