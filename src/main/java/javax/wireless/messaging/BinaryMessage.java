/*
 * Message whose payload is a raw byte array instead of text.
 */
package javax.wireless.messaging;

/**
 * 数据短信
 */
public interface BinaryMessage extends Message {

	byte[] getPayloadData();

	void setPayloadData(byte[] data);
}
