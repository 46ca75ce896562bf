/*
 * Models one inventory item as a short[] attrs record plus optional stat arrays, and reads its
 * fixed data from DataLoader tables chosen by kind (attrs[0]) and id (attrs[1]). createItem seeds
 * an item, rollStats may then add random bonus, extra and resist entries in three gated tiers, and
 * enhance, upgrade and tryUpgrade grow baseStats. Getters and the describe/buildDetail text
 * builders only read state, while upgrade and tryUpgrade change shared state in Game (diamonds,
 * players[0]'s bag) and ask the player to recalculate stats. Every table lookup assumes attrs[1]
 * is a valid row for the item's kind.
 */
package game.entity;

import java.util.Enumeration;

public final class Equipment {
   /**
    * Labels indexed by stat slot; buildDetail walks all twelve and upgrade loops over this length,
    * so it must stay equal to the baseStats length of 12.
    */
   static String[] attrNames = new String[]{
      "\u751f\u547d\u503c",
      "\u6700\u5927\u751f\u547d\u503c",
      "\u9b54\u6cd5\u503c",
      "\u6700\u5927\u9b54\u6cd5\u503c",
      "\u653b\u51fb\u529b",
      "\u9632\u5fa1\u529b",
      "\u66b4\u51fb\u7387",
      "\u56de\u907f\u503c",
      "\u5e78\u8fd0\u503c",
      "\u653b\u51fb\u52a0\u6210",
      "\u9632\u5fa1\u529b\u52a0\u6210",
      "\u5347\u7ea7\u7ecf\u9a8c"
   };
   /**
    * Four labels, one per bonusStats kind drawn by randomBelow(4) in rollStats.
    */
   static String[] statNames = new String[]{
      "\u529b\u91cf", "\u654f\u6377", "\u8010\u529b", "\u7cbe\u51c6"
   };
   /**
    * Five labels, one per resistStats kind drawn by randomBelow(5) in rollStats.
    */
   static String[] resistNames = new String[]{
      "\u6297\u6027\u71c3\u70e7", "\u6297\u6027\u51b0\u51bb", "\u6297\u6027\u4e2d\u6bd2", "\u6297\u6027\u7729\u6655", "\u6297\u6027\u51cf\u901f"
   };
   public static short[] levelCaps = new short[]{0, 30};
   /**
    * One row per enhance grade: the applied percent is row[0] plus randomBelow(row[1]), so grade
    * must be 0 to 6.
    */
   private static final int[][] enhanceRanges = new int[][]{
      {15, 75}, {15, 75}, {10, 65}, {10, 55}, {10, 45}, {10, 35}, {10, 25}
   };
   public static final String[] gemNames = new String[]{
      "\u653b\u51fb\u77f3", "\u9632\u5fa1\u77f3", "\u56de\u907f\u77f3", "\u66b4\u51fb\u77f3", "\u5e78\u8fd0\u4e4b\u77f3", "\u5b9d\u7bb1\u4e4b\u77f3", "\u7cbe\u534e\u4e4b\u77f3"
   };
   public static final String[] bonusNames = new String[]{
      "\u653b\u51fb\u529b", "\u9632\u5fa1\u529b", "\u56de\u907f\u7387", "\u66b4\u51fb\u7387", "\u5e78\u8fd0\u503c", "\u5b9d\u7bb1\u7b49\u7ea7", "\u5b9d\u7bb1\u968f\u673a\u6982\u7387"
   };
   public static final String[] upgradeEffects = new String[]{
      "\u653b\u51fb+10%", "\u9632\u5fa1+5", "\u56de\u907f+1", "\u66b4\u51fb+1%", "\u5e78\u8fd0\u503c+1", "\u5b9d\u7bb1\u5347\u4e00\u7ea7", ""
   };
   public static final String[] upgradeMessages = new String[]{
      "\u8be5\u88c5\u5907\u5df2\u5230\u9876\u7ea7,\u4e0d\u80fd\u5347\u7ea7\u4e86!", "\u5b9d\u77f3\u4e0d\u8db3,\u4e0d\u80fd\u5347\u7ea7!", "\u606d\u559c\u4f60,\u5347\u7ea7\u6210\u529f\u4e86!"
   };
   /**
    * Slots used here: 0 kind, 1 id, 3 packed code, 4 and 5 current and maximum level for
    * tryUpgrade, 6 checked for 1 before recalculating stats, 7 enhance percent, 8 to 10 set by
    * enhance or rollStats, 12 quality tier 0 to 4, 14 sub-step inside the tier.
    */
   public short[] attrs = new short[16];

