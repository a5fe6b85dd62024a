/*
 * Declares a notification listener service that overrides no callbacks and holds no state.
 */
package com.syteto.Service;

import android.annotation.SuppressLint;
import android.service.notification.NotificationListenerService;

@SuppressLint("OverrideAbstract")
public class NotificationReceiverService extends NotificationListenerService {
}
