package cn.calsaza.uikit.common.event;

/**
 * Posted when the user confirms deleting the last recorded part.
 */
public class EventOnDeleteVideoPart {
}