   /**
    * Twelve slots from the constructor; createItem fills it for kinds 0 and 1, and enhance,
    * upgrade and tryUpgrade change it in place.
    */
   public short[] baseStats;

   /**
    * Pairs of (statNames index, value); stays null unless rollStats passes its first roll.
    */
   public short[] bonusStats;

   /**
    * Pairs of (attrNames index, value); filled from tier two onward, and tier three puts new pairs
    * in front of the old ones.
    */
   public short[] extraStats;

   /**
    * Pairs of (resistNames index, percent); percents can be negative.
    */
   public short[] resistStats;

   /**
    * Kinds 1 and 0 copy twelve values of their DataLoader row into baseStats; kind 2 only gets
    * kind, id and code.
    */
   public static Equipment createItem(short type, short id) {
      Equipment item = new Equipment();
      item.attrs[0] = type;
      item.attrs[1] = id;
      // type and id packed into one code
      item.attrs[3] = (short)(type << 12 | id);
      if(item.attrs[0] == 1) {
         // Throws if the cardValues row is shorter than twelve entries.
         System.arraycopy(DataLoader.cardValues[item.attrs[1]], 0, item.baseStats, 0, item.baseStats.length);
         // A card starts at level 1 of 10, tier 0 and sub-step 0.
         item.attrs[4] = 1;
         item.attrs[5] = 10;
         item.attrs[11] = -1;
         item.attrs[12] = 0;
         item.attrs[14] = 0;
      }
      else if(item.attrs[0] == 0) {
         System.arraycopy(DataLoader.boxValues[item.attrs[1]], 0, item.baseStats, 0, item.baseStats.length);
         item.attrs[4] = 1;
         // A box's maximum of 6 is what tryUpgrade compares against, minus one, for boxes.
         item.attrs[5] = 6;
      }

      return item;
   }

