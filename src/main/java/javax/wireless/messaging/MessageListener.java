/*
 * Callback that is passed the MessageConnection on which a message arrived.
 */
package javax.wireless.messaging;

/**
 * 收到短信的通知
 */
public interface MessageListener {

	void notifyIncomingMessage(MessageConnection conn);
}
