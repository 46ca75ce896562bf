/*
 * Models one skill of the player: its level, activation flag, point and cooldown data, and the
 * strings shown for it, all read from DataLoader and GameTables arrays indexed by skillId and
 * often by level. computeValues derives per-level numbers that buildDescription substitutes into
 * the description text, and getUpgradeText assembles the full UI text. Level-indexed lookups such
 * as getPointCost and getRequiredLevel rely on the tables having an entry for the current level,
 * and several methods treat level 14 as the top.
 */
package game.entity;

/**
 * A skill and its runtime state (level, active flag, bonus points, max level, interval, energy and
 * enhancement count), with the texts shown in the skill UI.
 */
public final class Skill {
    /**
     * In this class only setEnergy sets this: -1 when a negative energy is clamped to zero, and 0
     * when the energy passed in is positive; zero leaves it unchanged.
     */
    byte stateCode = -1;
    private final byte STATE_READY = 0;
    private final byte STATE_CASTING = 1;
    private final byte STATE_MOVING = 2;
    private final byte STATE_HITTING = 3;
    private final byte STATE_ENDING = 4;
    private final byte STATE_FINISHED = 5;
    private int skillId;
    public int level;
    private boolean active;
    private int bonusPoints;
    private int maxLevel;
    private int interval;
    private int energy;
    public static final String[] skillMessages = { "加点成功!", "技能点不够!", "等级已满!", "无此技能" };
    private int enhanceCount;

    public Skill(int skillId) {
        this(skillId, 5);
    }

    /**
     * Starts at level 0, inactive, with a 500 interval and no enhancements; the one-argument
     * constructor uses a max level of 5.
     */
    public Skill(int skillId, int maxLevel) {
        this.skillId = skillId;
        level = 0;
        active = false;
        bonusPoints = 0;
        this.maxLevel = maxLevel;
        interval = 500;
        energy = 0;
        enhanceCount = 0;
    }

    /** Replaces the M, X and Y placeholders of the skill text with the values for the given level. */
    private String buildDescription(int level) {
        short[] values = computeValues(level);
        String string = DataLoader.objectNames[skillId][1];
        // Only the first occurrence of each letter is replaced; replacements run M, then X, then
        // Y, and each search runs on the already updated string.
        int n = DataLoader.objectNames[skillId][1].indexOf("M");
        if (n != -1) {
            string = new StringBuilder(String.valueOf(DataLoader.objectNames[skillId][1].substring(0, n))).append(String.valueOf(values[0])).append(DataLoader.objectNames[skillId][1].substring(n + 1, DataLoader.objectNames[skillId][1].length())).toString();
        }
        n = string.indexOf("X");
        if (n != -1) {
            string = new StringBuilder(String.valueOf(string.substring(0, n))).append(String.valueOf(values[1])).append(string.substring(n + 1, string.length())).toString();
        }
        n = string.indexOf("Y");
        if (n != -1) {
            string = new StringBuilder(String.valueOf(string.substring(0, n))).append(String.valueOf(values[2])).append(string.substring(n + 1, string.length())).toString();
        }
        return string;
    }

    public final int getCooldownLevel() {
        return enhanceCount;
    }

