package com.ixrerex.jone.util;

/**
 * Same strings as KeyUtil.KEY_PASSWORD and KEY_ACCOUNT; changing one set does not change the
 * other.
 */
public class SPKeyUtil {
    public static final String PASSWORD = "password";
    public static final String ACCOUNT = "account";
}
