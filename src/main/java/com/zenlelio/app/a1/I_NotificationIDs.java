/*
 * Collects notification channel IDs and notification IDs in one interface, whose fields are
 * implicitly public, static and final.
 */
package com.zenlelio.app.a1;

public interface I_NotificationIDs {
    static final String SMS_NOTIFICATION_CHANEL_ID = "sms_notification_chanel";
    static final String BT_COMMUNICATOR_NOTIFICATION_CHANNEL_ID = "bt_communicator_notification_channel";
    static final String WARNINGS_AND_ERRORS_NOTIFICATION_CHANNEL_ID = "warnings_and_errors_notification_channel";
    /**
     * The four notification IDs are distinct, so posting one does not replace another.
     */
    static final int SERVICE_NOTIFICATION_ID = 1;
    static final int SMS_RECEIVER_MAR_REQUEST_NOTIFIKATION_ID = 2;
    static final int SMS_RECEIVER_MAR_RESPONSE_NOTIFIKATION_ID = 3;
    static final int MOTION_DETECTED_NOTIFICATION_ID = 4;
}
