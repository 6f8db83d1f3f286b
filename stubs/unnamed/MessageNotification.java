// Stand-in for Firebase Cloud Messaging's notification part of a message.
package unnamed;

public final class MessageNotification {

    public final String body;

    public MessageNotification(NotificationParams params) {
        this.body = params.getString("body");
    }
}
