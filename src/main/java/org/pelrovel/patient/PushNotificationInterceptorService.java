/*
 * Inherits all push-message handling unchanged from the MyChart library's Firebase messaging
 * service.
 */
package org.pelrovel.patient;

import epic.mychart.android.library.api.pushnotifications.WPAPIFirebaseMessagingService;

public class PushNotificationInterceptorService extends WPAPIFirebaseMessagingService {
}
