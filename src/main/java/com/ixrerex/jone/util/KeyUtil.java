/*
 * Holds the string names under which values are stored and read by key: action codes, account
 * credentials, relatives and user identifiers, body measurements, image and compression paths,
 * remarks, SMS alert, and date-time parts. There are only constants, so a sender and a receiver
 * agree on a key only if both use the same constant.
 */
package com.ixrerex.jone.util;

public class KeyUtil {

    public static final String KEY_ACTION_CODE = "actionCode";
    public static final String KEY_ACTION = "action";
    /**
     * KEY_RESULT_OK is the only entry whose text is upper case rather than a field-style name.
     */
    public static final String KEY_RESULT_OK= "OK";   // 是
    public static final String KEY_PASSWORD= "password";   // 密码
    public static final String KEY_AUTO_LOGIN= "autoLogin";   // 自动登录
    public static final String KEY_ACCOUNT= "account";   // 用户
    public static final String KEY_MONITOR= "monitor";   // 监护人
    public static final String KEY_RELATIVES_INFO= "relativesInfo";   // 家人信息
    /**
     * KEY_USER_ID is the only key in snake_case, so a lookup under "userId" would not find it.
     */
    public static final String KEY_USER_ID= "user_id";   // 用户id
    public static final String KEY_WEIGHT= "weight";   // 体重
    public static final String KEY_HEIGHT= "height";   // 身高
    public static final String KEY_TEMPERATURE= "temperature";   // 温度
    public static final String KEY_GENDER= "gender";   // 性别
    public static final String KEY_IMAGE_PATH= "imagePath";   // 图片路径
    public static final String KEY_COMPRESS= "compress";   //  压缩文件
    public static final String KEY_REMARK= "remark";   //  备注
    public static final String KEY_SMS_ALERT= "smsAlert";   //  短信提醒

    /**
     * Date and time are stored as five separate keys rather than as one timestamp value.
     */
    public static final String KEY_YEAR= "year";   //  年
    public static final String KEY_MONTH= "month";   // 月
    public static final String KEY_DAY= "day";   //  日
    public static final String KEY_HOUR= "hour";   //  时
    public static final String KEY_MINUTE= "minute";   //  分


}