   /**
    * Each tier needs the previous one, via the attrs[12] checks, so the rolls compound; a null
    * chances gives 40 percent each, else chances[0..2] are per-mille odds. Values come from
    * cardStats[id][2] whatever the kind.
    */
   public static void rollStats(Equipment item, int[] chances) {
      boolean[] rolls;
      if(chances == null) {
         rolls = new boolean[]{
            GameUtils.rollPercent(40), GameUtils.rollPercent(40), GameUtils.rollPercent(40)
         };
      }
      else {
         rolls = new boolean[]{
            GameUtils.rollChance(chances[0], 1000), GameUtils.rollChance(chances[1], 1000), GameUtils.rollChance(chances[2], 1000)
         };
      }

      if(rolls[0]) {
         item.attrs[12] = 1;
         // Shifting left by one turns a pair count into an array length, so entries always come in
         // (kind, value) pairs.
         int count = GameUtils.randomRange(1, 2) << 1;
         item.bonusStats = new short[count];

         for(int pos = 0; pos < count; pos += 2) {
            int rank = pos / 2 + 1;
            item.bonusStats[pos] = (short)GameUtils.randomBelow(4);
            // The value is rank times cardStats[id][2] over two: with 20 there, rank 1 gets 10 and
            // rank 2 gets 20.
            item.bonusStats[pos + 1] = (short)(rank * DataLoader.cardStats[item.attrs[1]][2] / 2);
         }
      }

      if(item.attrs[12] == 1 && rolls[1]) {
         item.attrs[12] = 2;
         int count = GameUtils.randomRange(1, 2) << 1;
         item.extraStats = new short[count];

         for(int pos = 0; pos < count; pos += 2) {
            int rank = pos / 2 + 1;

            short stat;
            // Draws again until the kind is neither 0 nor 2, the -1 start forcing at least one
            // draw; buildDetail skips the same two kinds.
            for(stat = -1; stat == 0 || stat == 2 || stat == -1; item.extraStats[pos] = stat = (short) GameUtils.randomBelow(10)) {
               ;
            }

            // The power term is powInt(-1, 2) for rank 1 and powInt(0, 2) for rank 2.
            item.extraStats[pos + 1] = (short)Game.players[0].calcDamage(stat, GameUtils.powInt(rank - 2, 2), DataLoader.cardStats[item.attrs[1]][2]);
         }
      }

      if(item.attrs[12] == 2 && rolls[2]) {
         item.attrs[12] = 3;
         int count = GameUtils.randomRange(7, 9) << 1;
         // Tier two always ran by now, so kept is not null; the old pairs move to the end and new
         // pairs fill the front.
         short[] kept = item.extraStats;
         item.extraStats = new short[count + kept.length];
         System.arraycopy(kept, 0, item.extraStats, count, kept.length);

         for(int pos = 0; pos < count; pos += 2) {
            int rank = pos / 2 + 1;

            short stat;
            for(stat = -1; stat == 0 || stat == 2 || stat == -1; item.extraStats[pos] = stat = (short) GameUtils.randomBelow(10)) {
               ;
            }

            // This uses rank - 1, not rank - 2: rank 1 passes powInt(0, 2).
            item.extraStats[pos + 1] = (short)Game.players[0].calcDamage(stat, GameUtils.powInt(rank - 1, 2), DataLoader.cardStats[item.attrs[1]][2]);
         }

         // Replaces whatever enhance stored in attrs[8].
         item.attrs[8] = (short) GameUtils.randomBelow(7);
         int resistCount = GameUtils.randomRange(0, 2);
         // Category comes from the kind's DataLoader table; category 0 items get no resist
         // entries.
         if(item.getCategory() != 0) {
            int resistLength = resistCount * 2;
            item.resistStats = new short[resistLength];

            for(int pos = 0; pos < resistLength; pos += 2) {
               int kind = GameUtils.randomBelow(5);
               // The difference can go below zero, e.g. 10 - 50 = -40; buildDetail hides values
               // that are not positive.
               int value = GameUtils.randomBelow(100) - GameUtils.randomBelow(80);
               item.resistStats[pos] = (short)kind;
               item.resistStats[pos + 1] = (short)value;
            }
         }
      }

   }

   /**
    * Only baseStats is allocated; the other stat arrays stay null until rollStats fills them.
    */
   public Equipment() {
      this.baseStats = new short[12];
   }

   /**
    * Compares display names only, so items of different kinds with the same name count as equal.
    */
   public static final boolean isSameName(Equipment first, Equipment second) {
      return first.getName().equals(second.getName());
   }

   /**
    * Makes one item per id in row 8 of the card, box and object id tables, in that order; index
    * runs across all three loops, so the array is filled exactly.
    */
   public static final Equipment[] createAll() {
      int cardCount = DataLoader.slotCardIds[8].length;
      int boxCount = DataLoader.slotBoxIds[8].length;
      int objectCount = DataLoader.slotObjectIds[8].length;
      Equipment[] items = new Equipment[cardCount + boxCount + objectCount];
      int index = 0;

      int slot;
      for(slot = 0; slot < cardCount; ++index) {
         items[index] = createItem((short)1, DataLoader.slotCardIds[8][slot]);
         ++slot;
      }

      for(slot = 0; slot < boxCount; ++index) {
         items[index] = createItem((short)0, DataLoader.slotBoxIds[8][slot]);
         ++slot;
      }

      for(slot = 0; slot < objectCount; ++index) {
         items[index] = createItem((short)2, DataLoader.slotObjectIds[8][slot]);
         ++slot;
      }

      return items;
   }

   /**
    * Column 1 of the kind's name table; unknown kinds get a fixed placeholder.
    */
   private String getInfo() {
      String info;
      switch(this.attrs[0]) {
      case 0:
         info = DataLoader.boxNames[this.attrs[1]][1];
         break;
      case 1:
         info = DataLoader.cardNames[this.attrs[1]][1];
         break;
      case 2:
         info = DataLoader.objectNames[this.attrs[1]][1];
         break;
      default:
         info = "\u65e0\u63cf\u8ff0";
      }

      return info;
   }

