/*
 * Parses one binary game-data resource into public static tables that the rest of the game reads
 * directly. load opens the resource and reads a leading table of ints. It then calls the section
 * readers in a fixed order: header, objects, cards, boxes, pages, groups, slots and info. Each
 * reader consumes exactly its own section from the shared DataInputStream, so the call order must
 * match the file layout byte for byte. Records are kept as parallel arrays indexed by entry
 * number, and readGroups relies on nameCount, which readHeader sets first.
 */
package game.entity;

import java.io.DataInputStream;
import java.io.IOException;

public final class DataLoader {
   public static short[][] stats;
   /**
    * Indexed as [group][curve][4]; the middle dimension is sized by nameCount from the header, and
    * curve rows a group does not list stay zero.
    */
   public static short[][][] growthCurves;
   public static short[][] extraStats;
   public static short[][] hitBoxes;
   public static short[][] animFrames;
   public static String[][] menuLabels;
   public static short[][] menuValues;
   public static short[][] slotObjectIds;
   public static short[][] slotCardIds;
   public static short[][] slotBoxIds;
   public static String[][] infoLabels;
   public static short[][] infoValues;
   public static short[][] infoFrames;
   public static short[][] infoSizes;
   public static int keyCount;
   public static int nameCount;
   public static int textCount;
   public static int version;
   public static String[] names;
   public static String[] notes;
   public static String[] keys;
   public static String[] texts;
   /**
    * Holds four shorts per entry of texts, read straight after each string.
    */
   public static short[][] textBounds;
   public static String[][] objectNames;
   public static short[][] objectStats;
   public static short[][] objectA;
   public static short[][] objectB;
   public static short[][] objectValues;
   public static String[][] cardNames;
   public static short[][] cardStats;
   public static short[][] cardA;
   public static short[][] cardValues;
   public static String[][] boxNames;
   public static short[][] boxStats;
   public static short[][] boxValues;
   public static short[][] boxB;
   /**
    * readPages fills only index 0 of each pair, so index 1 stays null.
    */
   public static String[][] pageNames;
   public static short[][] pageA;
   public static short[][] pageSkills;
   public static String[][] labels;

