/*
 * Picks a connection class from the URL prefix, http, file or sms, and raises
 * ConnectionNotFoundException for anything else, including https.
 */
package javax.microedition.io;

import com.yc.framework.plugin.gcf.AndroidMessageConnection;
import com.yc.framework.plugin.gcf.FileConnectionImpl;
import com.yc.framework.plugin.gcf.HttpConnectionImpl;

import java.io.IOException;

/**
 * 按URL的协议打开连接：http、file、sms
 */
public class Connector {

	public static final int READ = 1;

	/**
	 * READ_WRITE is the mode used when the caller gives none.
	 */
	public static final int READ_WRITE = 3;

	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE, false);
	}

	public static Connection open(String name, int mode) throws IOException {
		return open(name, mode, false);
	}

	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
		if (name.startsWith("http://")) {
			return new HttpConnectionImpl(name, mode, timeouts);
		} else if (name.startsWith("file://")) {
			return new FileConnectionImpl(name);
		} else if (name.startsWith("sms://")) {
			return new AndroidMessageConnection(name);
		}
		throw new ConnectionNotFoundException(name);
	}
}
