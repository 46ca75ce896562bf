/*
 * Base of screen objects; each subclass supplies the Android view that shows it.
 */
package javax.microedition.lcdui;

import android.view.View;

/**
 * 可显示对象：屏幕内容由一个Android View承载
 */
public abstract class Displayable {

	public abstract View getView();
}
