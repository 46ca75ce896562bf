/*
 * Runs a dropped pickup through three states kept in attrs[3]. State 1 arcs it up and back down to
 * a rest height. State 0 rests and, with auto pickup on, slides toward the player and grants its
 * item on contact. State 2 waits for isIdle, then clears the drop's flags and removes it from
 * Pet.drops. setHome places the drop and starts state 1, onStateUpdate seeds each state as it is
 * entered, and dispatchState advances one tick. The cd counter forces state 2 after 400 ticks
 * counted from the last entry into state 1.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public class ChaserActor extends Actor {
  public static Equipment eq;
  public static final byte[] frames = new byte[] {-1, 15, 2, 3, 100, 14, 6, 7, 8, 9, 10, 11};
  public static int itemTemplateId = 26;
  public static int goldTemplateId = 27;
  Player scene;
  /**
   * Vertical step per tick in state 1. Negative values move the drop up, and gravity is added
   * after each tick that moves it.
   */
  public int fallSpeed;
  public int gravity;
  /**
   * Rest height captured when state 1 starts; the arc ends once attrs[9] reaches it.
   */
  public int y;
  public int[] values;
  /**
   * Ticks counted by dispatchState since the last entry into state 1; reaching 400 forces state 2.
   */
  short cd;

  public ChaserActor() {
    this.values = null;
    this.cd = 0;
  }

  @Override
  public void onStateUpdate() {
    switch (this.attrs[3]) {
      case 0:
        {
          this.attrs[4] = 0;
          break;
        }
      case 1:
        this.cd = 0;
        // Seeds the arc with fallSpeed of randomBelow(9) minus 18, rising by gravity 2 per tick.
        // For example, a start of -14 lifts the drop 14, 12, 10 ... pixels before it turns and
        // falls back toward the captured attrs[9].
        this.fallSpeed = GameUtils.randomBelow(9) - 18;
        this.gravity = 2;
        this.y = this.attrs[9];
        this.attrs[4] = 100;
        break;
      case 2:
        break;
    }
  }

  @Override
  public void paint(Graphics g, int n, int n2) {
    switch (this.attrs[3]) {
      case 0:
        super.paint(g, n, n2);
        break;
      case 1:
        super.paint(g, n, n2);
        break;
      case 2:
        super.paint(g, n, n2);
        break;
    }
  }

  /**
   * Grants the item the same way auto pickup does in dispatchState, only when range[14] is 0 and
   * with range[15] as the second createItem argument. It leaves the state and Pet.drops untouched.
   */
  public void pickUp(Player player) {
    if (this.range[14] == 0) {
      ChaserActor.eq = Equipment.createItem((short) 0, this.range[15]);
      Game.players[0].addItem(ChaserActor.eq, true, this);
    }
    this.clearFlag(16);
    this.clearFlag(8);
    this.setFlag(8192);
  }

  @Override
  public final void setState(final short n) {
    super.setState(n);
  }

  @Override
  public final void setHome(short n, short n2) {
    // Clamps the home point inside the map, placing it half a tile in from any edge it overshoots.
    if (n < 0) {
      n = (short)(Game.map.getTileWidth() >> 1);
    }
    if (n > Game.map.width()) {
      n = (short)(Game.map.width() - (Game.map.getTileWidth() >> 1));
    }
    if (n2 < 0) {
      n2 = (short)(Game.map.getTileHeight() >> 1);
    }
    if (n2 > Game.map.height()) {
      n2 = (short)(Game.map.height() - (Game.map.getTileHeight() >> 1));
    }
    final int tileWidth = Game.map.getTileWidth();
    final int tileHeight = Game.map.getTileHeight();
    // Points just off the left or right screen edge, within two tiles beyond cameraX or
    // cameraX+640, are pulled half a tile inside. For example, with 32-pixel tiles and cameraX
    // 100, n 90 becomes 116.
    if (n <= Game.cameraX && n > Game.cameraX - (tileWidth << 1)) {
      n = (short)(Game.cameraX + (tileWidth >> 1));
    } else if (n >= Game.cameraX + 640 && n < Game.cameraX + 640 + (tileWidth << 1)) {
      n = (short)(Game.cameraX + 640 - (tileWidth >> 1));
    }
    // Look for a free tile around a blocked position
    if (Game.map.isBlocked(n, n2)) {
      // Scans the 3x3 block of tiles around the point, starting bottom-right and moving leftward,
      // then row by row upward, and skips the centre. The scan stops at the first free position.
      n += tileWidth;
      n2 += tileHeight;
      int n3 = 0;
      for (int i = 0; i < 3; ++i) {
        for (int j = 0; j < 3; ++j) {
          if ((i != 1 || j != 1) && !Game.map.isBlocked(n, n2)) {
            n3 = 1;
            break;
          }
          n -= tileWidth;
        }
        if (n3 != 0) {
          break;
        }
        n2 -= tileHeight;
        n += tileWidth * 3;
      }
    }
    super.setHome(n, n2);
    // Flags 8 and 16 are set for the new drop; collection, the state 2 timeout and onState8 clear
    // them again and set 8192.
    this.setFlag(8);
    this.setFlag(16);
    if (this.scene != null) {
      this.scene = null;
    }
    this.setFlag(16);
    super.setState((short)1);
  }

  public final boolean isNear(final Actor actor) {
    // True only while resting, when the other actor's position (attrs[8], attrs[9]) lies inside
    // this drop's body rectangle.
    return this.attrs[3] == 0 && GameUtils.isPointInRect(actor.attrs[8], actor.attrs[9], this.getBodyRect());
  }

  @Override
  public void onAttrsBound() {
    // Range slot 14 decides whether pickup grants an item (0 does), and slot 15 is passed to
    // Equipment.createItem; both are copied from attrs 15 and 16. Starting in state 0 leaves a
    // drop bound without setHome resting where it is.
    this.range = new short[17];
    this.range[14] = this.attrs[15];
    this.range[15] = this.attrs[16];
    this.range[16] = -1;
    this.attrs[4] = 0;
    this.attrs[3] = 0;
  }

  @Override
  public final byte[][] getHitBoxes() {
    return null;
  }

  @Override
  public final boolean isSolid() {
    return false;
  }

  @Override
  public boolean dispatchState() {
    this.cd++;
    // The timeout is checked first, so a drop left in state 0 or 1 for 400 ticks vanishes without
    // being picked up.
    if (this.cd >= 400 && this.attrs[3] != 2) {
      super.setState((short)2);
    } else {
      switch (this.attrs[3]) {
        case 0:
          {
            if (Player.autoPickup && Game.player != null) {
              // The player must be within 75 on either axis to attract the drop. Collection needs
              // the drop within 16 on both axes of a point 20 above the player's attrs[9].
              if (Math.abs(Game.player.attrs[9] - this.attrs[9]) <= 75 || Math.abs(Game.player.attrs[8] - this.attrs[8]) <= 75) {
                if (Math.abs(Game.player.attrs[9] - 20 - this.attrs[9]) <= 16 && Math.abs(Game.player.attrs[8] - this.attrs[8]) <= 16) {
                  super.setState((short)2);
                  if (this.range[14] == 0) {
                    ChaserActor.eq = Equipment.createItem((short) 0, this.range[15]);
                    Game.players[0].addItem(ChaserActor.eq, true, this);
                  }
                  this.clearFlag(16);
                  this.clearFlag(8);
                  this.setFlag(8192);
                  // Finds this instance in Pet.drops by hash code and removes it, so it is no
                  // longer tracked after collection.
                  for (int i = 0; i < Pet.drops.size(); ++i) {
                    final ChaserActor chaserActor = (ChaserActor)Pet.drops.elementAt(i);
                    if (chaserActor != null && chaserActor.hashCode() == this.hashCode()) {
                      Pet.drops.removeElementAt(i);
                      break;
                    }
                  }
                }
                // Move towards the player in steps of 16
                if (Math.abs(Game.player.attrs[9] - 20 - this.attrs[9]) > 16) {
                  if (Game.player.attrs[9] - 20 > this.attrs[9]) {
                    this.attrs[9] += 16;
                  } else if (Game.player.attrs[9] - 20 < this.attrs[9]) {
                    this.attrs[9] -= 16;
                  }
                }
                if (Math.abs(Game.player.attrs[8] - this.attrs[8]) > 16) {
                  if (Game.player.attrs[8] > this.attrs[8]) {
                    this.attrs[8] += 16;
                  } else if (Game.player.attrs[8] < this.attrs[8]) {
                    this.attrs[8] -= 16;
                  }
                }
              }
            }
            break;
          }
        case 1:
          {
            // Moves only while the next position stays at or above zero. A step that would reach
            // or pass y switches to state 0 instead of moving.
            if (this.attrs[9] + this.fallSpeed >= 0) {
              if (this.attrs[9] + this.fallSpeed >= this.y) {
                super.setState((short)0);
              } else {
                this.attrs[9] += this.fallSpeed;
              }
              this.fallSpeed += this.gravity;
            }
            // Snaps to y and rests once attrs[9] is already at or below it.
            if (this.attrs[9] >= this.y) {
              this.attrs[9] = (short)this.y;
              super.setState((short)0);
              break;
            }
            break;
          }
        case 2:
          {
            // idleTime advances on every call in state 2, and removal also waits until isIdle is
            // true.
            if (this.idleTime++ > 10 && this.isIdle()) {
              this.clearFlag(16);
              this.clearFlag(8);
              this.setFlag(8192);
              for (int j = 0; j < Pet.drops.size(); ++j) {
                final ChaserActor chaserActor2 = (ChaserActor)Pet.drops.elementAt(j);
                if (chaserActor2 != null && chaserActor2.hashCode() == this.hashCode()) {
                  Pet.drops.removeElementAt(j);
                  break;
                }
              }
              break;
            }
            break;
          }
      }
    }
    return false;
  }

  @Override
  public final void onState8() {
    // Clears the same flags as collection without touching Pet.drops.
    this.clearFlag(16);
    this.clearFlag(8);
    this.setFlag(8192);
  }
}
