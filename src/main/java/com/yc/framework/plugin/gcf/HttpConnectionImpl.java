/*
 * Exposes a java.net.HttpURLConnection through the J2ME HttpConnection interface. The constructor
 * checks for an active network through AppCore's ConnectivityManager before opening the
 * connection, then sets input, optional output and a connect timeout. Getters delegate to the URL
 * or to the connection, and getResponseCode connects explicitly. Request method and properties
 * must be set before the first call that connects.
 */
package com.yc.framework.plugin.gcf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.yc.framework.core.AppCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * @ClassName: HttpConnectionImpl
 * @Description:http连接类接口实现
 */
public final class HttpConnectionImpl implements HttpConnection {

    private URL url;

    /**
     * Created unconnected in the constructor; the actual request happens on connect or on the
     * first call that needs the response.
     */
    private HttpURLConnection connection;

    /**
     * Any mode other than Connector.READ enables output; timeout true sets only a 10-second
     * connect timeout, leaving the read timeout at its default.
     */
    public HttpConnectionImpl(String url, int mode, boolean timeout) throws IOException {
	try {
	    // With no network an IOException is thrown before the URL is even parsed.
	    if (isNetworkAvailable()) {
		this.url = new URL(url);
		connection = (HttpURLConnection) this.url.openConnection();
	    } else {
		throw new IOException("No avaliable connection.");
	    }
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	    throw e;
	} catch (IOException e) {
	    e.printStackTrace();
	    throw e;
	}
	connection.setDoInput(true);
	if (mode != Connector.READ) {
	    connection.setDoOutput(true);
	}
	if (timeout) {
	    connection.setConnectTimeout(10000);
	}
    }

    /**
     * True only when an active network exists, reports connected and is in state CONNECTED; any
     * exception, such as AppCore not being ready, is logged and gives false.
     */
    private static boolean isNetworkAvailable() {
	try {
		ConnectivityManager connectivityManager = AppCore.getInstance().getActivity().getConnectivityManager();
	    if (connectivityManager != null) {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
		    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		    }
		}
	    }
	} catch (Exception e) {
	    Log.v("error", e.toString());
	}
	return false;
    }

    @Override
    public final void close() throws IOException {
	Log.d("HTTPConnection", "Connection " + url.toString()
		+ " disconnected.");
	// After disconnect the connection cannot be reused; a new instance is needed for another
	// request.
	connection.disconnect();
    }

    @Override
    public final long getDate() throws IOException {
	// Header-based getters on HttpURLConnection connect implicitly if the request has not been
	// sent.
	return connection.getDate();
    }

    @Override
    public final String getEncoding() {
	return connection.getContentEncoding();
    }

    @Override
    public final long getExpiration() throws IOException {
	return connection.getExpiration();
    }

    @Override
    public final String getFile() {
	return url.getFile();
    }

    @Override
    public final String getHeaderField(int index) throws IOException {
	return connection.getHeaderField(index);
    }

    @Override
    public final String getHeaderField(String key) throws IOException {
	return connection.getHeaderField(key);
    }

    @Override
    public final long getHeaderFieldDate(String key, long defaultVal)
	    throws IOException {
	return connection.getHeaderFieldDate(key, defaultVal);
    }

    @Override
    public final int getHeaderFieldInt(String key, int defaultVal)
	    throws IOException {
	return connection.getHeaderFieldInt(key, defaultVal);
    }

    @Override
    public final String getHeaderFieldKey(int index) throws IOException {
	return connection.getHeaderFieldKey(index);
    }

    @Override
    public final String getHost() {
	return url.getHost();
    }

    @Override
    public final long getLastModified() throws IOException {
	return connection.getLastModified();
    }

    @Override
    public final long getLength() {
	// The content length is -1 when the server sends none, widened here to long.
	return connection.getContentLength();
    }

    @Override
    public final int getPort() {
	// -1 when the URL names no explicit port.
	return url.getPort();
    }

    @Override
    public final String getProtocol() {
	return url.getProtocol();
    }

    @Override
    public final String getQuery() {
	return url.getQuery();
    }

    @Override
    public final String getRef() {
	return url.getRef();
    }

    @Override
    public final String getRequestMethod() {
	return connection.getRequestMethod();
    }

    @Override
    public final String getRequestProperty(String key) {
	return connection.getRequestProperty(key);
    }

    @Override
    public final int getResponseCode() throws IOException {
	Log.d("HTTPConnection", "Connection " + url.toString()
		+ " established.");
	// The X-Online-Host request property is only logged here, not otherwise used.
	String proxyHost = connection.getRequestProperty("X-Online-Host");
	if (proxyHost != null) {
	    Log.d("HTTPConnection", "Connection "
		    + "X-Online-Host is" + proxyHost + ".");
	}
	// connect does nothing if already connected, so calling this after streams were opened is
	// harmless.
	connection.connect();
	int code = connection.getResponseCode();
	Log.d("HTTPConnection", "Connection " + url.toString() + " response "
		+ code);
	return code;
    }

    @Override
    public final String getResponseMessage() throws IOException {
	return connection.getResponseMessage();
    }

    @Override
    public final String getType() {
	return connection.getContentType();
    }

    @Override
    public final String getURL() {
	return url.toString();
    }

    @Override
    public final DataInputStream openDataInputStream() throws IOException {
	return new DataInputStream(openInputStream());
    }

    @Override
    public final DataOutputStream openDataOutputStream() throws IOException {
	return new DataOutputStream(openOutputStream());
    }

    @Override
    public final InputStream openInputStream() throws IOException {
	// Connects if needed; HttpURLConnection throws an IOException here for error status codes.
	return connection.getInputStream();
    }

    @Override
    public final OutputStream openOutputStream() throws IOException {
	// Works only when doOutput was set, i.e. mode was not READ, and must come before reading the
	// response.
	return connection.getOutputStream();
    }

    @Override
    public final void setRequestMethod(String method) throws IOException {
	// Must be called before the connection is made.
	connection.setRequestMethod(method);
    }

    @Override
    public final void setRequestProperty(String key, String value)
	    throws IOException {
	connection.setRequestProperty(key, value);
    }

}
