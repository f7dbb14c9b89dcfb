/*
 * Stand-in for the 360 SDK's ContainerActivity (sign-in and billing service, not rebuilt): a plain
 * activity that Matrix starts with the SDK's intent.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity
{
}
