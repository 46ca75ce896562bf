/*
 * Persists game state in MIDP record stores, where the record number is the slot number passed in.
 * save has serialize write one store's share of static game state into a byte array, and
 * writeRecord then pads the store with one-byte records until that record id exists. load fetches
 * the record through readRecord and, when it is longer than one byte, has readSlot parse it field
 * by field in the order serialize wrote it. As a result, the one-byte records written by padding
 * and by clearSlot read as empty. refreshStatus loads the player and public records of the three
 * slots to build their status lines. Parsed data lands in static fields of Game, Player, Halo,
 * ShopManager, MainMenu and others, and in slots, indexed by currentSlot or by the slot argument
 * depending on useSlotArg.
 */
package game.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

import yc.shop.ShopManager;

public final class SaveManager {
   /**
    * Store name that readSlot accepts without parsing anything and for which serialize returns
    * null, so save under this name returns false.
    */
   public static String activeKey = "RMS_SJL_ACTIVE_HD2";
   /**
    * Slot number counted from 1; picks slots[currentSlot - 1] when useSlotArg is false.
    */
   public static byte currentSlot = 1;
   /**
    * One Player per save slot at index slot number minus 1. readSlot fills it for the ROL and
    * HEROSMS stores, and serialize fills it for the SEN store.
    */
   public static Player[] slots = new Player[3];
   /**
    * Set from the last short but one of the ROL record, which serialize takes from the player's
    * range[4].
    */
   static short loadedMp = 0;
   /**
    * Set from the ROL record's short that serialize takes from the player's range[2].
    */
   static short loadedHp = 0;
   /**
    * Display text per slot. refreshStatus creates it on first use, and clearSlot and serialize
    * index it on the assumption that it already exists.
    */
   public static String[] slotStatus = null;
   /**
    * Play time per slot, stored as ints in the PUB record and passed to
    * GameUtils.extractTimeComponent to build the status text.
    */
   public static int[] slotPlayTime = new int[3];
   public static boolean loaded = false;
   public static boolean useSlotArg = false;  // False = use currentSlot; True = use slot argument

   /**
    * Reads data for each save slot from the player and public record stores
    * and formats a slot status string with level and playtime.
    */
   public static final void refreshStatus() {
      // The array is allocated once and kept, so later refreshes overwrite its entries in place.
      if (slotStatus == null) slotStatus = new String[3];
      // This method does not reset the flag before it returns.
      useSlotArg = true;  // each slot's record goes to its own entry

      // Slot i is stored as record i + 1 in every store it reads.
      for (int i = 0; i < 3; i++) {
         // Load the base records to reveal slot info (may be no-op for absent)
         load("RMS_SJL_ROL_HD2", i + 1);
         // The PUB load fills Game.unlockFlags and slotPlayTime, which the test and the status
         // text below read.
         load("RMS_SJL_PUB_HD2", i + 1);

         // If no player data and flag for slot is not set, or no player for the slot → slot is unused
         if (!load("RMS_SJL_ROL_HD2", i + 1) &&
                 !Game.unlockFlags[i] || slots[i] == null) {
            // Reached when slots[i] is null, or when the ROL record does not load and
            // Game.unlockFlags[i] is false, since && binds tighter than ||. Evaluating the test
            // calls load once more, so the ROL record is parsed again.
            slotStatus[i] = "存档尚未使用!";
         } else {
            // With range[0] equal to 12, the text starts "12级 " and is followed by the values from
            // extractTimeComponent with selectors 2, 1 and 0, each followed by its hour, minute or
            // second label.
            StringBuffer buf = new StringBuffer();

            // Append level and playtime breakdown
            slotStatus[i] =
                    buf.append(slots[i].range[0] + "级 ").
                            append(GameUtils.extractTimeComponent((byte) 2, (long) slotPlayTime[i])).
                            append("小时").
                            append(GameUtils.extractTimeComponent((byte) 1, (long) slotPlayTime[i])).
                            append("分钟").
                            append(GameUtils.extractTimeComponent((byte) 0, (long) slotPlayTime[i])).
                            append("秒").toString();
         }
      }
   }

