package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the operator's SMS service, which MicroEmulator opens for "sms://" addresses.
 * Premium SMS is the game's billing path, so this stand-in answers unpaid: send always fails,
 * unless a test's own call to setDelivering(true) lets the messages through.
 */
public class Connection implements MessageConnection, ConnectionImplementation {

    private static boolean delivering;
    /** text of the last message let through */
    public static String lastText;

    public static void setDelivering(boolean on) {
        delivering = on;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return this;
    }

    /**
     * The type is ignored. WMA gives a binary message for "binary" and rejects unknown types.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (!delivering) {
            throw new IOException("SMS not sent: no operator here");
        }
        lastText = ((Text) msg).text;
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
