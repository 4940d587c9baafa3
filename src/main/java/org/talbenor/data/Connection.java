package org.talbenor.data;

/**
 * Hands out the push service connection.
 */
public class Connection {

	private NotificationService mNotificationService = new NotificationService();

	public NotificationService getNotificationService() {
		return mNotificationService;
	}
}
