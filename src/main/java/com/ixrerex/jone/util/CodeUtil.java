/*
 * Holds int codes that tell components which result, event, mode or action occurred, grouped by
 * numeric range: 40000s for account, baby, relatives and order request results, 50000s for
 * connection failure, general exception and user-detail edits, 1049 to 1051 for file download
 * events, 6000s for add, edit and bind modes, 10001 to 10027 for the F series, 30000s for actions
 * and 20000s for history-data loading. Small flags for sync state and gender sit beside them.
 * There are no methods. Because the codes are plain ints, a receiver can only tell two equal
 * values apart by knowing which group it is reading.
 */
package com.ixrerex.jone.util;

public class CodeUtil {

    // login
    public static final int NOTIFY_LOGIN_SUCCESS =40000;                // 登录成功
    public static final int NOTIFY_LOGIN_FAIL =40001;                       // 登录失败
    public static final int NOTIFY_LOGIN_FAIL_ACCOUNT_NOT_EXIST = 40002;    // 账号不存在
    public static final int NOTIFY_LOGIN_FAIL_PASSWORD_ERROR = 40003;       // 账号密码错误
    public static final int NOTIFY_LOGIN_FAIL_ACCOUNT_ILLEGAL = 40004;      // 账号不合法
    /**
     * From 40005 on, each request type takes a SUCCESS code and the next integer as its FAIL code,
     * continuing the same numbering as the login codes.
     */
    public static final int NOTIFY_GET_EMAIL_CODE_SUCCESS =40005;
    public static final int NOTIFY_GET_EMAIL_CODE_FAIL =40006;
    public static final int NOTIFY_REGISTER_SUCCESS =40007;
    public static final int NOTIFY_REGISTER_FAIL =40008;
    /**
     * CODE_THROUGH and CODE_FAIL form the same kind of pair as the SUCCESS and FAIL codes around
     * them.
     */
    public static final int NOTIFY_CODE_THROUGH =40009;
    public static final int NOTIFY_CODE_FAIL =40010;
    public static final int NOTIFY_FORGET_PASSWORD_SUCCESS =40011;
    public static final int NOTIFY_FORGET_PASSWORD_FAIL =40012;
    public static final int NOTIFY_GET_LAST_VERSION_SUCCESS =40013;
    public static final int NOTIFY_GET_LAST_VERSION_FAIL =40014;
    public static final int NOTIFY_EDIT_PASSWORD_SUCCESS =40015;
    public static final int NOTIFY_EDIT_PASSWORD_FAIL =40016;
    public static final int NOTIFY_ADD_BABY_SUCCESS =40017;
    public static final int NOTIFY_ADD_BABY_FAIL =40018;
    public static final int NOTIFY_DEL_BABY_SUCCESS =40019;
    public static final int NOTIFY_DEL_BABY_FAIL =40020;
    public static final int NOTIFY_EDIT_BABY_SUCCESS =40021;
    public static final int NOTIFY_EDIT_BABY_FAIL =40022;
    public static final int NOTIFY_GET_BABY_LIST_SUCCESS =40023;
    public static final int NOTIFY_GET_BABY_LIST_FAIL =40024;
    public static final int NOTIFY_EDIT_BABY_LOGO_SUCCESS =40025;
    public static final int NOTIFY_EDIT_BABY_LOGO_FAIL =40026;
    public static final int NOTIFY_UPLOAD_DATA_TO_CLOUD_SUCCESS =40027;
    public static final int NOTIFY_UPLOAD_DATA_TO_CLOUD_FAIL =40028;
    public static final int NOTIFY_DOWN_DATA_TO_CLOUD_SUCCESS =40029;
    public static final int NOTIFY_DOWN_DATA_TO_CLOUD_FAIL =40030;
    public static final int NOTIFY_GET_SMS_COUNT_SUCCESS =40031;
    public static final int NOTIFY_GET_SMS_COUNT_FAIL =40032;
    /** 获取家人列表成功 */
    public static final int NOTIFY_GET_RELATIVES_LIST_SUCCESS =40033;
    /** 获取家人列表失败 */
    public static final int NOTIFY_GET_RELATIVES_LIST_FAIL =40034;
    /** 添加家人绑定成功 */
    public static final int NOTIFY_BIND_RELATIVES_SUCCESS =40035;
    /** 添加家人绑定失败 */
    public static final int NOTIFY_BIND_RELATIVES_FAIL =40036;
    /** 解除家人绑定成功 */
    public static final int NOTIFY_UNBIND_RELATIVES_SUCCESS =40037;
    /** 解除家人绑定失败 */
    public static final int NOTIFY_UNBIND_RELATIVES_FAIL =40038;
    /** 修改家人成功 */
    public static final int NOTIFY_EDIT_RELATIVES_SUCCESS =40039;
    /** 修改家人失败 */
    public static final int NOTIFY_EDIT_RELATIVES_FAIL =40040;
    /** 获取订单列表成功 */
    public static final int NOTIFY_GET_ORDER_LIST_SUCCESS =40041;
    /** 获取订单列表失败 */
    public static final int NOTIFY_GET_ORDER_LIST_FAIL =40042;
    /** 添加订单成功 */
    public static final int NOTIFY_ADD_ORDER_SUCCESS =40043;
    /** 添加订单失败 */
    public static final int NOTIFY_ADD_ORDER_FAIL =40044;
    /**
     * Sync-state flags use a small value space separate from the notification ranges: 0 for not
     * synced, 1 for synced and 2 for the LOGO case.
     */
    public static final int IS_SYN = 1;
    public static final int NOT_SYN = 0;
    public static final int IS_SYN_LOGO = 2;