   /**
    * Each entry ends with '&', and base entries start with '@' followed by the quality tier.
    */
   private String buildDetail() {
      StringBuffer buffer = new StringBuffer();
      int idx;
      if(attrNames.length > 0) {
         buffer.append("@" + this.attrs[12] + "\u57fa\u7840\u6570\u503c: &");
      }

      for(idx = 0; idx < attrNames.length; ++idx) {
         short value;
         if(this.attrs[0] == 1) {
            // Cards show their changed baseStats and fall back to the table value when the slot is
            // zero or negative.
            value = this.baseStats[idx] > 0?this.baseStats[idx]: DataLoader.cardValues[this.attrs[1]][idx];
         }
         else {
            // Every non-card kind reads boxValues here, objects included.
            value = DataLoader.boxValues[this.attrs[1]][idx];
         }

         // A slot shows only if the cardValues row for this id has a positive entry there and the
         // chosen value is positive; the length check keeps the lookup inside that table.
         if(this.attrs[1] < DataLoader.cardValues.length && DataLoader.cardValues[this.attrs[1]][idx] > 0) {
            if(value > 0) {
               buffer.append("@" + this.attrs[12] + attrNames[idx] + ": +" + value);
               // One label, matched by string equality, gets a percent sign.
               if(attrNames[idx].equals("\u9632\u5fa1\u529b\u52a0\u6210")) {
                  buffer.append("%");
               }

               buffer.append("&");
            }
         }
      }

      // The added-values header appears once, only if at least one of the three arrays has
      // entries.
      if((this.bonusStats != null && this.bonusStats.length != 0 || this.extraStats != null && this.extraStats.length != 0 || this.resistStats != null && this.resistStats.length != 0)) {
         buffer.append("@\u9644\u52a0\u6570\u503c: &");
      }

      int kind;
      if(this.bonusStats != null) {
         for(idx = 0; idx < this.bonusStats.length; idx += 2) {
            int stat = this.bonusStats[idx];
            if(this.bonusStats[idx + 1] > 0) {
               buffer.append(statNames[stat] + ": +" + this.bonusStats[idx + 1]);
               buffer.append("&");
            }
         }
      }

      if(this.extraStats != null) {
         for(idx = 0; idx < this.extraStats.length; idx += 2) {
            kind = this.extraStats[idx];
            // Skips kinds 0 and 2, the same ones rollStats never draws.
            if(kind != 0 && kind != 2) {
               short extraValue = this.extraStats[idx + 1];
               if(extraValue > 0) {
                  buffer.append(attrNames[kind] + ": +" + extraValue);
                  buffer.append("&");
               }
            }
         }
      }

      if(this.resistStats != null) {
         for(idx = 0; idx < this.resistStats.length; idx += 2) {
            kind = this.resistStats[idx];
            int resistValue = this.resistStats[idx + 1];
            if(resistValue > 0) {
               buffer.append(resistNames[kind] + ": +" + resistValue + "%");
               buffer.append("&");
            }
         }
      }

      return buffer.toString();
   }

   /**
    * Returns the first category-4 bag item whose description parses to this item's slot type; with
    * several matches the bag's enumeration order picks one. A non-numeric description throws
    * NumberFormatException.
    */
   private Equipment findMatching() {
      Enumeration keys = Game.players[0].bag.keys();

      Equipment candidate;
      while(keys.hasMoreElements()) {
         candidate = (Equipment)Game.players[0].bag.get(keys.nextElement());
         if(candidate.getCategory() == 4) {
            String description = candidate.getDescription();
            if(description != null && !"".equals(description) && Integer.parseInt(description) == this.getSlotType()) {
               return candidate;
            }
         }
      }

      candidate = null;
      return candidate;
   }

   /**
    * Counts the player's items of the matched kind, or 0 when nothing matches.
    */
   private int countMatching() {
      Equipment match = this.findMatching();
      return match != null?(int)Game.players[0].countItemsOfKind(match):0;
   }

