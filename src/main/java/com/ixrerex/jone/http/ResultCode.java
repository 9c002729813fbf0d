/*
 * Holds response codes as string constants, each equal to its own name. The runnables compare the
 * server's "code" field with OK using equalsIgnoreCase, so "ok" also counts as success, and any
 * other value takes their failure branch.
 */
package com.ixrerex.jone.http;

public class ResultCode {
    public final static String OK = "OK";// 请求成功
    /**
     * The F codes carry no meaning in this class beyond their text, and none of the runnables
     * shown here tests against them.
     */
    public final static String F0001 = "F0001";

    public final static String F0002 = "F0002";
    public final static String F0003 = "F0003";
    public final static String F0004 = "F0004";
    public final static String F0005 = "F0005";
    public final static String F0006 = "F0006";
    public final static String F0007 = "F0007";
    public final static String F0008 = "F0008";
    public final static String F0009 = "F0009";
    public final static String F0010 = "F0010";
    public final static String F0011 = "F0011";
    public final static String F0012 = "F0012";
    public final static String F0013 = "F0013";
    public final static String F0014 = "F0014";
    public final static String F0015 = "F0015";
    public final static String F0016 = "F0016";
    public final static String F0017 = "F0017";
    public final static String F0018 = "F0018";
    public final static String F0019 = "F0019";
    public final static String F0020 = "F0020";
    public final static String F0021 = "F0021";
    public final static String F0022 = "F0022";
    public final static String F0023 = "F0023";
    public final static String F0024 = "F0024";
    public final static String F0025 = "F0025";
    public final static String F0026 = "F0026";
    public final static String F0027 = "F0027";
}