   /**
    * Replaces the slot's record with a one-byte record, which load treats as absent because it
    * requires more than one byte, and drops the cached Player and status text. slotNo counts from
    * 1. If slotStatus is still null, the exception is caught and nothing is cleared.
    */
   public static void clearSlot(String storeName, int slotNo) {
      try {
         // Set slot status to Unused
         slotStatus[slotNo - 1] = "此存档尚未使用!";
         slots[slotNo - 1] = null;

         // == compares references, so this branch is taken only for the same String instances as
         // these literals. Clearing either the ROL or the SEN store clears that slot's record in
         // both.
         if (storeName == "RMS_SJL_ROL_HD2" || storeName == "RMS_SJL_SEN_HD2") {
            // Clear player record
            RecordStore rs = RecordStore.openRecordStore("RMS_SJL_ROL_HD2", false);
            if (rs != null) {
               // Opening with false throws when the store does not exist, and setRecord throws
               // when record slotNo does not exist. Either way the catch ends the method, leaving
               // any later store in this branch unchanged.
               rs.setRecord(slotNo, new byte[1], 0, 1); // clear entry
            }
            rs.closeRecordStore();

            // Clear the SEN record
            rs = RecordStore.openRecordStore("RMS_SJL_SEN_HD2", false);
            if (rs != null) {
               rs.setRecord(slotNo, new byte[1], 0, 1);
            }
            rs.closeRecordStore();
         } else {
            // Clear any other single store
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            if (rs != null) {
               rs.setRecord(slotNo, new byte[1], 0, 1);
            }
            rs.closeRecordStore();
         }
      } catch (Exception e) {
         // Failures are only printed and the caller gets no signal. If the failure came after the
         // first two statements, the cached Player and status are already reset.
         e.printStackTrace();
      }
   }

