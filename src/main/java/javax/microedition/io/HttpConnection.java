/*
 * MIDP-style HTTP connection contract covering the URL parts (host, port, file, query, ref),
 * request setup through the method and request properties, and the response side: code, message,
 * header fields and body streams. Typed header getters take a default value to fall back on.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * http连接
 */
public interface HttpConnection extends Connection {

	long getDate() throws IOException;

	String getEncoding();

	long getExpiration() throws IOException;

	String getFile();

	/**
	 * Together with getHeaderFieldKey, this lets callers walk the headers by position instead of
	 * by name.
	 */
	String getHeaderField(int index) throws IOException;

	String getHeaderField(String key) throws IOException;

	long getHeaderFieldDate(String key, long defaultVal) throws IOException;

	int getHeaderFieldInt(String key, int defaultVal) throws IOException;

	String getHeaderFieldKey(int index) throws IOException;

	String getHost();

	long getLastModified() throws IOException;

	long getLength();

	int getPort();

	String getProtocol();

	String getQuery();

	String getRef();

	String getRequestMethod();

	String getRequestProperty(String key);

	int getResponseCode() throws IOException;

	String getResponseMessage() throws IOException;

	String getType();

	String getURL();

	DataInputStream openDataInputStream() throws IOException;

	DataOutputStream openDataOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	/**
	 * Together with setRequestProperty, this is the request-side configuration; the getters above
	 * report what has been set.
	 */
	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;
}
