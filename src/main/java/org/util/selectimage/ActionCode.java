/*
 * Integer codes that tell an image screen why it was opened or which result it returns; screens
 * compare the incoming actionCode extra against them.
 */
package org.util.selectimage;

public class ActionCode {

    /*** 确定头像 ***/
    public static final int CONFIRM_IMAGE = 50001;

    /*** 产看头像 ***/
    public static final int LOOK_IMAGE = 50002;

    /*** 选择单个像图片 ***/
    public static final int SELECT_IMAGE = 50003;

    /*** 选择多个图片 ***/
    public static final int SELECT_IMAGES = 50004;

    /**
     * 拍照回调code
     */
    public final static int CAMERA = 50005;
}