   /**
    * Parses one record in exactly the field order that serialize writes for the same store name. A
    * change on one side must be mirrored on the other, or later fields are misread. Every branch
    * returns true, and load ignores the value.
    */
   private static boolean readSlot(String storeName, int slotNo, DataInputStream in)
           throws Exception {
      // Player record
      if (storeName.equals("RMS_SJL_ROL_HD2")) {
         // With useSlotArg set, as refreshStatus sets it, the record's own slot number picks the
         // entry; otherwise currentSlot does. For example, slotNo 3 with useSlotArg false and
         // currentSlot 1 fills slots[0].
         int slotIdx = useSlotArg ? slotNo - 1 : currentSlot - 1;

         // Read the variable-length short block
         int count = in.readInt();
         // The count comes from the record. serialize writes the player's overlay here, or a count
         // of 0 when there is none, which gives an empty array.
         short[] tileData = new short[count];
         for (int i = 0; i < count; i++) {
            tileData[i] = in.readShort();
         }
         Game.tileData = tileData;

         // Exactly four hotkeys and then four maxima are read with no count, so the saved hotkeys
         // and hotkeyBonus arrays must hold four entries each.
         short[] hotkeys = new short[4];
         for (int i = 0; i < 4; i++) {
            hotkeys[i] = in.readShort();
         }

         short[] hotkeyMaxes = new short[4];
         for (int i = 0; i < 4; i++) {
            hotkeyMaxes[i] = in.readShort();
         }

         // Read equipment slots
         int[] equipSlots = new int[6];
         for (int i = 0; i < equipSlots.length; i++) {
            // Exactly six entries are read, so the saved equipSlots array must have six; the
            // length serialize repeats before each entry is discarded.
            in.readInt();  // length marker (unused)
            equipSlots[i] = in.readInt();
         }

         Player.bestRank = in.readInt();
         Player.tick = in.readInt();
         Game.currentLevel = in.readShort();

         // Create and assign a new Player for this slot
         slots[slotIdx] = null;
         // A fresh Player replaces any earlier one for this slot, so fields not read below keep
         // whatever the Player constructor gives them.
         slots[slotIdx] = new Player();

         slots[slotIdx].equipSlots = equipSlots;
         slots[slotIdx].hotkeys = hotkeys;
         slots[slotIdx].hotkeyBonus = hotkeyMaxes;
         slots[slotIdx].attackCounter = in.readInt();
         slots[slotIdx].maxAttacks = in.readInt();
         slots[slotIdx].elapsed = in.readInt();
         // These two shorts are what serialize takes from the player's attrs[8] and attrs[9].
         Game.heroX = in.readShort();
         Game.heroY = in.readShort();

         // Read range block
         int rangeLen = in.readInt();
         // A range array already set by the Player constructor is reused and filled in place, so
         // rangeLen must not exceed its length; only a null range gets a new array of rangeLen.
         if (slots[slotIdx].range == null) {
            slots[slotIdx].range = new short[rangeLen];
         }
         for (int i = 0; i < rangeLen; i++) {
            slots[slotIdx].range[i] = in.readShort();
         }

         // Read inventory
         int invCount = in.readInt();
         for (int i = 0; i < invCount; i++) {
            Equipment eq = new Equipment();
            eq.attrs = GameUtils.readShortArray(in);
            eq.baseStats = GameUtils.readShortArray(in);
            eq.bonusStats = GameUtils.readShortArray(in);
            eq.extraStats = GameUtils.readShortArray(in);
            eq.resistStats = GameUtils.readShortArray(in);
            // Items are keyed by the decimal string of getCode(), so the key is rebuilt from the
            // item's own data rather than read from the record.
            String codeKey = String.valueOf(eq.getCode());
            slots[slotIdx].inventory.put(codeKey, eq);
         }

         // Read bag
         int bagCount = in.readInt();
         for (int i = 0; i < bagCount; i++) {
            // Bag items carry only attrs; no other stat arrays are saved for them.
            Equipment eq = new Equipment();
            eq.attrs = GameUtils.readShortArray(in);
            String bagKey = String.valueOf(eq.getCode());
            slots[slotIdx].bag.put(bagKey, eq);
         }

         // Read skill costs and skills
         int skillCount = in.readInt();
         short[] skillCosts = new short[skillCount];
         Skill[] skills = new Skill[skillCount];
         // Each skill is a cost followed by seven values in this order; the last is the value
         // serialize gets from getCooldownLevel.
         for (int i = 0; i < skillCount; i++) {
            skillCosts[i] = in.readShort();
            Skill sk = new Skill(i);
            sk.setSkillId(in.readShort());
            sk.setLevel(in.readShort());
            sk.setActive(in.readBoolean());
            sk.setBonusPoints(in.readShort());
            sk.setMaxLevel(in.readShort());
            sk.setInterval(in.readShort());
            sk.setEnhanceCount(in.readShort());
            skills[i] = sk;
         }
         slots[slotIdx].skills = skills;
         slots[slotIdx].skillCosts = skillCosts;

         // Read attr array
         int attrLen = in.readInt();
         slots[slotIdx].attrs = new short[attrLen];
         for (int i = 0; i < attrLen; i++) {
            slots[slotIdx].attrs[i] = in.readShort();
         }

         // Read statsBase
         int statsLen = in.readInt();
         slots[slotIdx].statsBase = new short[statsLen];
         for (int i = 0; i < statsLen; i++) {
            slots[slotIdx].statsBase[i] = in.readShort();
         }

         // Read statsBonusRaw
         int bonusLen = in.readInt();
         slots[slotIdx].statsBonusRaw = new short[bonusLen];
         for (int i = 0; i < bonusLen; i++) {
            slots[slotIdx].statsBonusRaw[i] = in.readShort();
         }

         // Read halo data
         for (int i = 0; i < Halo.haloUnlocked.length; i++) {
            Halo.haloUnlocked[i] = in.readBoolean();
            Halo.haloLevels[i] = in.readInt();
         }

         // Read level and shop
         slots[slotIdx].level = in.readInt();
         int shopCount = in.readInt();
         for (int i = 0; i < shopCount; i++) {
            int key = in.readInt();
            // Each pet is keyed by the int written before it, and that int is also kept as weight
            // so that serialize and the partner lookup find the same key again.
            Pet m = new Pet();
            m.weight = key;
            m.range = GameUtils.readShortArray(in);
            m.attrs = GameUtils.readShortArray(in);
            int uLen = in.readInt();
            // Flags go into the array the Pet constructor provides, so uLen must not exceed its
            // length.
            for (int u = 0; u < uLen; u++) {
               m.unlocked[u] = in.readBoolean();
            }
            String shopKey = String.valueOf(key);
            slots[slotIdx].shopItems.put(shopKey, m);
         }

         // Read partner
         int partnerKey = in.readInt();
         // The partner is stored only as its key, which serialize takes from partner.weight; a
         // partner with weight 7 is restored as shopItems entry "7".
         slots[slotIdx].partner =
                 (Pet) slots[slotIdx].shopItems.get(String.valueOf(partnerKey));

         // Read skill table
         for (int i = 0; i < slots[slotIdx].skillTable.length; i++) {
            slots[slotIdx].skillTable[i] = GameUtils.readIntArray(in);
         }

         // Read sound on/off and level
         Game.soundOn = in.readBoolean();
         Settings.soundLevel = in.readByte();

         // Read global game data
         if (storeName.equals("RMS_SJL_ROL_HD2")) {
            Game.gold = in.readInt();
            Game.diamonds = in.readInt();
            // peakFame takes the gold value just read.
            slots[slotIdx].peakFame = Game.gold;

            for (int i = 0; i < Game.stageFlags.length; i++) {
               for (int j = 0; j < Game.stageFlags[i].length; j++) {
                  Game.stageFlags[i][j] = in.readBoolean();
               }
            }
         }

         // Read remaining fields
         SaveManager.loadedHp = in.readShort();
         SaveManager.loadedMp = in.readShort();
         // This long is the record's last field. A shorter record throws EOFException, which load
         // catches after the earlier fields have already been applied.
         RewardHud.remainingTime = in.readLong();
         return true;
      } else if (storeName.equals("RMS_SJL_SEN_HD2")) {
         Game.difficulty = in.readByte();
         int cc = in.readInt();
         Game.continueCount = cc;
         // A positive continue count sets Game.nextScene to 2 and Game.nextState to 0xC2; zero or
         // less leaves both unchanged.
         if (cc > 0) {
            Game.nextScene = 2;
            Game.nextState = 0xC2;
         }

         int varLen = in.readInt();
         for (int i = 0; i < varLen; i++) {
            // Values go to indices 0 to varLen - 1, and serialize always writes 200 of them.
            Game.varValues[i] = in.readShort();
         }
         int cfgLen = in.readInt();
         for (int i = 0; i < cfgLen; i++) {
            // serialize counts null entries in the length but writes no value for them, and this
            // loop skips them too, so the positions of null entries in Config.entries must be the
            // same at save and at load.
            if (Config.entries[i] != null) {
               Config.entries[i].status = in.readShort();
            }
         }
         return true;
      } else if (storeName.equals("RMS_SJL_PUB_HD2")) {
         // Public flags and caches
         Game.pubCount = in.readInt();
         // Each row of slotFlags is read to its current length, with no count in the record.
         for (int i = 0; i < Game.slotFlags[0].length; i++) {
            Game.slotFlags[0][i] = in.readBoolean();
         }
         for (int i = 0; i < Game.slotFlags[1].length; i++) {
            Game.slotFlags[1][i] = in.readBoolean();
         }
         for (int i = 0; i < Game.slotFlags[2].length; i++) {
            Game.slotFlags[2][i] = in.readBoolean();
         }
         // Index 52 of varValues is stored here as well as among the 200 values of the SEN record.
         Game.varValues[52] = in.readShort();
         // Load unlockFlags from public store
         for (int i = 0; i < Game.unlockFlags.length; i++) {
            Game.unlockFlags[i] = in.readBoolean();
         }
         // Read slotPlayTime
         for (int i = 0; i < slotPlayTime.length; i++) {
            slotPlayTime[i] = in.readInt();
         }
         int imgSize = in.readInt();
         // Stored items carry only attrs; stored equipment below carries all five arrays.
         if (imgSize > 0) {
            for (int i = 0; i < imgSize; i++) {
               Equipment img = new Equipment();
               img.attrs = GameUtils.readShortArray(in);
               String imgKey = String.valueOf(img.getCode());
               MainMenu.storedItems.put(imgKey, img);
            }
         }
         int texSize = in.readInt();
         if (texSize > 0) {
            for (int i = 0; i < texSize; i++) {
               Equipment tex = new Equipment();
               tex.attrs = GameUtils.readShortArray(in);
               tex.baseStats = GameUtils.readShortArray(in);
               tex.bonusStats = GameUtils.readShortArray(in);
               tex.extraStats = GameUtils.readShortArray(in);
               tex.resistStats = GameUtils.readShortArray(in);
               String texKey = String.valueOf(tex.getCode());
               MainMenu.storedEquipment.put(texKey, tex);
            }
         }
         return true;
      } else if (storeName.equals(activeKey)) {
         return true;
      } else if (storeName.equals("RMS_SJF_PEIYANG")) {
         // Exactly four ints, matching the four that serialize writes.
         for (int i = 0; i < 4; i++) {
            Player.statBonus[i] = in.readInt();
         }
      } else if (storeName.equals("RMS_SJF_BATTLE")) {
         // Both tables are read row by row to their current sizes: ints for stars, then booleans
         // for unlocks.
         for (int i = 0; i < Game.dungeonStars.length; i++) {
            for (int j = 0; j < Game.dungeonStars[i].length; j++) {
               Game.dungeonStars[i][j] = in.readInt();
            }
         }
         for (int i = 0; i < Game.dungeonUnlocked.length; i++) {
            for (int j = 0; j < Game.dungeonUnlocked[i].length; j++) {
               Game.dungeonUnlocked[i][j] = in.readBoolean();
            }
         }
         return true;
      } else if (storeName.equals("RMS_SJF_SMS")) {
         // Gold and diamonds here overwrite any values read from the ROL record, so whichever of
         // the two stores loads last decides them.
         ShopManager.activated = in.readBoolean();
         Game.adsEnabled = in.readBoolean();
         Player.fastMode = in.readBoolean();
         ShopManager.totalSpent = in.readInt();
         Game.gold = in.readInt();
         Game.diamonds = in.readInt();
         for (int i = 0; i < ShopManager.owned.length; i++) {
            ShopManager.owned[i] = in.readBoolean();
         }
         for (int i = 0; i < ShopManager.claimedRewards.length; i++) {
            ShopManager.claimedRewards[i] = in.readBoolean();
         }
         for (int i = 0; i < ShopManager.purchased.length; i++) {
            ShopManager.purchased[i] = in.readBoolean();
         }
         return true;
      } else if (storeName.equals("RMS_SJF_HEROSMS")) {
         // Unlike the ROL branch, this keeps an existing Player and refills only its range,
         // creating a Player when the slot is empty.
         int slotIdx = useSlotArg ? slotNo - 1 : currentSlot - 1;
         int heroRangeLen = in.readInt();
         if (slots[slotIdx] == null) {
            slots[slotIdx] = new Player();
         }
         if (slots[slotIdx].range == null) {
            slots[slotIdx].range = new short[heroRangeLen];
         }
         for (int i = 0; i < heroRangeLen; i++) {
            slots[slotIdx].range[i] = in.readShort();
         }
      } else if (storeName.equals("RMS_SJL_CFG_HD2")) {
         // No-op
      }
      // PEIYANG, HEROSMS, CFG and unknown names all end here.
      return true;
   }

