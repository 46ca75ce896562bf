/*
 * Base interface of every connection that Connector returns; its only operation is close.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * 连接
 */
public interface Connection {

	void close() throws IOException;
}
