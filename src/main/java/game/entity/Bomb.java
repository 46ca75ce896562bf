/*
 * A breakable object that loses points when struck, shows its damage through its state, and when
 * broken drops an item and sometimes gold before hiding itself. onAttrsBound seeds range[2]
 * (remaining points, as the state formulas read it) and range[3] (the starting total) from
 * attrs[15], and copies the drop settings into range[14..22]. takeHit and onAnimEnd move it
 * between odd hit states 1, 3, 5 and even rest states 0, 2, 4. dispatchState routes hit states to
 * onAnimEnd and state 6 to onState8, which spawns the drops once the animation is idle.
 */
package game.entity;

public final class Bomb extends Actor {
    /**
     * Maps each state 0..6 to the frame with the same number, because new short[1] holds 0.
     * onStateUpdate reads entry 0 of the row.
     */
    public static final short[][] stateFrames;

    static {
        stateFrames = new short[][] { new short[1], new short[] { 1 }, new short[] { 2 }, new short[] { 3 }, new short[] { 4 }, new short[] { 5 }, new short[] { 6 } };
    }

    @Override
    public final boolean takeHit(final Actor actor, final int extra) {
        boolean hit = false;
        // States 6 and 8 are only entered once points reach zero, so a broken object ignores hits
        // and returns false.
        if (this.attrs[3] != 6 && this.attrs[3] != 8) {
            // Damage is the attacker's range[6] plus extra, and Chaser passes 200 as extra.
            this.addHp(-(actor.range[6] + extra));
            if (this.range[2] > 0) {
                // Chooses hit state 1, 3 or 5 from the share of points lost. With range[3] = 9 and
                // range[2] = 6, (9 - 6) * 3 / 9 = 1, which gives state 1 * 2 + 1 = 3. While points
                // stay above zero the quotient is 0..2.
                this.setState((short)((this.range[3] - this.range[2]) * 3 / this.range[3] * 2 + 1));
            }
            else {
                // Points at or below zero start state 6, which dispatchState hands to onState8.
                this.setState((short)6);
                // A range[14] of -1 spawns nothing; any other value is passed to
                // Raider.spawnGroup.
                if (this.range[14] != -1) {
                    Raider.spawnGroup(this.range[14], null);
                }
            }
            hit = true;
        }
        return hit;
    }

    @Override
    public final void onAttrsBound() {
        // range must exist before setState at the end. It holds what onState8 reads: range[15]
        // selects the card or box pool, range[17..19] become a card's values, range[21] is the
        // gold count and range[22] the gold percent.
        this.range = new short[23];
        // Remaining and starting points both begin at attrs[15], so the lost share starts at zero.
        this.range[3] = this.range[2] = this.attrs[15];
        this.range[14] = this.attrs[16];
        this.range[15] = this.attrs[17];
        this.range[16] = this.attrs[18];
        this.range[17] = this.attrs[19];
        this.range[18] = this.attrs[20];
        this.range[19] = this.attrs[21];
        this.range[20] = this.attrs[22];
        this.range[21] = this.attrs[23];
        this.range[22] = this.attrs[24];
        // attrs[7] gives the initial state.
        this.setState(this.attrs[7]);
    }