   /**
    * Kind 0 layout depends on category; kind 1 gives either a multi-line card with name, level,
    * quality and details or one short line. Other kinds yield an empty string.
    */
   final String describe(boolean multiline) {
      StringBuffer buffer = new StringBuffer();
      switch(this.attrs[0]) {
      case 0:
         switch(this.getCategory()) {
         case 1:
         case 4:
            buffer.append(this.getName());
            buffer.append("  ");
            buffer.append(this.getInfo());
            break;
         case 2:
            buffer.append(this.getInfo());
            break;
         default:
            buffer.append(this.getName());
            if(multiline) {
               buffer.append("&");
            }
            else {
               buffer.append(" ");
            }

            buffer.append(this.getInfo());
         }
         break;
      case 1:
         if(multiline) {
            buffer.append("@" + this.attrs[12] + this.getName() + "&");
            buffer.append("@" + this.attrs[12] + "\u9700\u8981\u7b49\u7ea7: ");
            buffer.append(this.getLevelReq());
            buffer.append("&");
            buffer.append("@" + this.attrs[12] + "\u54c1\u8d28: ");
            switch(this.attrs[12]) {
            case 0:
               buffer.append("\u767d\u8272");
               break;
            case 1:
               buffer.append("\u7eff\u8272");
               break;
            case 2:
               buffer.append("\u7d2b\u8272");
               break;
            case 3:
               buffer.append("\u7ea2\u8272");
               break;
            case 4:
               buffer.append("\u91d1\u8272");
            }

            // Sub-step is stored from 0, so it is shown plus one.
            buffer.append((this.attrs[14] + 1) + "\u7ea7");
            buffer.append("&");
            buffer.append(this.buildDetail());
         }
         else {
            buffer.append(this.getName());
            buffer.append("  \u9700\u8981\u7b49\u7ea7");
            buffer.append(this.getLevelReq());
            buffer.append(" ");
            buffer.append(this.getInfo());
         }
      }

      return buffer.toString();
   }

   public final short getKind() {
      return this.attrs[0];
   }

   /**
    * Scales every base stat but slot 7 by (100 + percent) / 100 with integer truncation: 200 at 40
    * percent becomes 280. Results beyond short range wrap.
    */
   public final void enhance(int grade) {
      int percent = enhanceRanges[grade][0] + GameUtils.randomBelow(enhanceRanges[grade][1]);

      int idx;
      for(idx = 0; idx < this.baseStats.length; ++idx) {
         if(idx != 7) {
            this.baseStats[idx] = (short)(this.baseStats[idx] * (percent + 100) / 100);
         }
      }

      this.attrs[7] = (short)percent;
      // Only category 0 cards get these: grade 0 stores 5 and 2, and each grade adds 5 and 3.
      if(DataLoader.cardStats[this.attrs[1]][3] == 0) {
         this.attrs[8] = (short) GameUtils.randomBelow(4);
         this.attrs[9] = (short)((grade - 1) * 5 + 10);
         this.attrs[10] = (short)((grade - 1) * 3 + 5);
      }

   }

