/*
 * MIDlet glue: startApp keeps one shared Game across restarts and shows it, pauseApp forwards to
 * hideNotify, and destroyApp notifies the platform then clears both statics.
 */
package game.entity;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
   public static Game game;
   public static GameMidlet midlet;

   @Override
   public final void destroyApp(boolean unconditional) {
      midlet.notifyDestroyed();
      midlet = null;
      game = null;
   }

   @Override
   public final void pauseApp() {
      game.hideNotify();
   }

   @Override
   public final void startApp() {
      midlet = this;
      if(game == null) {
         game = new Game();
      }

      Display.getDisplay(midlet).setCurrent(game);
   }
}