   /**
    * Writes a record to RMS store at a given slot, ensuring the store has
    * enough records (creating empty one-byte entries if necessary).
    */
   private static boolean writeRecord(String storeName, int slotNo, byte[] data) {
      boolean success = false;
      RecordStore rs = null;
      try {
         rs = RecordStore.openRecordStore(storeName, true);
         if (rs != null) {
            // Record ids start at 1 and grow by one with each add. On an empty store with slotNo
            // 3, three one-byte records are added before record 3 is replaced, and load reads that
            // padding as empty.
            while (rs.getNumRecords() < slotNo) {
               rs.addRecord(new byte[1], 0, 1);
            }
            // Null data throws here; the catch closes the store and false is returned, with any
            // padding records already added.
            rs.setRecord(slotNo, data, 0, data.length);
            rs.closeRecordStore();
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         if (rs != null) {
            rs.closeRecordStore();
         }
      }
      return success;
   }

   /**
    * Builds the byte image for one store by writing through out, which wraps baos, and returns the
    * bytes of baos; this field order is the layout readSlot follows. It reads Game.player and
    * other static state, and for the SEN store it also stores Game.player into slots.
    */
   private static byte[] serialize(
           String storeName,
           int slotNo,
           ByteArrayOutputStream baos,
           DataOutputStream out)
           throws Exception {
      // Player record: full player state
      if (storeName.equals("RMS_SJL_ROL_HD2")) {
         // Write overlay
         if (Game.player.overlay == null) {
            // A missing overlay is written as a count of 0.
            out.writeInt(0);
         } else {
            out.writeInt(Game.player.overlay.length);
            for (int i = 0; i < Game.player.overlay.length; i++) {
               out.writeShort(Game.player.overlay[i]);
            }
         }

         // Write hotkeys
         short[] hotkeys = Game.player.hotkeys;
         // No count precedes hotkeys or hotkeyBonus, so the fixed four entries per array that
         // readSlot reads must match their lengths.
         for (int i = 0; i < hotkeys.length; i++) {
            out.writeShort(hotkeys[i]);
         }
         // Write hotkey bonuses
         for (int i = 0; i < Game.player.hotkeyBonus.length; i++) {
            out.writeShort(Game.player.hotkeyBonus[i]);
         }

         // Write equipment slots
         int[] equipSlots = Game.player.equipSlots;
         for (int i = 0; i < equipSlots.length; i++) {
            // The length is repeated before every entry; readSlot discards it and reads six
            // entries.
            out.writeInt(equipSlots.length);
            out.writeInt(equipSlots[i]);
         }

         out.writeInt(Player.bestRank);
         out.writeInt(Player.tick);
         out.writeShort(Game.currentLevel);
         out.writeInt(Game.player.attackCounter);
         out.writeInt(Game.player.maxAttacks);
         out.writeInt(Game.player.elapsed);
         // attrs[8] and attrs[9] are what readSlot puts into Game.heroX and Game.heroY.
         out.writeShort(Game.player.attrs[8]);
         out.writeShort(Game.player.attrs[9]);

         // Write range
         out.writeInt(Game.player.range.length);
         for (int i = 0; i < Game.player.range.length; i++) {
            out.writeShort(Game.player.range[i]);
         }

         // Write inventory
         Enumeration invKeys = Game.player.inventory.keys();
         out.writeInt(Game.player.inventory.size());
         while (invKeys.hasMoreElements()) {
            Equipment eq = (Equipment) Game.player.inventory.get(invKeys.nextElement());
            GameUtils.writeShortArray(eq.attrs, out);
            GameUtils.writeShortArray(eq.baseStats, out);
            // A null optional array is written as a single short 0 in its place.
            if (eq.bonusStats != null) {
               GameUtils.writeShortArray(eq.bonusStats, out);
            } else {
               out.writeShort(0);
            }
            if (eq.extraStats != null) {
               GameUtils.writeShortArray(eq.extraStats, out);
            } else {
               out.writeShort(0);
            }
            if (eq.resistStats != null) {
               GameUtils.writeShortArray(eq.resistStats, out);
            } else {
               out.writeShort(0);
            }
         }

         // Write bag (Equipment)
         Enumeration bagKeys = Game.player.bag.keys();
         out.writeInt(Game.player.bag.size());
         while (bagKeys.hasMoreElements()) {
            Equipment eq = (Equipment) Game.player.bag.get(bagKeys.nextElement());
            GameUtils.writeShortArray(eq.attrs, out);
         }

         // Write skills
         out.writeInt(Game.player.skills.length);
         for (int i = 0; i < Game.player.skills.length; i++) {
            out.writeShort(Game.player.skillCosts[i]);
            Skill sk = Game.player.skills[i];
            out.writeShort(sk.getSkillId());
            out.writeShort(sk.getLevel());
            out.writeBoolean(sk.isActive());
            out.writeShort(sk.getBonusPoints());
            out.writeShort(sk.getMaxLevel());
            out.writeShort(sk.getInterval());
            // getCooldownLevel is written where readSlot calls setEnhanceCount.
            out.writeShort(sk.getCooldownLevel());
         }

         // Write attr array
         out.writeInt(Game.player.attrs.length);
         for (int i = 0; i < Game.player.attrs.length; i++) {
            out.writeShort(Game.player.attrs[i]);
         }

         // Write statsBase
         out.writeInt(Game.player.statsBase.length);
         for (int i = 0; i < Game.player.statsBase.length; i++) {
            out.writeShort(Game.player.statsBase[i]);
         }

         // Write statsBonusRaw
         out.writeInt(Game.player.statsBonusRaw.length);
         for (int i = 0; i < Game.player.statsBonusRaw.length; i++) {
            out.writeShort(Game.player.statsBonusRaw[i]);
         }

         // Write halo
         for (int i = 0; i < Halo.haloUnlocked.length; i++) {
            out.writeBoolean(Halo.haloUnlocked[i]);
            out.writeInt(Halo.haloLevels[i]);
         }

         // Write level and shop (Pet)
         Enumeration shopKeys = Game.player.shopItems.keys();
         out.writeInt(Game.player.level);
         out.writeInt(Game.player.shopItems.size());
         while (shopKeys.hasMoreElements()) {
            String keyStr = (String) shopKeys.nextElement();
            Pet m = (Pet) Game.player.shopItems.get(keyStr);
            // Keys must be decimal int strings, since they are parsed back to the int that
            // readSlot restores as both key and weight. A non-numeric key throws
            // NumberFormatException, and save returns false.
            out.writeInt(Integer.parseInt(keyStr));
            GameUtils.writeShortArray(m.range, out);
            GameUtils.writeShortArray(m.attrs, out);
            out.writeInt(m.unlocked.length);
            for (int i = 0; i < m.unlocked.length; i++) {
               out.writeBoolean(m.unlocked[i]);
            }
         }

         // Write partner
         if (Game.player.partner != null) {
            // Only the partner's weight is saved, and readSlot uses it as the shopItems key.
            out.writeInt(Game.player.partner.weight);
         } else {
            out.writeInt(0);
         }

         // Write skill table
         for (int i = 0; i < Game.player.skillTable.length; i++) {
            GameUtils.writeIntArray(Game.player.skillTable[i], out);
         }

         out.writeBoolean(Game.soundOn);
         out.writeByte(Settings.soundLevel);

         // Write gold, fame and stage flags
         if (storeName.equals("RMS_SJL_ROL_HD2")) {
            out.writeInt(Game.gold);
            out.writeInt(Game.diamonds);
            for (int i = 0; i < Game.stageFlags.length; i++) {
               for (int j = 0; j < Game.stageFlags[i].length; j++) {
                  out.writeBoolean(Game.stageFlags[i][j]);
               }
            }
         }

         // range[2] and range[4] are read back into loadedHp and loadedMp.
         out.writeShort(Game.player.range[2]);
         out.writeShort(Game.player.range[4]);
         out.writeLong(RewardHud.remainingTime);
         return baos.toByteArray();
      } else if (storeName.equals("RMS_SJL_SEN_HD2")) {
         out.writeByte(Game.difficulty);
         out.writeInt(Game.continueCount);
         out.writeInt(200); // fixed count of varValues written
         for (int i = 0; i < 200; i++) {
            out.writeShort(Game.varValues[i]);
         }
         // Null entries count toward the length but get no value, matching the skip in readSlot.
         out.writeInt(Config.entries.length);
         for (int i = 0; i < Config.entries.length; i++) {
            if (Config.entries[i] != null) {
               out.writeShort(Config.entries[i].status);
            }
         }
         // Saving the SEN store also makes the live player the cached Player of that slot.
         slots[slotNo - 1] = Game.player;
         int idx = (byte) slotNo - 1;
         // Because the slot was just assigned, the unused text is set only when Game.player is
         // null. For slots 1 to 3 the byte cast gives the same index as slotNo - 1.
         if (slots[idx] == null) {
            slotStatus[idx] = "存档尚未使用!";
         }
         return baos.toByteArray();
      } else if (storeName.equals("RMS_SJL_PUB_HD2")) {
         out.writeInt(Game.pubCount);
         for (int i = 0; i < Game.slotFlags[0].length; i++) {
            out.writeBoolean(Game.slotFlags[0][i]);
         }
         for (int i = 0; i < Game.slotFlags[1].length; i++) {
            out.writeBoolean(Game.slotFlags[1][i]);
         }
         for (int i = 0; i < Game.slotFlags[2].length; i++) {
            out.writeBoolean(Game.slotFlags[2][i]);
         }
         out.writeShort(Game.varValues[52]);
         // Write unlockFlags to public store
         for (int i = 0; i < Game.unlockFlags.length; i++) {
            out.writeBoolean(Game.unlockFlags[i]);
         }
         // Write slotPlayTime
         for (int i = 0; i < slotPlayTime.length; i++) {
            out.writeInt(slotPlayTime[i]);
         }
         Enumeration imgKeys = MainMenu.storedItems.keys();
         out.writeInt(MainMenu.storedItems.size());
         while (imgKeys.hasMoreElements()) {
            Equipment img = (Equipment) MainMenu.storedItems.get(imgKeys.nextElement());
            GameUtils.writeShortArray(img.attrs, out);
         }
         Enumeration texKeys = MainMenu.storedEquipment.keys();
         out.writeInt(MainMenu.storedEquipment.size());
         while (texKeys.hasMoreElements()) {
            Equipment tex = (Equipment) MainMenu.storedEquipment.get(texKeys.nextElement());
            GameUtils.writeShortArray(tex.attrs, out);
            GameUtils.writeShortArray(tex.baseStats, out);
            if (tex.bonusStats != null) {
               GameUtils.writeShortArray(tex.bonusStats, out);
            } else {
               out.writeShort(0);
            }
            if (tex.extraStats != null) {
               GameUtils.writeShortArray(tex.extraStats, out);
            } else {
               out.writeShort(0);
            }
            if (tex.resistStats != null) {
               GameUtils.writeShortArray(tex.resistStats, out);
            } else {
               out.writeShort(0);
            }
         }
         return baos.toByteArray();
      } else if (storeName.equals("RMS_SJL_CFG_HD2")) {
         // The CFG record gets no bytes, so a zero-length record is stored, and load treats it as
         // absent.
         return baos.toByteArray();
      } else if (storeName.equals("RMS_SJF_PEIYANG")) {
         for (int i = 0; i < 4; i++) {
            out.writeInt(Player.statBonus[i]);
         }
         return baos.toByteArray();
      } else if (storeName.equals("RMS_SJF_BATTLE")) {
         for (int i = 0; i < Game.dungeonStars.length; i++) {
            for (int j = 0; j < Game.dungeonStars[i].length; j++) {
               out.writeInt(Game.dungeonStars[i][j]);
            }
         }
         for (int i = 0; i < Game.dungeonUnlocked.length; i++) {
            for (int j = 0; j < Game.dungeonUnlocked[i].length; j++) {
               out.writeBoolean(Game.dungeonUnlocked[i][j]);
            }
         }
         return baos.toByteArray();
      } else if (storeName.equals("RMS_SJF_SMS")) {
         out.writeBoolean(ShopManager.activated);
         out.writeBoolean(Game.adsEnabled);
         out.writeBoolean(Player.fastMode);
         out.writeInt(ShopManager.totalSpent);
         out.writeInt(Game.gold);
         out.writeInt(Game.diamonds);
         for (int i = 0; i < ShopManager.owned.length; i++) {
            out.writeBoolean(ShopManager.owned[i]);
         }
         for (int i = 0; i < ShopManager.claimedRewards.length; i++) {
            out.writeBoolean(ShopManager.claimedRewards[i]);
         }
         for (int i = 0; i < ShopManager.purchased.length; i++) {
            out.writeBoolean(ShopManager.purchased[i]);
         }
         return baos.toByteArray();
      } else if (storeName.equals("RMS_SJF_HEROSMS")) {
         out.writeInt(Game.player.range.length);
         for (int i = 0; i < Game.player.range.length; i++) {
            out.writeShort(Game.player.range[i]);
         }
         return baos.toByteArray();
      } else if (!storeName.equals(activeKey)) {
         return null;
      }
      return null;
   }

   /**
    * Serializes the named store's state and stores it as record slotNo. Returns true only when
    * writeRecord stored it. An exception from serialize is printed and gives false without
    * touching the store.
    */
   public static boolean save(String storeName, int slotNo) {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(baos);
         byte[] data = serialize(storeName, slotNo, baos, out);
         boolean stored = writeRecord(storeName, slotNo, data);
         baos.close();
         return stored;
      } catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Reads record slotNo and parses it only when it has more than one byte, so a missing store, an
    * absent record and a one-byte record all return false with state unchanged. A parse exception
    * is printed and gives false, but fields read before the failure stay applied.
    */
   public static boolean load(String storeName, int slotNo) {
      try {
         byte[] data = readRecord(storeName, slotNo);
         if (data != null && data.length > 1) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The result of readSlot is ignored; success here means the parse finished without an
            // exception.
            readSlot(storeName, slotNo, in);
            in.close();
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return false;
   }

   /**
    * Opens with create set, so a missing store is created empty. Returns the record bytes when the
    * store holds at least slotNo records, otherwise null.
    */
   private static byte[] readRecord(String storeName, int slotNo) {
      byte[] data = null;
      try {
         RecordStore rs = RecordStore.openRecordStore(storeName, true);
         // Comparing the record count with slotNo assumes record ids run from 1 to the count, as
         // the padding in writeRecord produces.
         if (rs != null && rs.getNumRecords() >= slotNo) {
            data = rs.getRecord(slotNo);
            rs.closeRecordStore();
            return data;
         }
         rs.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
      return data;
   }
}
