package cn.calsaza.nativeui.common.event;

/**
 * Posted when a panel over the record screen (filter, beauty) is closed.
 */
public class EventOnShortVideoDialogCancel {
}