    @Override
    public final boolean dispatchState() {
        // When tryInteract takes the tick, the state logic is skipped. The method returns false in
        // every case.
        if (!this.tryInteract()) {
            switch (this.attrs[3]) {
                case 1:
                case 3:
                case 5:
                    this.onAnimEnd();
                    break;
                case 6:
                    this.onState8();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public final byte[][] getHitBoxes() {
        return null;
    }

    @Override
    public final void onState8() {
        // Drops are only created once the current animation is idle, so the breaking animation
        // plays out first.
        if (this.isIdle()) {
            final Player player = Game.player;
            ++player.stepCount2;
            if (this.range[2] <= 0) {
                // Half of the first player's range[34] is added to the gold chance; for example,
                // 20 adds 10 percentage points.
                final int luckBonus = Game.players[0].range[34] >> 1;
                final Actor actor = Game.findActor(ChaserActor.itemTemplateId);
                if (actor instanceof ChaserActor) {
                    final ChaserActor chaserActor = (ChaserActor)Game.cloneActor(actor, false);
                    if (chaserActor != null) {
                        // The item starts at the object's position, 3 pixels lower.
                        chaserActor.setHome(this.attrs[8], (short)(this.attrs[9] + 3));
                        short[] itemPool;
                        // There are even odds of a card (the item's range[14] = 1) or a box (0),
                        // both taken from the pool for slot range[15].
                        if (GameUtils.rollPercent(50)) {
                            itemPool = DataLoader.slotCardIds[this.range[15]];
                            chaserActor.range[14] = 1;
                        }
                        else {
                            itemPool = DataLoader.slotBoxIds[this.range[15]];
                            chaserActor.range[14] = 0;
                        }
                        if (itemPool.length != 0) {
                            int pick;
                            // Redraws a uniform index until GameUtils.rollChance(100 - pick, pick
                            // * 10) accepts it, so the chance of acceptance depends on the index.
                            do {
                                pick = GameUtils.randomBelow(itemPool.length);
                            } while (!GameUtils.rollChance(100 - pick, pick * 10));
                            final short itemId = itemPool[pick];
                            chaserActor.range[15] = (short)itemId;
                            if (chaserActor.range[14] == 1) {
                                // A card takes its frame from cardStats and carries range[17..19]
                                // as its values. A box only takes its frame from boxStats.
                                chaserActor.attrs[7] = DataLoader.cardStats[itemId][0];
                                chaserActor.values = new int[] { this.range[17], this.range[18], this.range[19] };
                            }
                            else {
                                chaserActor.attrs[7] = DataLoader.boxStats[itemId][0];
                            }
                            Pet.drops.addElement(chaserActor);
                        }
                        else {
                            // With an empty pool the clone is not queued, and its own onState8
                            // runs instead.
                            chaserActor.onState8();
                        }
                    }
                    else {
                        System.out.println(">> ERROR: \u7269\u54c1\u4e0d\u5b58\u5728!");
                    }
                }
                else {
                    System.out.println(">>ERROR: \u7269\u54c1\u84dd\u672c\u4e3a\u65e0\u6548\u84dd\u672c!!");
                }
                // A zero range[22] gives no gold. Otherwise range[21] Flyers are cloned at the
                // object's position if the percent roll, with the luck bonus added, passes.
                if (this.range[22] != 0 && GameUtils.rollPercent(this.range[22] + luckBonus)) {
                    for (int i = 0; i < this.range[21]; ++i) {
                        final Actor actor2 = Game.findActor(ChaserActor.goldTemplateId);
                        if (actor2 instanceof Flyer) {
                            final Flyer flyer = (Flyer)Game.cloneActor(actor2, false);
                            if (flyer != null) {
                                flyer.setHome(this.attrs[8], this.attrs[9]);
                                Pet.drops.addElement(flyer);
                            }
                        }
                        else {
                            System.out.println(">>ERROR: XDestructible \u7269\u54c1\u84dd\u672c\u4e3a\u65e0\u6548\u84dd\u672c!!");
                        }
                    }
                }
            }
        }
        // Once idle, the object drops flags 16 and 8 and sets 8192, which makes isSolid false.
        if (this.isIdle()) {
            this.clearFlag(16);
            this.clearFlag(8);
            this.setFlag(8192);
        }
    }

    @Override
    public final void onAnimEnd() {
        if (this.isIdle()) {
            // After a hit animation, zero points lead to state 8. Otherwise the matching even rest
            // state comes from the same formula as in takeHit; for example, 3 lost of 9 gives
            // state 2.
            if (this.range[2] <= 0) {
                this.setState((short)8);
            }
            else {
                this.setState((short)((this.range[3] - this.range[2]) * 3 / this.range[3] * 2 + 0));
            }
        }
    }

    @Override
    public final void setDirection(final short n) {
        // attrs[15] also held the starting points read in onAttrsBound. Here it takes the heading
        // before the frame is refreshed.
        this.attrs[15] = n;
        this.onStateUpdate();
    }

    @Override
    public final void syncDirection() {
        this.attrs[16] = this.direction;
    }

    @Override
    public final boolean isSolid() {
        // The object is solid only outside states 6 and 8 and while flag 8192 is clear.
        return this.attrs[3] != 6 && this.attrs[3] != 8 && !this.hasFlag(8192);
    }

    @Override
    public final void onState2() {
    }

    @Override
    public final void onStateUpdate() {
        // States past the table, such as 8, keep the current frame.
        if (this.attrs[3] < Bomb.stateFrames.length) {
            super.setFrame(Bomb.stateFrames[this.attrs[3]][0]);
        }
    }
}