   public final int upgrade(int mode) {
      int result = 0;
      // Goes ahead unless the tier is already 4 and either the sub-step is 4 or mode is 0; mode 0
      // raises the tier directly, mode 1 pays for one sub-step.
      if(this.attrs[14] != 4 && mode != 0 || this.attrs[12] != 4) {
         if(mode == 0) {
            this.attrs[14] = 0;
            ++this.attrs[12];
         }

         if(mode == 1) {
            // Cost is getRequiredLevel: tier 1, sub-step 2 costs 8; too few diamonds returns 3
            // with nothing changed.
            if(Game.diamonds < this.getRequiredLevel()) {
               return 3;
            }

            Game.diamonds -= this.getRequiredLevel();
            if(this.attrs[14] < 5) {
               ++this.attrs[14];
            }
         }

         // Five sub-steps roll over into the next tier, capped at 4.
         if(this.attrs[14] == 5) {
            this.attrs[14] = 0;
            ++this.attrs[12];
            if(this.attrs[12] >= 4) {
               this.attrs[12] = 4;
            }
         }

         // Each positive card stat grows by 10, 6, 4, 3 or 2 percent for the new tier, truncated:
         // 100 at tier 2 becomes 104, and below 25 nothing changes.
         for(int idx = 0; idx < attrNames.length; ++idx) {
            if(this.attrs[0] == 1 && this.baseStats[idx] > 0) {
               switch(this.attrs[12]) {
               case 0:
                  this.baseStats[idx] += this.baseStats[idx] * 10 / 100;
                  break;
               case 1:
                  this.baseStats[idx] += this.baseStats[idx] * 6 / 100;
                  break;
               case 2:
                  this.baseStats[idx] += this.baseStats[idx] * 4 / 100;
                  break;
               case 3:
                  this.baseStats[idx] += this.baseStats[idx] * 3 / 100;
                  break;
               case 4:
                  this.baseStats[idx] += this.baseStats[idx] * 2 / 100;
               }
            }
         }

         Game.players[0].recalcStats((byte)1);
         return result;
      }
      else {
         return 1;
      }
   }

   public final short getId() {
      return this.attrs[1];
   }

   public final String getName() {
      StringBuffer buffer = new StringBuffer();
      switch(this.attrs[0]) {
      case 0:
         buffer.append(DataLoader.boxNames[this.attrs[1]][0]);
         break;
      case 1:
         buffer.append(DataLoader.cardNames[this.attrs[1]][0]);
         break;
      case 2:
         buffer.append(DataLoader.objectNames[this.attrs[1]][0]);
         break;
      default:
         buffer.append("\u672a\u547d\u540d");
      }

      return buffer.toString();
   }

   public final int getValue() {
      // Adds 1500 per step: tier 2, sub-step 3 is 13 steps, price plus 19500.
      return this.getPrice() + (this.attrs[12] * 5 + this.attrs[14]) * 1500;
   }

   public final int getRequiredLevel() {
      // Tier 0 sub-step 0 gives 1; each sub-step adds 1 and each tier 5.
      return this.attrs[12] * 5 + this.attrs[14] + 1;
   }

   /**
    * Column 2 of the kind's name table; tryUpgrade and findMatching parse it as an integer.
    */
   public final String getDescription() {
      String description;
      switch(this.attrs[0]) {
      case 0:
         description = DataLoader.boxNames[this.attrs[1]][2];
         break;
      case 1:
         description = DataLoader.cardNames[this.attrs[1]][2];
         break;
      case 2:
         description = DataLoader.objectNames[this.attrs[1]][2];
         break;
      default:
         description = "\u65e0\u63cf\u8ff0";
      }

      return description;
   }

   /**
    * Objects keep price in column 6, unlike column 1 for boxes and cards.
    */
   public final short getPrice() {
      short price;
      switch(this.attrs[0]) {
      case 0:
         price = DataLoader.boxStats[this.attrs[1]][1];
         break;
      case 1:
         price = DataLoader.cardStats[this.attrs[1]][1];
         break;
      case 2:
         price = DataLoader.objectStats[this.attrs[1]][6];
         break;
      default:
         price = -1;
      }

      return price;
   }

   public final short getCategory() {
      short category;
      switch(this.attrs[0]) {
      case 0:
         category = DataLoader.boxStats[this.attrs[1]][3];
         break;
      case 1:
         category = DataLoader.cardStats[this.attrs[1]][3];
         break;
      case 2:
         category = DataLoader.objectStats[this.attrs[1]][1];
         break;
      default:
         category = -1;
      }

      return category;
   }

   /**
    * Cards add their quality tier; kind 3 returns 0 while unknown kinds return -1.
    */
   public final short getMainStat() {
      short stat = 0;
      switch(this.attrs[0]) {
      case 0:
         stat = DataLoader.boxStats[this.attrs[1]][0];
         break;
      case 1:
         stat = (short)(DataLoader.cardStats[this.attrs[1]][0] + this.attrs[12]);
         break;
      case 2:
         stat = DataLoader.objectStats[this.attrs[1]][0];
         break;
      case 3:
         break;
      default:
         stat = -1;
      }

      return stat;
   }

