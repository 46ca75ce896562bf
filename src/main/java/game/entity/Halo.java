/*
 * Keeps per-halo unlock flags and upgrade levels in static arrays sized to haloTexts, and turns
 * gold into halo levels using GameTables.upgradeTable. activate unlocks a halo at level 1,
 * upgradeHalo raises it while below 9, and both then ask the player to recalculate stats. The text
 * getters slice each haloTexts entry, which is laid out as a title, "|", a short text, "||", and a
 * long text with an X placeholder.
 */
package game.entity;

/** Handles the upgrade logic for halo (aura) skills. */
public final class Halo {
    /** Static text descriptions for each halo used in the UI. */
    public static final String[] haloTexts = { "勇气|施加一个永久的勇气光环，提升主角的攻击力||施加一个永久的勇气光环，提升主角的X%攻击力", "专注|施加一个永久的专注光环，提升主角的命中率和闪避||施加一个永久的专注光环，提升主角的X%命中率和闪避", "知识|施加一个永久的永生光环，提升主角的暴击率||施加一个永久的永生光环，提升主角的X%暴击率", "祝福|施加一个永久的祝福光环，提升主角的防御和幸运值||施加一个永久的祝福光环，提升主角的X%防御和幸运值", "永生|施加一个永久的知识光环，提升主角的魔法和生命恢复速度||施加一个永久的知识光环，提升主角X%的魔法和生命恢复速度" };
    /** Unlocked status of each halo. */
    public static boolean[] haloUnlocked;
    /** Current upgrade level per halo. */
    public static int[] haloLevels;

    /**
     * Returns 0 when the halo is already at level 9 or more, 3 when Game.gold is below the cost in
     * column 2 of the current level's row, and 4 after paying that cost, raising the level and
     * recalculating player stats.
     */
    public static int upgradeHalo(final int index) {
        int gold = 0;

        if (Halo.haloLevels[index] < 9) {
            if (Game.gold < GameTables.upgradeTable[index][Halo.haloLevels[index]][2]) {
                gold = 3;
            } else if (Halo.haloLevels[index] < 9) {
                Game.gold -= GameTables.upgradeTable[index][Halo.haloLevels[index]][2];
                Halo.haloLevels[index]++;

                Game.player.recalcStats((byte) 1);

                gold = 4;
            }
        }

        return gold;
    }

    /**
     * Reads the given column from the row for the current level; at level 9 or above there is no
     * row, so 0 is returned instead.
     */
    public static int getHaloValue(final int index, final int column) {
        if (Halo.haloLevels[index] >= 9) return 0;
        return GameTables.upgradeTable[index][Halo.haloLevels[index]][column];
    }

    public static void resetHalos() {}

    /**
     * Indexes outside 0 to 4 match no case, yet stats are still recalculated and the menu
     * refreshed.
     */
    public static void activate(final byte index) {
        switch (index) {
            case 0:
                Halo.haloUnlocked[0] = true;
                Halo.haloLevels[0] = 1;
                break;
            case 1:
                Halo.haloUnlocked[1] = true;
                Halo.haloLevels[1] = 1;
                break;
            case 2:
                Halo.haloUnlocked[2] = true;
                Halo.haloLevels[2] = 1;
                break;
            case 3:
                Halo.haloUnlocked[3] = true;
                Halo.haloLevels[3] = 1;
                break;
            case 4:
                Halo.haloUnlocked[4] = true;
                Halo.haloLevels[4] = 1;
                break;
        }

        Game.player.recalcStats((byte) 1);

        int state = Game.gameState;
        GameMenu.update();
    }

    public static String getHaloName(final byte index) {
        if (index < 0) return "";

        final int start = Halo.haloTexts[index].indexOf("|") + 1;
        final int end = Halo.haloTexts[index].indexOf("||");

        return Halo.haloTexts[index].substring(start, end);
    }

    public static String getHaloDescription(final byte index) {
        final StringBuffer sb = new StringBuffer();

        if (Halo.haloLevels[index] >= 9) {
            sb.append("满级了").toString();
        } else {
            // Example: at level 2 the text after "||" has its first X replaced by 3, so it shows
            // the value for the next level.
            int n = Halo.haloTexts[index].indexOf("||") + 2;
            int length = Halo.haloTexts[index].length();

            String s = Halo.haloTexts[index].substring(n, length);

            n = s.indexOf("X");
            if (n != -1) {
                s = s.substring(0, n) + (Halo.haloLevels[index] + 1) + s
                        .substring(n + 1, s.length());
            }

            sb.append(s);

            if (index == 0) {
                sb.append("。该光环11级开启");
            }
            if (index == 1) {
                sb.append("。该光环22级开启");
            }

            return sb.toString();
        }

        return sb.toString();
    }

    public static String getHaloTitle(final byte index) {
        if (index < 0) return "";

        final int end = Halo.haloTexts[index].indexOf("|");

        return new StringBuffer().append(Halo.haloTexts[index].substring(0, end)).toString();
    }

    static {
        Halo.haloUnlocked = new boolean[Halo.haloTexts.length];
        Halo.haloLevels = new int[Halo.haloTexts.length];
    }
}