    // 连接失败 错误
    public static final int NOTIFY_CONNECT_EXCEPTION = 50001;
    // 异常
    public static final int NOTIFY_EXCEPTION = 50000;
    /**
     * User-detail edit results continue in the 50000 range right after the two general error
     * codes, not in the 40000 block.
     */
    public static final int NOTIFY_EDIT_USER_DETAILS_LOGO_SUCCESS = 50002;
    public static final int NOTIFY_EDIT_USER_DETAILS_LOGO_FAIL = 50003;
    public static final int NOTIFY_EDIT_USER_DETAILS_SUCCESS = 50004;
    public static final int NOTIFY_EDIT_USER_DETAILS_FAIL = 50005;

    // file
    public static final int EVENT_DOWN_FILE_ERROR = 1050;
    /**
     * Download events are not in name order: SUCCESS is 1049, below ERROR 1050 and ING 1051, so
     * code should match them by name and not rely on their order.
     */
    public static final int EVENT_DOWN_FILE_ING = 1051;
    public static final int EVENT_DOWN_FILE_SUCCESS = 1049;



    /**
     * GENDER_GIRL and GENDER_BOY reuse 0 and 1, the same values as NOT_SYN and IS_SYN, so the
     * context must say which group a value belongs to.
     */
    public static final int GENDER_GIRL = 0;
    public static final int GENDER_BOY = 1;
    // add edit
    public static final int ADD_BABY = 6000;
    public static final int EDIT_BABY = 6001;
    /**
     * BIND_PEOPLE extends the 6000 group as a third mode after add and edit.
     */
    public static final int BIND_PEOPLE = 6002;

    /**
     * Each F code is 10000 plus its suffix number, so F0013 is 10013 and F0027 is 10027.
     */
    public static final int F0001 =10001;
    public static final int F0002 =10002;
    public static final int F0003 =10003;
    public static final int F0004 =10004;
    public static final int F0005 =10005;
    public static final int F0006 =10006;
    public static final int F0007 =10007;
    public static final int F0008 =10008;
    public static final int F0009 =10009;
    public static final int F0010 =10010;
    public static final int F0011 =10011;
    public static final int F0012 =10012;
    public static final int F0013 =10013;
    public static final int F0014 =10014;
    public static final int F0015 =10015;
    public static final int F0016 =10016;
    public static final int F0017 =10017;
    public static final int F0018 =10018;
    public static final int F0019 =10019;
    public static final int F0020 =10020;
    public static final int F0021 =10021;
    public static final int F0022 =10022;
    public static final int F0023 =10023;
    public static final int F0024 =10024;
    public static final int F0025 =10025;
    public static final int F0026 =10026;
    public static final int F0027 =10027;


    /**
     * Action codes use the 30000 range, which no notification code above shares.
     */
    public static final int ACTION_FORGET = 30000;
    public static final int ACTION_REG = 30001;
    public static final int ACTION_ENABLE_BT = 30002;
    public static final int ACTION_INIT_GRAPH_SUCCESS = 30003;

    /**
     * History-data load results are the only codes in the 20000 range.
     */
    public static final int NOTIFY_INIT_HISTORY_DATA_SUCCESS = 20000;
    public static final int NOTIFY_INIT_HISTORY_DATA_FAIL = 20001;

}
