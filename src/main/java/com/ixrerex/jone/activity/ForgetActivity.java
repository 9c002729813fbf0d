package com.ixrerex.jone.activity;

/**
 * The forgot-password screen is RegisterAndForgetActivity under its default action, CodeUtil.ACTION_FORGET.
 */
public class ForgetActivity extends RegisterAndForgetActivity {
}
