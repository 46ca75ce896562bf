/*
 * Tracks a player entering one or more key sequences in order and shows a prompt for each.
 * onAttrsBound unpacks every code as a triple of string indexes (prompt text, expected keys, popup
 * animation used when positive) and creates the popup sprites. attach makes this the shared
 * instance and loads the first expected sequence, applyCommand feeds keys into the matcher until
 * finished is set, and drawDialog draws a scrolling text prompt or the popups each frame and calls
 * reset once the finished display ends.
 */
package game.entity;

import javax.microedition.lcdui.Graphics;

public final class CodeDialog extends Actor {
    /**
     * Static, so it is shared by every CodeDialog: attach loads the expected keys only while it is
     * false, and reset clears it so the next attach loads again.
     */
    public static boolean initialized;
    public static CodeDialog instance;
    /**
     * Prompt text colour, toggled by drawDialog between this value and -1.
     */
    public static int blinkColor = 0x2FF6EF;
    public static int blinkCounter = 0;
    public static boolean scrolling;
    static {
        instance = new CodeDialog();
        scrolling = false;
    }
    /**
     * Horizontal scroll of an over-wide prompt in pixels; it is static and not reset when the
     * prompt changes, so it carries over between codes.
     */
    static int scrollOffset = 0;
    public boolean finished;
    public boolean repeat;
    public boolean textMode;
    public short[] codes;
    public short codeCount;
    public short titleIndex;
    public byte hintIndex;
    public EffectSprite[] popups;
    /**
     * Expected key values for the current code, filled by loadExpected; matchPos is the next index
     * to compare.
     */
    int[] expected;
    int matchPos;
    /**
     * In text mode this counts frames of the finished title before reset; in popup mode it counts
     * applyCommand calls since the last matching key.
     */
    int waitTicks;
    int codeIndex;

    public CodeDialog() {
        this.codeIndex = 0;
    }

    /**
     * Stores the sprite in the first empty slot and returns that index, or -1 when every slot is
     * taken.
     */
    private int addPopup(short layer, short id, int x, int y, byte dir) {
        for (int i = 0; i < this.popups.length; ++i) {
            if (this.popups[i] == null) {
                this.popups[i] = new EffectSprite(layer, id, x, y, dir);
                return i;
            }
        }
        return -1;
    }

    /**
     * Characters keep their char code, so '2' becomes 50, except 'a' and 'b', which become 6 and
     * 7, the raw commands that applyCommand passes through unmapped.
     */
    private void loadExpected() {
        int n = Game.strings[this.codes[this.codeIndex * 3 + 1]].length();
        int[] expected = new int[n];
        for (int i = 0; i < n; ++i) {
            expected[i] = Game.strings[this.codes[this.codeIndex * 3 + 1]].charAt(i);
            if (expected[i] == 97) {
                expected[i] = 6;
            }
            if (expected[i] == 98) {
                expected[i] = 7;
            }
        }
        this.expected = expected;
    }

    /**
     * Clears the shared initialized flag so a later attach reloads keys, changes the actor flags
     * and drops the popup array.
     */
    private void reset() {
        initialized = false;
        this.setFlag(8192);
        this.clearFlag(8);
        if (this.popups != null) {
            int i = this.popups.length;
            while (--i > 0) {
                if (this.popups[i] != null) {
                    this.popups[i] = null;
                }
            }
        }
        this.popups = null;
    }

    @Override
    public final void onStateUpdate() {
    }