    public final void setEnhanceCount(int enhanceCount) {
        this.enhanceCount = enhanceCount;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * With showNext the text describes level + 1, and at level 0 only the optional "&" is
     * produced; without it, level 0 shows level 1 and any other level shows itself. A leading "&"
     * is added whenever the current level costs points, and the name from column 2 is followed by
     * "&" before the description.
     */
    public final String getUpgradeText(boolean showNext) {
        if (showNext && level >= 14) {
            return "已到最高等级!";
        }
        StringBuffer stringBuffer = new StringBuffer();
        if (getPointCost() > 0) {
            stringBuffer.append("&");
        }
        String buildDescription = "";
        if (showNext) {
            if (level > 0) {
                stringBuffer.append(new StringBuilder(String.valueOf(DataLoader.objectNames[skillId][2])).append("&").toString());
                buildDescription = buildDescription(level + 1);
            }
        } else if (level == 0) {
            stringBuffer.append(new StringBuilder(String.valueOf(DataLoader.objectNames[skillId][2])).append("&").toString());
            buildDescription = buildDescription(1);
        } else {
            stringBuffer.append(new StringBuilder(String.valueOf(DataLoader.objectNames[skillId][2])).append("&").toString());
            buildDescription = buildDescription(level);
        }
        stringBuffer.append(buildDescription);
        return stringBuffer.toString();
    }

    /**
     * Each call shortens the interval to 400, 250 and 150 after the first, second and third calls;
     * further calls only raise the count.
     */
    public final void enhance() {
        ++enhanceCount;
        if (enhanceCount == 1) {
            interval = 400;
        }
        if (enhanceCount == 2) {
            interval = 250;
        }
        if (enhanceCount == 3) {
            interval = 150;
        }
    }

    public final void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public final int getSkillId() {
        return skillId;
    }

    public final void setBonusPoints(int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    public final int getLevel() {
        return level;
    }

    public final void setSkillId(int skillId) {
        this.skillId = skillId;
    }

    public final int getMaxLevel() {
        return maxLevel;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final int getBonusPoints() {
        return bonusPoints;
    }

    public final void setInterval(int interval) {
        this.interval = interval;
    }

    public final int getInterval() {
        return interval;
    }

    /**
     * Negative values are clamped to 0; the positive check uses the argument, so 0 leaves
     * stateCode as it was.
     */
    public final void setEnergy(int energy) {
        this.energy = energy;
        if (this.energy < 0) {
            this.energy = 0;
            stateCode = -1;
        }
        if (energy > 0) {
            stateCode = 0;
        }
    }

    public final int getEnergy() {
        return energy;
    }

    /**
     * Looks up the skill's position in the player's skillCosts; if it is absent the position stays
     * 0. Positions 0 to 6 use steps of 5, 2 and 5 per level, and any other position keeps steps of
     * 2. Example: a base of 10 in objectStats column 9 at level 3 and position 0 gives values[0] =
     * 10 + 2 * 5 = 20. Only the first three of the seven entries are filled, and each result is
     * cast to short.
     */
    public final short[] computeValues(int level) {
        short[] values = new short[7];
        int i = 0;
        for (int j = 0; j < Game.player.skillCosts.length; ++j) {
            if (Game.player.skillCosts[j] == skillId) {
                i = j;
                break;
            }
        }
        values[0] = (short) (DataLoader.objectStats[skillId][9] + (level - 1) * 2);
        values[1] = (short) (DataLoader.objectValues[skillId][4] + (level - 1) * 2);
        values[2] = (short) (DataLoader.objectValues[skillId][9] + (level - 1) * 2);
        switch (i) {
            case 0: {
                values[0] = (short) (DataLoader.objectStats[skillId][9] + (level - 1) * 5);
                values[1] = (short) (DataLoader.objectValues[skillId][4] + (level - 1) * 2);
                values[2] = (short) (DataLoader.objectValues[skillId][9] + (level - 1) * 5);
                break;
            }
            case 1: {
                values[0] = (short) (DataLoader.objectStats[skillId][9] + (level - 1) * 5);
                values[1] = (short) (DataLoader.objectValues[skillId][4] + (level - 1) * 2);
                values[2] = (short) (DataLoader.objectValues[skillId][9] + (level - 1) * 5);
                break;
            }
            case 2: {
                values[0] = (short) (DataLoader.objectStats[skillId][9] + (level - 1) * 5);
                values[1] = (short) (DataLoader.objectValues[skillId][4] + (level - 1) * 2);
                values[2] = (short) (DataLoader.objectValues[skillId][9] + (level - 1) * 5);
                break;
            }
            case 3: {
                values[0] = (short) (DataLoader.objectStats[skillId][9] + (level - 1) * 5);
                values[1] = (short) (DataLoader.objectValues[skillId][4] + (level - 1) * 2);
                values[2] = (short) (DataLoader.objectValues[skillId][9] + (level - 1) * 5);
                break;
            }
            case 4: {
                values[0] = (short) (DataLoader.objectStats[skillId][9] + (level - 1) * 5);
                values[1] = (short) (DataLoader.objectValues[skillId][4] + (level - 1) * 2);
                values[2] = (short) (DataLoader.objectValues[skillId][9] + (level - 1) * 5);
                break;
            }
            case 5: {
                values[0] = (short) (DataLoader.objectStats[skillId][9] + (level - 1) * 5);
                values[1] = (short) (DataLoader.objectValues[skillId][4] + (level - 1) * 2);
                values[2] = (short) (DataLoader.objectValues[skillId][9] + (level - 1) * 5);
                break;
            }
            case 6: {
                values[0] = (short) (DataLoader.objectStats[skillId][9] + (level - 1) * 5);
                values[1] = (short) (DataLoader.objectValues[skillId][4] + (level - 1) * 2);
                values[2] = (short) (DataLoader.objectValues[skillId][9] + (level - 1) * 5);
                break;
            }
        }
        return values;
    }

    /**
     * A skill with any level counts as active even when the flag is false.
     */
    public final boolean isActive() {
        return (level > 0) ? true : active;
    }

    public final int getPointCost() {
        return GameTables.pointCostTable[skillId][level];
    }

    public final String getName() {
        return DataLoader.objectNames[skillId][0];
    }

    /**
     * Adds one step per five levels to the base in column 0, with an extra step at level 14; for
     * example, level 7 gives base + 1 and level 14 gives base + 3. Levels above 14 and negative
     * ids give 0.
     */
    public final int getLevelIndex() {
        int objectStats = 0;
        if (skillId >= 0) {
            if (level < 14) {
                objectStats = DataLoader.objectStats[skillId][0] + level / 5;
            } else if (level == 14) {
                objectStats = DataLoader.objectStats[skillId][0] + level / 5 + 1;
            }
        }
        return objectStats;
    }

    /**
     * Same as getLevelIndex, except that level 0 gives base - 1 instead of the base.
     */
    public final int getNextLevelIndex() {
        int objectStats = 0;
        if (skillId >= 0) {
            if (level == 0) {
                objectStats = DataLoader.objectStats[skillId][0] - 1;
            } else if (level < 14) {
                objectStats = DataLoader.objectStats[skillId][0] + level / 5;
            } else if (level == 14) {
                objectStats = DataLoader.objectStats[skillId][0] + level / 5 + 1;
            }
        }
        return objectStats;
    }

    /**
     * The flag guards both this and activate, so activate raises the level by at most one until
     * deactivate resets it to 0.
     */
    public final void deactivate() {
        if (active) {
            level = 0;
            active = false;
        }
    }

    public final void activate() {
        if (!active) {
            ++level;
            active = true;
        }
    }

    /**
     * Raises the level without consulting maxLevel or bonusPoints, and always returns 0.
     */
    public final int upgrade() {
        ++level;
        return 0;
    }

    public final int getRequiredLevel() {
        return GameTables.requiredLevelTable[skillId][level];
    }

    /**
     * Compares the first range value of the first actor with the required level for the current
     * level; the codes #0 mark both lines when it is met, and #1 and #2 mark them otherwise, with
     * "&" separating the lines.
     */
    public final String getRequirementText() {
        StringBuffer stringBuffer = new StringBuffer();
        if (Game.actors[0].range[0] >= GameTables.requiredLevelTable[skillId][level]) {
            stringBuffer.append("#0技能：" + getName() + "&");
            stringBuffer.append("#0需等级：" + GameTables.requiredLevelTable[skillId][level]);
        } else {
            stringBuffer.append("#1技能：" + getName() + "&");
            stringBuffer.append("#2需等级：" + GameTables.requiredLevelTable[skillId][level]);
        }
        return stringBuffer.toString();
    }
}
