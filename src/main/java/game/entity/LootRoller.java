/*
 * Rolls two reward choices when its attributes are bound and writes them to the shared static
 * arrays choiceKinds and choiceValues, replacing the earlier roll. attrs[15..52] mark which slots
 * are offered, attrs[53] is the fixed kind-2 value, and the last three attrs are the weights for
 * each kind.
 */
package game.entity;

public final class LootRoller extends Actor {
    public static int[] choiceKinds;
    public static int[] choiceValues;

    static {
        LootRoller.choiceKinds = new int[2];
        LootRoller.choiceValues = new int[2];
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final byte[][] getHitBoxes() {
        return null;
    }

    @Override
    public final void onStateUpdate() {
    }

    @Override
    public final void onAttrsBound() {
        this.range = new short[42];
        // Slot indexes with a positive attribute are grouped by kind in increasing order.
        final short[][] slotsByKind = new short[3][42];
        final short[] slotCounts = new short[3];
        // Slots 0-29 belong to kind 0, slots 30-37 to kind 1
        for (short slot = 0; slot < 38; ++slot) {
            if (this.attrs[slot + 15] > 0) {
                byte kind = -1;
                if (slot < 30) {
                    kind = 0;
                }
                if (slot >= 30 && slot < 38) {
                    kind = 1;
                }
                if (slot == 38) {
                    kind = 2;
                }
                slotsByKind[kind][slotCounts[kind]++] = slot;
            }
        }
        final short[][] pools = new short[3][];
        for (int i = 0; i < 3; ++i) {
            System.arraycopy(slotsByKind[i], 0, pools[i] = new short[slotCounts[i]], 0, slotCounts[i]);
        }
        // The kind-2 pool is replaced by the single value attrs[53].
        pools[2] = new short[1];
        pools[2][0] = this.attrs[53];
        final short[] thresholds = new short[3];
        // The weights become running totals; for example, 50, 30 and 20 give 50, 80 and 100.
        thresholds[0] = this.attrs[this.attrs.length - 3];
        thresholds[1] = (short)(this.attrs[this.attrs.length - 2] + this.attrs[this.attrs.length - 3]);
        thresholds[2] = (short)(this.attrs[this.attrs.length - 1] + thresholds[1]);
        for (int j = 0; j < 2; ++j) {
            final int roll = GameUtils.randomRange(0, 100);
            // The same roll is tested against each threshold in turn. If none passes,
            // choiceKinds[j] keeps its value from the previous call.
            if (GameUtils.rollChance(thresholds[0], roll)) {
                LootRoller.choiceKinds[j] = 0;
            }
            else if (GameUtils.rollChance(thresholds[1], roll)) {
                LootRoller.choiceKinds[j] = 1;
            }
            else if (GameUtils.rollChance(thresholds[2], roll)) {
                LootRoller.choiceKinds[j] = 2;
            }
            final int kind = LootRoller.choiceKinds[j];
            if (kind != 0) {
                if (kind != 1) {
                    if (kind == 2) {
                        LootRoller.choiceValues[j] = pools[2][0];
                    }
                }
                else {
                    // Kind-1 slots are numbered 30..37, so subtracting 30 gives 0..7.
                    LootRoller.choiceValues[j] = (pools[1][GameUtils.randomRange(0, pools[1].length - 1)] - 30);
                }
            }
            else {
                LootRoller.choiceValues[j] = pools[0][GameUtils.randomRange(0, pools[0].length - 1)];
            }
        }
    }
}