   public final short getLevelReq() {
      short level;
      switch(this.attrs[0]) {
      case 0:
         level = DataLoader.boxStats[this.attrs[1]][2];
         break;
      case 1:
         level = DataLoader.cardStats[this.attrs[1]][2];
         break;
      case 2:
         level = DataLoader.objectStats[this.attrs[1]][2];
         break;
      default:
         level = -1;
      }

      return level;
   }

   /**
    * Kinds 0 and 2 return the DataLoader row itself; cards return their own changeable baseStats.
    */
   public final short[] getStatArray() {
      short[] stats;
      switch(this.attrs[0]) {
      case 0:
         stats = DataLoader.boxValues[this.attrs[1]];
         break;
      case 1:
         stats = this.baseStats;
         break;
      case 2:
         stats = DataLoader.objectValues[this.attrs[1]];
         break;
      default:
         stats = null;
      }

      return stats;
   }

   public final short getCode() {
      return this.attrs[3];
   }

   /**
    * Boxes get 5 or 6 from FrameManager.flagE; other kinds map category 1 to 4 to itself and
    * anything else to 0.
    */
   public final int getSlotType() {
      int slotType = 0;
      if(this.attrs[0] == 0) {
         slotType = FrameManager.flagE?6:5;
      }
      else {
         switch(this.getCategory()) {
         case 1:
            slotType = 1;
            break;
         case 2:
            slotType = 2;
            break;
         case 3:
            slotType = 3;
            break;
         case 4:
            slotType = 4;
         }
      }

      return slotType;
   }

   /**
    * Returns 0 when already at the limit, 1 when no matching item is held, and 2 after an upgrade
    * that used one matching item.
    */
   public final int tryUpgrade() {
      int result = 0;
      if(this.attrs[0] == 0) {
         // A box's level is its parsed description; at 5 or more (attrs[5] - 1) it stops.
         if(Integer.parseInt(this.getDescription()) >= this.attrs[5] - 1) {
            return result;
         }

         if(this.countMatching() == 0) {
            result = 1;
         }
         else {
            // This box is removed by code and the next id is added before the matching item is
            // looked up again for removal.
            Game.players[0].removeEquipByCode(this.attrs[3], 1);
            Equipment upgraded = createItem((short)0, (short)(this.attrs[1] + 1));
            Game.players[0].addItem(upgraded, false, null);
            Game.players[0].removeEquipByCode(this.findMatching().attrs[3], 1);
            result = 2;
         }
      }
      else {
         if(this.attrs[4] >= this.attrs[5]) {
            return result;
         }

         if(this.countMatching() == 0) {
            result = 1;
         }
         else {
            // Level is raised first, then one base stat grows by slot type: e.g. slot 0 attack 55
            // gains 5 to 60.
            ++this.attrs[4];
            Player.saveStatics();
            switch(this.getSlotType()) {
            case 0:
               this.baseStats[4] += this.baseStats[4] / 10;
               if(this.attrs[6] == 1) {
                  Game.players[0].recalcStats((byte)1);
               }
               break;
            case 1:
               this.baseStats[5] += 5;
               if(this.attrs[6] == 1) {
                  Game.players[0].recalcStats((byte)1);
               }
               break;
            case 2:
               this.baseStats[7] += 1;
               if(this.attrs[6] == 1) {
                  Game.players[0].recalcStats((byte)1);
               }
               break;
            case 3:
               this.baseStats[6] += 1;
               if(this.attrs[6] == 1) {
                  Game.players[0].recalcStats((byte)1);
               }
               break;
            case 4:
               this.baseStats[8] += 1;
               if(this.attrs[6] == 1) {
                  Game.players[0].recalcStats((byte)1);
               }
               break;
            default:
               System.out.println("\u88c5\u5907\u5347\u7ea7\u51fa\u73b0\u5f02\u5e38,\u8bf7\u68c0\u67e5.");
               break;
            }

            Game.players[0].removeEquipByCode(this.findMatching().attrs[3], 1);
            result = 2;
         }
      }

      return result;
   }
}
