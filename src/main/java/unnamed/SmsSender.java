package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message over WMA (JSR-120).
 */
public final class SmsSender {

    /**
     * Sends text to number, to the given port when port is not null. True only when the message
     * was handed to the network; any failure gives false.
     */
    public static boolean sendSms(String number, String text, String port) {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number + ((port == null) ? "" : ":" + port));
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
