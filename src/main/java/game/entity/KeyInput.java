/*
 * Turns queued key events or a recorded replay into per-frame key bitmasks. Events enter through
 * enqueueKey into a six-slot ring buffer. Each update call takes one step: a queued mask (or
 * fallbackKeys when the queue is empty), or, while replaying, one decoded replay step. It then
 * derives which bits went down and up since the previous frame and tracks quick repeated presses.
 * All state is static, so update must run once per frame before isKeyDown, hasKeyPressed or
 * matchesKeys are read, and reset clears everything except the replay tokens.
 */
package game.entity;

import java.util.Vector;

public final class KeyInput {
   /**
    * Ring buffer of masks from enqueueKey: queueHead is the next slot to read and queueTail the
    * next to write. One slot always stays empty so that head == tail means empty, which leaves
    * room for five entries.
    */
   private static int[] keyQueue = new int[6];
   /**
    * Replay script held as decimal strings in groups of four: key selector, action type, hold
    * counter, and an outer counter that update reads at index 3.
    */
   private static Vector replayTokens = new Vector();
   public static boolean replaying = false;
   public static int keysDown;
   public static int keysPressed;
   private static int keysReleased;
   /**
    * Mask pressed again within fewer than four frames of its previous press; cleared on the next
    * frame with no press.
    */
   private static int doubleTapKeys;
   /**
    * Mask of the last press that could start a double tap; zeroed once a double tap completes, so
    * a third quick tap starts a new pair.
    */
   private static int lastKeys;
   private static int framesSincePress = 0;
   /**
    * Mask reported on frames when the queue is empty, so a held key persists without new queue
    * entries.
    */
   public static int fallbackKeys;
   private static int queueTail = 0;
   private static int queueHead = 0;

   public static void reset() {
      keysDown = 0;
      keysPressed = 0;
      keysReleased = 0;
      doubleTapKeys = 0;
      lastKeys = 0;
      framesSincePress = 0;
      fallbackKeys = 0;

      for(int i = 0; i < 6; ++i) {
         keyQueue[i] = 0;
      }

      queueHead = 0;
      queueTail = 0;
      System.out.println("案件释放");
   }

   /**
    * Appends rather than replaces, so unconsumed tokens from an earlier call stay in front; update
    * turns replaying off once the list empties.
    */
   public static void loadReplay(int[] data) {
      replaying = true;

      for(int i = 0; i < data.length; ++i) {
         replayTokens.addElement(String.valueOf(data[i]));
      }

   }

   public static boolean enqueueKey(int keyCode) {
      // Writes one slot ahead and refuses when that would meet the head: with head 0 and tail 5,
      // nextTail is 0, so the sixth key is dropped and false is returned.
      int nextTail = (queueTail + 1) % 6;
      boolean success = nextTail != queueHead;
      if (success) {
         keyQueue[queueTail] = keyCode;
         queueTail = nextTail;
      }

      return success;
   }

