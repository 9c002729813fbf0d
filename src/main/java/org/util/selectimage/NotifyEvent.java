package org.util.selectimage;

/**
 * 公共通知事件
 */
public class NotifyEvent {
    /**
     * 更新选中图片数量
     */
    public final static int EVT_UPDATE_SELECT_PHOTO_COUNT = 2095;
}