    @Override
    public final byte[][] getHitBoxes() {
        return null;
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    public final void drawDialog(Graphics g) {
        if (this.textMode) {
            // The band sits near the top in game state 17 and lower down otherwise.
            int by = Game.gameState == 17 ? 15 : 230;
            // The post-increment compares the old count, so the colour flips on every seventh
            // frame.
            if (blinkCounter++ > 5) {
                blinkCounter = 0;
                blinkColor = (blinkColor == 0x2FF6EF) ? -1 : 0x2FF6EF;
            }
            GameUtils.fillRect(g, 0, by, 640, Layout.lineHeight + 10, -1409286144);
            StringBuffer buf = new StringBuffer();
            if (this.finished) {
                // The title blinks for ten frames after the last code is matched, and reset runs
                // on the eleventh.
                if (++this.waitTicks > 10) {
                    this.reset();
                } else {
                    buf.append(Game.strings[this.titleIndex]);
                    TextRenderer2.drawText(g, buf.toString(), 320, by + 5, 17, blinkColor);
                }
            } else {
                buf.append(Game.strings[this.codes[this.codeIndex * 3 + 0]]);
                String text = buf.toString();
                CodeDialog.scrolling = false;
                // Only prompts wider than 635 pixels scroll; the offset grows one pixel per frame
                // and wraps from 641 to -640, so the text moves left from x 320 and comes back in
                // from x 960.
                if (text.length() * Layout.charWidth > 635) {
                    CodeDialog.scrolling = true;
                }
                if (CodeDialog.scrolling) {
                    CodeDialog.scrollOffset++;
                }
                if (CodeDialog.scrollOffset > 640) {
                    CodeDialog.scrollOffset = -640;
                }
                // Anchor 17 is Graphics.HCENTER | TOP, so x is the centre of the text.
                TextRenderer2.drawText(g, buf.toString(),
                        CodeDialog.scrolling ? 320 - CodeDialog.scrollOffset : 320,
                        by + 5,
                        17, blinkColor);
            }
        } else if (this.finished) {
            // hintIndex counts the popups added before the closing one in onAttrsBound, so it
            // names the closing popup's slot.
            if (this.popups[this.hintIndex] != null) {
                this.popups[this.hintIndex].draw(g, 320, 192);
                if (this.popups[this.hintIndex].isFinished()) {
                    this.reset();
                }
            } else {
                this.reset();
            }
        } else if (this.popups[this.codeIndex] != null) {
            this.popups[this.codeIndex].draw(g, 320, 106);
        }
    }

    /**
     * The argument must be a CodeDialog or the cast throws ClassCastException; only the first
     * attach after a reset loads the expected keys.
     */
    public final void attach(Actor self) {
        instance = (CodeDialog) self;
        if (!initialized) {
            initialized = true;
            this.loadExpected();
        }
    }

    @Override
    public final void onAttrsBound() {
        // attrs layout: 15 text mode, 16 repeat, 17 code count, 18 title string, then three shorts
        // per code from 19.
        this.repeat = (this.attrs[16] == 1);
        this.textMode = (this.attrs[15] == 1);
        this.codeCount = this.attrs[17];
        // One slot per code plus one for the closing popup added last.
        this.popups = new EffectSprite[this.codeCount + 1];
        this.titleIndex = this.attrs[18];
        this.codes = new short[this.codeCount * 3];
        for (int i = 0; i < this.codeCount; ++i) {
            this.codes[i * 3 + 0] = this.attrs[i * 3 + 19];
            this.codes[i * 3 + 1] = this.attrs[i * 3 + 20];
            this.codes[i * 3 + 2] = this.attrs[i * 3 + 21];
            if (this.codes[i * 3 + 2] > 0) {
                this.addPopup(Game.effectAnimIndex, this.codes[i * 3 + 2], 0, 0, (byte) (-1));
                // Only codes with a popup are counted: popup ids 0, 5 and 7 give hintIndex 2, the
                // slot the closing popup then takes.
                this.hintIndex = (byte) (this.hintIndex + 1);
            }
        }
        this.addPopup(Game.effectAnimIndex, (short) 42, 320, 192, (byte) 1);
    }

    /**
     * Returns false only when repeat is set and the key does not match; otherwise true, including
     * after the dialog is finished.
     */
    final boolean applyCommand(int cmd) {
        boolean result = true;
        if (this.finished) {
            return result;
        }
        // Commands 1 to 5 become the char codes of '2', '8', '4', '6' and '5' so they compare with
        // loadExpected's values; other commands, such as 6 and 7, are compared unchanged.
        switch (cmd) {
            case 1:
                cmd = 50;
                break;
            case 2:
                cmd = 56;
                break;
            case 3:
                cmd = 52;
                break;
            case 4:
                cmd = 54;
                break;
            case 5:
                cmd = 53;
                break;
        }
        // In popup mode progress resets when six calls pass without a match: a match leaves
        // waitTicks at 0, five mismatches raise it to 5, and the sixth call clears matchPos before
        // comparing.
        if (!this.textMode && ++this.waitTicks >= 6) {
            this.waitTicks = 0;
            this.matchPos = 0;
        }
        if (cmd != this.expected[this.matchPos]) {
            if (this.repeat) {
                result = false;
            }
            return result;
        }
        this.waitTicks = 0;
        // A completed sequence moves to the next code; after the last one, finished blocks all
        // further matching.
        if (++this.matchPos == this.expected.length) {
            this.matchPos = 0;
            if (++this.codeIndex >= this.codeCount) {
                this.finished = true;
            } else {
                this.loadExpected();
            }
        }
        return result;
    }
}
