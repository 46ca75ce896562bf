/*
 * Minimal MIDlet that keeps static handles to itself and to one lazily built Game. It shows that
 * Game on every start, and on destroy it signals the platform before dropping both handles.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import game.entity.Game;

public class CMIDlet extends MIDlet {
	public static CMIDlet midlet;
	public static Game display;
	
	public CMIDlet() {
		midlet = this;
        }
	
	public void pauseApp() {
	    byte state = Game.gameState;
    }

    public void startApp() {
    	if (display == null) display = new Game();
    	Display.getDisplay(midlet).setCurrent(display);
    }

    public void destroyApp(boolean unconditional) {
    	midlet.notifyDestroyed();
    	midlet = null;
    	display = null;
    }
}
