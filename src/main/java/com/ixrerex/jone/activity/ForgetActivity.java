package com.ixrerex.jone.activity;

/**
 * The forgot-password screen is RegisterAndForgetActivity under its default action 30000.
 */
public class ForgetActivity extends RegisterAndForgetActivity {
}
