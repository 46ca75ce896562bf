/*
 * Draws short-lived on-screen messages and numbers, each advanced one frame per drawFrame call,
 * which returns true once the message is finished and can be dropped. The kind value chooses both
 * the look and the motion. Most kinds draw a label from a sprite strip plus digits and float
 * upward for 30 frames. Kinds 3, 4 and 5 slide in from the right onto one of eight stacked rows,
 * kind 17 slides in from the left onto a top row, and 19 and 20 slide onto fixed rows 2 and 3. Row
 * occupancy lives in the static slotUsed and slotUsedTop arrays shared by all instances, and
 * sprite images load lazily into static fields.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatText {
  public static Image numberSprites;
  public static Image hintSprite;
  public static Image barSprite;
  public static Image missSprite;
  public static Image giftSprite;
  /**
   * Row flags for marquee kinds 3, 4 and 5, where 1 means taken. A message claims the first free
   * row in its constructor and frees it when drawFrame finishes it.
   */
  public static int[] slotUsed = new int[8];
  /**
   * Row flags for kind 17: claimed in the constructor, freed after the hold time, and reset all at
   * once by clearSlots.
   */
  public static int[] slotUsedTop = new int[8];
  int frameCounter;
  String text;
  /**
   * Per-frame vertical step starting at -10 and raised by acceleration until it reaches -1. A
   * floating label therefore rises 10, 9, ... down to 1 pixel per frame, then keeps rising 1
   * pixel.
   */
  int velocity;
  int acceleration;
  /**
   * Horizontal slide step for the sliding kinds; marquee kinds lower it by scrollDecel each frame,
   * down to 1.
   */
  int scrollSpeed;
  int scrollDecel;
  int posX;
  int textWidth;
  public int slot;
  private int slotIndex;
  int kind;
  int baseX;
  public int baseY;
  int number;
  private ChaserActor owner;

  private FloatText(int kind, int baseX, int baseY) {
    this.text = "";
    this.velocity = -10;
    this.acceleration = 1;
    this.scrollSpeed = 18;
    this.scrollDecel = 1;
    this.posX = 0;
    this.textWidth = 0;
    this.slot = 0;
    this.slotIndex = 0;
    this.kind = kind;
    // Positions are stored shifted 25 left and 55 up from the given anchor.
    this.baseX = baseX - 25;
    this.baseY = baseY - 55;
  }

  public FloatText(int kind, int number, int x, int y) {
    this(kind, x, y);
    this.number = number;
  }

  public FloatText(int kind, String text, int x, int y) {
    this(kind, x, y);
    this.text = text;
    if (kind == 17) {
      this.slot = 0;
      // If all eight top rows are taken, the message stays on row 0 and shares it.
      for (int i = 0; i < slotUsedTop.length; i++)
        if (slotUsedTop[i] == 0) {
          this.slot = i;
          slotUsedTop[i] = 1;
          break;
        }
      this.textWidth = Layout.font.stringWidth(text);
      this.baseX = 0;
      // Start off screen on the left, one long line's width away
      this.posX = 0 - Layout.font.stringWidth("这么多字够了把。还不够你也太恶心了把 ");
    } else if (kind == 19) {
      this.textWidth = Layout.font.stringWidth(text);
      // Slides from 40 pixels beyond the 640-pixel screen width until its right edge meets the
      // screen's right side.
      this.baseX = 640 - this.textWidth;
      this.posX = 640 + 40;
      this.slot = 2;
    } else if (kind == 20) {
      this.textWidth = Layout.font.stringWidth(text);
      this.baseX = 640 - this.textWidth;
      this.posX = 640 + 40;
      this.slot = 3;
    }
  }

  public FloatText(int kind, String text, int baseX, int baseY, ChaserActor owner) {
    this(kind, baseX, baseY);
    this.text = text;
    this.owner = owner;
    int i;
    if (this.isMarquee()) {
      // Claims the first free marquee row, defaulting to row 0 when all eight are in use.
      for (this.slotIndex = 0, i = 0; i < FloatText.slotUsed.length; ++i) {
        if (FloatText.slotUsed[i] == 0) {
          this.slotIndex = i;
          FloatText.slotUsed[i] = 1;
          break;
        }
      }
      if (barSprite == null) {
        barSprite = GameUtils.loadImage("tiao");
      }
      this.textWidth = Layout.font.stringWidth(text);
      this.baseX = 640 - this.textWidth;
      // The bar width sets the start offset. For example, a 200-pixel bar and 100-pixel text start
      // posX at 740 and stop it at baseX 540.
      this.posX = 640 + barSprite.getWidth() - this.textWidth;
    }
  }

  /**
   * drawFrame loads any of these that are null on its next call, so dropped images come back on
   * demand.
   */
  public static void releaseImages() {
    hintSprite = null;
    numberSprites = null;
    barSprite = null;
    missSprite = null;
  }

  public static void clearSlots() {
    for (int i = 0; i < FloatText.slotUsedTop.length; ++i) {
      FloatText.slotUsedTop[i] = 0;
    }
  }

  private boolean isMarquee() {
    return this.kind == 4 || this.kind == 5 || this.kind == 3;
  }

  public final boolean drawFrame(Graphics g) {
    boolean ret = false;
    if (hintSprite == null) {
      hintSprite = GameUtils.loadImage("tishiwenzi");
    }
    if (numberSprites == null) {
      numberSprites = GameUtils.loadImage("suzi");
    }
    if (barSprite == null) {
      barSprite = GameUtils.loadImage("tiao");
    }
    // Only the kinds not listed draw a 56x13 label from hintSprite, taken from strip row kind*13.
    if (this.kind != 14
        && this.kind != 4
        && this.kind != 5
        && this.kind != 15
        && this.kind != 18
        && this.kind != 3
        && this.kind != 16
        && this.kind != 19
        && this.kind != 20
        && this.kind != 17) {
      g.drawRegion(
          hintSprite,
          0,
          this.kind * 13,
          56,
          13,
          0,
          this.baseX - Game.cameraX,
          this.baseY - Game.cameraY,
          0);
    }
    if (this.kind == 15) {
      if (missSprite == null) {
        missSprite = GameUtils.loadImage("miss");
      }
      g.drawImage(missSprite, this.baseX - Game.cameraX + 12, this.baseY - Game.cameraY, 0);
    }
    if (this.kind == 18) {
      if (giftSprite == null) {
        giftSprite = GameUtils.loadImage("gift");
      }
      g.drawImage(
          giftSprite,
          320 - (Layout.font.stringWidth(this.text) + FloatText.giftSprite.getWidth()) / 2,
          this.baseY,
          0);
    }
    // Draws the number right-aligned, least significant digit first at baseX+47, each further
    // digit 7 pixels left. For example, 205 puts 5 at +47, 0 at +40 and 2 at +33. Zero or negative
    // numbers draw no digits, and kind 3 never draws them. Kinds 0 and 2 use the top digit row,
    // others the row 10 pixels down.
    int num = this.number;
    for (int pos = 0; num > 0; num /= 10, ++pos) {
      if (this.kind != 3) {
        g.drawRegion(
            numberSprites,
            num % 10 * 7,
            (this.kind != 0 && this.kind != 2) ? 10 : 0,
            7,
            10,
            0,
            this.baseX + 47 - pos * 7 - Game.cameraX,
            this.baseY + 2 - Game.cameraY,
            0);
      }
    }
    if (!this.text.equals("")) {
      if (this.isMarquee()) {
        // Marquee row 0 sits lowest, with its text at y 195, and each further row sits one font
        // height higher.
        int offY = 320 - this.slotIndex * Layout.font.getHeight();
        int offX = this.posX;
        g.drawImage(FloatText.barSprite, offX - (FloatText.barSprite.getWidth() - this.textWidth - 10), offY - 126, 0);
        if (this.owner != null) {
          if (this.kind == 3) {
            // Draws the owner's animation just past the right end of the text, at a slightly
            // different offset and argument for kind 3.
            this.owner.getAnimation().draw(g, this.owner.attrs[7], 2, offX + this.textWidth, offY + 12 - 130, false);
          } else {
            this.owner.getAnimation().draw(g, this.owner.attrs[7], 0, offX + this.textWidth, offY + 5 - 124, false);
          }
        }
        GameUtils.drawTextWithOutline(g, this.text, offX - 10, offY - 125, 0, (this.kind == 4) ? 16756217 : 11395071, (this.kind == 4) ? 6030647 : 334940);
      } else if (this.kind == 19 || this.kind == 20 || this.kind == 17) {
        int offX = this.posX;
        // Rows start at y 100 and step one font height, so kind 19 sits on row 2 and kind 20 on
        // row 3.
        int offY = this.slot * Layout.font.getHeight() + 100;
        if (this.kind == 19) {
          GameUtils.drawTextWithOutline(g, this.text, offX, offY, 20, 16511911, -1);
        } else if (this.kind == 20) {
          GameUtils.drawTextWithOutline(g, this.text, offX, offY, 20, 16511911, -1);
        } else {
          GameUtils.drawTextWithOutline(g, this.text, offX, offY, 20, 11395071, 334940);
        }
      } else if (this.kind == 18) {
        GameUtils.drawTextWithOutline(g, this.text, 320 - Layout.font.stringWidth(this.text) / 2 + FloatText.giftSprite.getWidth() / 2 + 10, this.baseY - Game.cameraY + 1, 0, 11395071, 334940);
      } else if (this.kind == 16) {
        GameUtils.drawTextWithOutline(g, this.text, 320 - Layout.font.stringWidth(this.text) / 2, this.baseY - Game.cameraY + 1, 0, 11395071, 334940);
      } else {
        GameUtils.drawTextWithOutline(g, this.text, (this.kind == 4 || this.kind == 5) ? (this.baseX + 58 - Game.cameraX) : (this.baseX + 34 - Game.cameraX), this.baseY - Game.cameraY - 2, 0, 11395071, 334940);
      }
    }
    // Marquee motion: slide left by a shrinking step (18, 17, 16 ... down to 1) until posX reaches
    // baseX, then count past 30 frames and free the row.
    if (this.isMarquee()) {
      if (this.posX > this.baseX) {
        this.posX -= this.scrollSpeed;
        if (this.scrollSpeed != 1) {
          this.scrollSpeed -= this.scrollDecel;
        }
      } else {
        ++this.frameCounter;
        if (this.frameCounter > 30) {
          FloatText.slotUsed[this.slotIndex] = 0;
          ret = true;
        } else {
          if (this.velocity != -1) {
            this.velocity += this.acceleration;
          }
        }
      }
    } else if (this.kind == 17) {
      // Kind 17 slides right by a constant 18 pixels and clamps at baseX 0. It then holds until
      // the counter passes 60 and frees its top row.
      if (this.posX < this.baseX) {
        this.posX += this.scrollSpeed;
        if (this.posX > this.baseX) {
          this.posX = this.baseX;
        }
      } else {
        this.posX = this.baseX;
        ++this.frameCounter;
        if (this.frameCounter > 60) {
          FloatText.slotUsedTop[this.slot] = 0;
          ret = true;
        } else {
          if (this.velocity != -1) {
            this.velocity += this.acceleration;
          }
        }
      }
    } else if (this.kind == 19 || this.kind == 20) {
      // Kinds 19 and 20 slide left by 18 pixels, clamp at baseX, and finish once the counter
      // passes 70; they hold no row flag.
      if (this.posX > this.baseX) {
        this.posX -= this.scrollSpeed;
        if (this.posX < this.baseX) {
          this.posX = this.baseX;
        }
      } else {
        this.posX = this.baseX;
        ++this.frameCounter;
        if (this.frameCounter > 70) {
          ret = true;
        } else {
          if (this.velocity != -1) {
            this.velocity += this.acceleration;
          }
        }
      }
    } else {
      // Every other kind floats upward for 30 frames and then finishes.
      ++this.frameCounter;
      if (this.frameCounter > 30) {
        ret = true;
      } else {
        this.baseY += this.velocity;
        if (this.velocity != -1) {
          this.velocity += this.acceleration;
        }
      }
    }
    return ret;
  }
}
