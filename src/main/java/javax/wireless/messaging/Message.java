/*
 * Base message type that carries only an address string, which can be read and set.
 */
package javax.wireless.messaging;

/**
 * 短信
 */
public interface Message {

	String getAddress();

	void setAddress(String address);
}