   public static void update() {
      int keysNow;
      int buttonMask;
      int actionType;
      int keyCode;
      // Replay mode ignores the queue and fallbackKeys entirely.
      if (replaying) {
         if (replayTokens.size() == 0) {
            replaying = false;
            if (Game.gameState == 8) {
               Game.enterState(Game.gameState);
            }
            return;
         }

         // Only the first four tokens are read, so the list must hold a whole group or elementAt
         // throws.
         keyCode = Integer.parseInt((String)replayTokens.elementAt(2));
         actionType = Integer.parseInt((String)replayTokens.elementAt(1));
         buttonMask = Integer.parseInt((String)replayTokens.elementAt(3));
         // Selector n gives the mask keyToMask returns for code 48 + n when n is 0 to 9, and for
         // codes 42 and 35 when n is 10 and 11; any other selector sets every bit.
         switch (Integer.parseInt((String)replayTokens.elementAt(0))) {
            case 0:
               keysNow = 16;
               break;
            case 1:
               keysNow = 32;
               break;
            case 2:
               keysNow = 1;
               break;
            case 3:
               keysNow = 128;
               break;
            case 4:
               keysNow = 4;
               break;
            case 5:
               keysNow = 262144;
               break;
            case 6:
               keysNow = 8;
               break;
            case 7:
               keysNow = 2048;
               break;
            case 8:
               keysNow = 2;
               break;
            case 9:
               keysNow = 8192;
               break;
            case 10:
               keysNow = 16384;
               break;
            case 11:
               keysNow = 32768;
               break;
            default:
               keysNow = -1;
         }

         // Action type 2 drops this key from keysDown first, so the lines below count it as a
         // fresh press even if it was already held.
         if (actionType == 2) {
            keysDown &= -1 - keysNow;
         }

         // Trace of group [s, a, 2, 1]: two frames hold the key while index 2 counts down to 0;
         // the third frame resets all input and lowers index 3 to 0; the fourth removes the group
         // and reports the key released.
         if (keyCode == 0) {
            // This leaves keysNow at zero, so the release frame reports no key held.
            keysNow &= -1 - keysNow;
            if (buttonMask > 0) {
               reset();
               replayTokens.removeElementAt(3);
               replayTokens.insertElementAt(String.valueOf(buttonMask - 1), 3);
               return;
            }

            replayTokens.removeElementAt(3);
            replayTokens.removeElementAt(2);
            replayTokens.removeElementAt(1);
            replayTokens.removeElementAt(0);
         } else if (keyCode > 0) {
            replayTokens.removeElementAt(2);
            replayTokens.insertElementAt(String.valueOf(keyCode - 1), 2);
         }

         // Pressed bits are down now but not last frame, released bits the reverse: going from
         // 0b0001 to 0b0011 gives pressed 0b0010 and released 0.
         keysPressed = keysNow & (-1 - keysDown);
         keysReleased = keysDown & (-1 - keysNow);
         keysDown = keysNow;
      } else {
         // One queued mask is consumed per frame, so a burst of enqueued keys is spread over
         // successive updates.
         if (queueTail == queueHead) {
            keysNow = fallbackKeys;
         } else {
            keysNow = keyQueue[queueHead];
            queueHead = (queueHead + 1) % 6;
         }

         keysPressed = keysNow & (-1 - keysDown);
         keysReleased = keysDown & (-1 - keysNow);
         keysDown = keysNow;
      }

      ++framesSincePress;
      if (keysPressed != 0) {
         // Example: press A with the counter reset to 0, release, then press A three frames later;
         // the counter is 3, below 4, and the mask matches, so doubleTapKeys becomes A. Pressing a
         // different key instead starts a new pair.
         if (lastKeys != 0 && framesSincePress < 4 && lastKeys == keysPressed) {
            doubleTapKeys = keysPressed;
            lastKeys = 0;
         } else {
            framesSincePress = 0;
            doubleTapKeys = 0;
            lastKeys = keysPressed;
         }
      } else if (doubleTapKeys != 0) {
         doubleTapKeys = 0;
      }

   }

   public static boolean isKeyDown(int bitMask) {
      return (keysDown & bitMask) != 0;
   }

   public static boolean hasKeyPressed() {
      return keysPressed != 0;
   }

   public static boolean matchesKeys(int bitMask) {
      // A zero mask matches only a frame with no new press; otherwise any shared bit counts, so
      // mask 0b0101 matches a press of 0b0100.
      return bitMask == 0 && keysPressed == 0 || (keysPressed & bitMask) != 0;
   }

   /**
    * Codes map in pairs to one mask, such as 1 and 50; unlisted codes give 0, which isKeyDown
    * always reports as up.
    */
   public static int keyToMask(int keyCode) {
      int mask;
      switch (keyCode) {
         case -1:
            mask = 524288;
            break;
         case 1:
         case 50:
            mask = 1;
            break;
         case 2:
         case 56:
            mask = 2;
            break;
         case 3:
         case 52:
            mask = 4;
            break;
         case 4:
         case 54:
            mask = 8;
            break;
         case 5:
         case 53:
            mask = 262144;
            break;
         case 6:
            mask = 65536;
            break;
         case 7:
            mask = 131072;
            break;
         case 35:
            mask = 32768;
            break;
         case 42:
            mask = 16384;
            break;
         case 48:
            mask = 16;
            break;
         case 49:
            mask = 32;
            break;
         case 51:
            mask = 128;
            break;
         case 55:
            mask = 2048;
            break;
         case 57:
            mask = 8192;
            break;
         default:
            mask = 0;
      }

      return mask;
   }
}
