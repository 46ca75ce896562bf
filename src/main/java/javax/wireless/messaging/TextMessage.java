/*
 * Message whose payload is a String, set and read as text.
 */
package javax.wireless.messaging;

/**
 * 文本短信
 */
public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String data);
}
