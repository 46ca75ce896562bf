/*
 * IOException for an unsupported connection type; Connector passes the requested name as the
 * message.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * 不支持的连接类型
 */
public class ConnectionNotFoundException extends IOException {

	public ConnectionNotFoundException(String s) {
		super(s);
	}
}
