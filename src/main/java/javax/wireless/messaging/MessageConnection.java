/*
 * Declares a message connection that creates Message objects by type, counts their segments, sends
 * and receives them, and can register a MessageListener for incoming messages.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * 短信连接
 */
public interface MessageConnection extends Connection {

	Message newMessage(String type);

	Message newMessage(String type, String address);

	int numberOfSegments(Message msg);

	Message receive() throws IOException, InterruptedIOException;

	void send(Message msg) throws IOException, InterruptedIOException;

	void setMessageListener(MessageListener listener) throws IOException;
}