   public static void load() {
      try {
         DataInputStream stream = new DataInputStream(GameUtils.openResource(ResourcePaths.gameDataPath));
         // The first signed byte is the int count minus one, so a byte of 4 reads five ints; they
         // are consumed here to move the stream past them before the header and stay local to this
         // method.
         int[] indexTable = new int[stream.readByte() + 1];

         for (int i = 0; i < indexTable.length; ++i) {
            indexTable[i] = stream.readInt();
         }

         // All readers share one stream position, so swapping any two calls would misalign every
         // section that follows.
         readHeader(stream);
         readObjects(stream);
         readCards(stream);
         readBoxes(stream);
         readPages(stream);
         readGroups(stream);
         readSlots(stream);
         readInfo(stream);
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads a signed byte n and then n shorts into an array one longer than n, whose last slot is
    * 0; for example, a byte of 3 reads three shorts into {a, b, c, 0}.
    */
   private static short[] readShortsPlusOne(DataInputStream stream) throws IOException {
      int length = stream.readByte() + 1;
      short[] values = new short[length];

      for (int i = 0; i < length - 1; ++i) {
         values[i] = stream.readShort();
      }

      // New short arrays already start at 0, so this assignment only makes the trailing zero
      // explicit.
      values[length - 1] = 0;
      return values;
   }

   /**
    * Reads a signed byte n and then 2n shorts, which fits data stored as n pairs; a byte of 3
    * consumes six shorts.
    */
   private static short[] readDoubledShorts(DataInputStream stream) throws IOException {
      int length = stream.readByte() * 2;
      short[] values = new short[length];

      for (int i = 0; i < length; ++i) {
         values[i] = stream.readShort();
      }

      return values;
   }

   /**
    * Reads a signed byte n and then exactly n shorts; a zero byte gives an empty array.
    */
   private static short[] readPrefixedShorts(DataInputStream stream) throws IOException {
      byte length = stream.readByte();
      short[] values = new short[length];

      for (int i = 0; i < length; ++i) {
         values[i] = stream.readShort();
      }

      return values;
   }

   /**
    * Each string comes from readUTF, which carries its own two-byte length prefix; every count
    * here is a signed byte, so each list holds at most 127 entries.
    */
   private static void readHeader(DataInputStream stream) throws IOException {
      version = stream.readByte();
      nameCount = stream.readByte();
      names = new String[nameCount];

      for (int i = 0; i < nameCount; ++i) {
         names[i] = stream.readUTF();
      }
      notes = new String[stream.readByte()];
      for (int i = 0; i < notes.length; ++i) {
         notes[i] = stream.readUTF();
      }
      keyCount = stream.readByte();
      keys = new String[keyCount];

      for (int i = 0; i < keyCount; ++i) {
         keys[i] = stream.readUTF();
      }

      textCount = stream.readByte();
      texts = new String[textCount];
      textBounds = new short[textCount][4];

      for (int i = 0; i < textCount; ++i) {
         texts[i] = stream.readUTF();
         textBounds[i][0] = stream.readShort();
         textBounds[i][1] = stream.readShort();
         textBounds[i][2] = stream.readShort();
         textBounds[i][3] = stream.readShort();
      }
   }

   /**
    * Each object record is three strings and twelve shorts, then three variable lists in this
    * order: prefixed, plus-one, doubled.
    */
   private static void readObjects(DataInputStream stream) throws IOException {
      // Unlike the other sections, the object count is treated as unsigned: a stored byte 0xC8
      // reads as -56 and becomes 200, which allows up to 255 objects.
      int count = stream.readByte();
      if (count < 0) {
         count += 256;
      }

      objectNames = new String[count][3];
      objectStats = new short[count][12];
      objectA = new short[count][];
      objectB = new short[count][];
      objectValues = new short[count][];

      for (int i = 0; i < count; ++i) {
         objectNames[i][0] = stream.readUTF();
         objectNames[i][1] = stream.readUTF();
         objectNames[i][2] = stream.readUTF();
         objectStats[i][0] = stream.readShort();
         objectStats[i][1] = stream.readShort();
         objectStats[i][2] = stream.readShort();
         objectStats[i][3] = stream.readShort();
         objectStats[i][4] = stream.readShort();
         objectStats[i][5] = stream.readShort();
         objectStats[i][6] = stream.readShort();
         objectStats[i][7] = stream.readShort();
         objectStats[i][8] = stream.readShort();
         objectStats[i][9] = stream.readShort();
         objectStats[i][10] = stream.readShort();
         objectStats[i][11] = stream.readShort();
         // These three calls must stay in this order because each one consumes a different length
         // encoding.
         objectA[i] = readPrefixedShorts(stream);
         objectValues[i] = readShortsPlusOne(stream);
         objectB[i] = readDoubledShorts(stream);
      }
   }

   /**
    * Card records follow the object layout without the doubled list: three strings, nine shorts, a
    * prefixed list and a plus-one list.
    */
   private static void readCards(DataInputStream stream) throws IOException {
      byte count = stream.readByte();
      cardNames = new String[count][3];
      cardStats = new short[count][9];
      cardA = new short[count][];
      cardValues = new short[count][];

      for (int i = 0; i < count; ++i) {
         cardNames[i][0] = stream.readUTF();
         cardNames[i][1] = stream.readUTF();
         cardNames[i][2] = stream.readUTF();
         cardStats[i][0] = stream.readShort();
         cardStats[i][1] = stream.readShort();
         cardStats[i][2] = stream.readShort();
         cardStats[i][3] = stream.readShort();
         cardStats[i][4] = stream.readShort();
         cardStats[i][5] = stream.readShort();
         cardStats[i][6] = stream.readShort();
         cardStats[i][7] = stream.readShort();
         cardStats[i][8] = stream.readShort();
         cardA[i] = readPrefixedShorts(stream);
         cardValues[i] = readShortsPlusOne(stream);
      }
   }

   /**
    * Box records hold three strings and eight shorts, then a plus-one list followed by a doubled
    * list.
    */
   private static void readBoxes(DataInputStream stream) throws IOException {
      byte count = stream.readByte();
      boxNames = new String[count][3];
      boxStats = new short[count][8];
      boxValues = new short[count][];
      boxB = new short[count][];

      for (int i = 0; i < count; ++i) {
         boxNames[i][0] = stream.readUTF();
         boxNames[i][1] = stream.readUTF();
         boxNames[i][2] = stream.readUTF();
         boxStats[i][0] = stream.readShort();
         boxStats[i][1] = stream.readShort();
         boxStats[i][2] = stream.readShort();
         boxStats[i][3] = stream.readShort();
         boxStats[i][4] = stream.readShort();
         boxStats[i][5] = stream.readShort();
         boxStats[i][6] = stream.readShort();
         boxStats[i][7] = stream.readShort();
         boxValues[i] = readShortsPlusOne(stream);
         boxB[i] = readDoubledShorts(stream);
      }
   }

   /**
    * Page records have one string and two lists counted by shorts, so these lists can go past the
    * 127-entry limit of the byte-counted helpers.
    */
   private static void readPages(DataInputStream stream) throws IOException {
      byte count = stream.readByte();
      pageNames = new String[count][2];
      // The inner length of 8 is discarded, because each row is replaced below by an array sized
      // from the stream.
      pageA = new short[count][8];
      pageSkills = new short[count][];

      for (int i = 0; i < count; ++i) {
         pageNames[i][0] = stream.readUTF();
         short length = stream.readShort();
         pageA[i] = new short[length];

         for (int j = 0; j < length; ++j) {
            pageA[i][j] = stream.readShort();
         }

         // The stored short counts pairs, and shifting left by one doubles it, so a stored 5 reads
         // 10 shorts.
         int doubledLength = stream.readShort() << 1;
         pageSkills[i] = new short[doubledLength];

         for (int j = 0; j < doubledLength; ++j) {
            pageSkills[i][j] = stream.readShort();
         }
      }
   }

   /**
    * Must run after readHeader, because each group's curve table is allocated with nameCount rows.
    */
   private static void readGroups(DataInputStream stream) throws IOException {
      byte count = stream.readByte();
      labels = new String[count][2];
      stats = new short[count][15];
      growthCurves = new short[count][nameCount][4];
      extraStats = new short[count][5];
      hitBoxes = new short[count][];
      animFrames = new short[count][];

      for (int i = 0; i < count; ++i) {
         labels[i][0] = stream.readUTF();
         labels[i][1] = stream.readUTF();
         stats[i][0] = stream.readShort();
         stats[i][1] = stream.readShort();
         stats[i][2] = stream.readShort();
         stats[i][3] = stream.readShort();
         stats[i][4] = stream.readShort();
         stats[i][5] = stream.readShort();
         stats[i][6] = stream.readShort();
         stats[i][7] = stream.readShort();
         stats[i][8] = stream.readShort();
         stats[i][9] = stream.readShort();
         stats[i][10] = stream.readShort();
         stats[i][11] = stream.readShort();
         stats[i][12] = stream.readShort();
         stats[i][13] = stream.readShort();
         stats[i][14] = stream.readShort();
         // curveCount may be below nameCount, which leaves the remaining rows zero; it must not
         // exceed nameCount, or the row index runs past the allocated table.
         short curveCount = stream.readShort();

         for (int j = 0; j < curveCount; ++j) {
            growthCurves[i][j][0] = stream.readShort();
            growthCurves[i][j][1] = stream.readShort();
            growthCurves[i][j][2] = stream.readShort();
            growthCurves[i][j][3] = stream.readShort();
         }

         extraStats[i][0] = stream.readShort();
         extraStats[i][1] = stream.readShort();
         extraStats[i][2] = stream.readShort();
         extraStats[i][3] = stream.readShort();
         extraStats[i][4] = stream.readShort();
         // Uses the same pair-count doubling as readPages: a stored 3 reads six shorts.
         int doubledLength = stream.readShort() << 1;
         hitBoxes[i] = new short[doubledLength];

         for (int j = 0; j < doubledLength; ++j) {
            hitBoxes[i][j] = stream.readShort();
         }

         animFrames[i] = readPrefixedShorts(stream);
      }
   }

   /**
    * Each slot has two labels and two values, then three lists of shorts, each preceded by its own
    * short length.
    */
   private static void readSlots(DataInputStream stream) throws IOException {
      byte count = stream.readByte();
      menuLabels = new String[count][2];
      menuValues = new short[count][2];
      slotObjectIds = new short[count][];
      slotCardIds = new short[count][];
      slotBoxIds = new short[count][];

      for (int i = 0; i < count; ++i) {
         menuLabels[i][0] = stream.readUTF();
         menuLabels[i][1] = stream.readUTF();
         menuValues[i][0] = stream.readShort();
         menuValues[i][1] = stream.readShort();
         short length = stream.readShort();
         slotObjectIds[i] = new short[length];

         for (int j = 0; j < length; ++j) {
            slotObjectIds[i][j] = stream.readShort();
         }

         length = stream.readShort();
         slotCardIds[i] = new short[length];

         for (int j = 0; j < length; ++j) {
            slotCardIds[i][j] = stream.readShort();
         }

         length = stream.readShort();
         slotBoxIds[i] = new short[length];

         for (int j = 0; j < length; ++j) {
            slotBoxIds[i][j] = stream.readShort();
         }
      }
   }

   /**
    * Info records hold two labels, sixteen shorts, a byte-prefixed list and a plus-one list that
    * gains a trailing zero.
    */
   private static void readInfo(DataInputStream stream) throws IOException {
      byte count = stream.readByte();
      infoLabels = new String[count][2];
      infoValues = new short[count][16];
      infoFrames = new short[count][];
      infoSizes = new short[count][];

      for (int i = 0; i < count; ++i) {
         infoLabels[i][0] = stream.readUTF();
         infoLabels[i][1] = stream.readUTF();
         infoValues[i][0] = stream.readShort();
         infoValues[i][1] = stream.readShort();
         infoValues[i][2] = stream.readShort();
         infoValues[i][3] = stream.readShort();
         infoValues[i][4] = stream.readShort();
         infoValues[i][5] = stream.readShort();
         infoValues[i][6] = stream.readShort();
         infoValues[i][7] = stream.readShort();
         infoValues[i][8] = stream.readShort();
         infoValues[i][9] = stream.readShort();
         infoValues[i][10] = stream.readShort();
         infoValues[i][11] = stream.readShort();
         infoValues[i][12] = stream.readShort();
         infoValues[i][13] = stream.readShort();
         infoValues[i][14] = stream.readShort();
         infoValues[i][15] = stream.readShort();
         infoFrames[i] = readPrefixedShorts(stream);
         infoSizes[i] = readShortsPlusOne(stream);
      }
   }
}
