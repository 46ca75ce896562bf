/*
 * Interface for handling a URL that a MIDlet asks to open; implementations return a boolean and
 * may throw ConnectionNotFoundException.
 */
package com.yc.framework.platform;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * 处理MIDlet请求打开的URL
 */
public interface GameListener {

	boolean handleUrl(String url) throws ConnectionNotFoundException;
}
