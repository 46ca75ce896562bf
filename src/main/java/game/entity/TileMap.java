/*
 * Loads one map's base, overlay and flag layers plus two tilesets from a packed resource, loads or
 * releases shared sprite sheets to match, and draws the map. Static state is shared by all
 * instances: the sprite array with its loaded bitset, and an off-screen buffer that wraps in both
 * axes. scrollView fills that buffer by calling drawTiles only for the rows and columns newly in
 * view. paintView draws the overlay straight to a target Graphics and adds full-screen flash
 * fills, and the pixel lookups answer tile and collision queries. loadMap must run before the
 * other instance methods, since it sizes the layers and the buffer.
 */
package game.entity;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   /**
    * Tiles across and down needed to cover the 640 by 384 view plus one spare; computed by
    * loadMap.
    */
   private static byte visibleColumns;
   private static byte visibleRows;
   private static Image buffer;
   private static Graphics bufferGraphics;
   /**
    * Tile window drawn into the buffer last time; scrollView compares against it to find newly
    * exposed strips.
    */
   private static int lastLeft;
   private static int lastRight;
   private static int lastTop;
   private static int lastBottom;
   public static byte mapVersion;
   public static SpriteSheet[] sprites;
   /**
    * Bitset of sprite sheets in memory: sprite id sets bit id % 64 of word id / 64.
    */
   public static long[] loadedFlags;
   public static int screenWidth;
   public static int screenHeight;
   public static Image cachedImage;
   public static byte[] tileCodes = new byte[326];
   public static short[] tileOffsets = new short[1630];
   public static short[] tileBlocks = new short[326];
   private static int[] scratchInts = new int[45];
   private static short[] scratchShortsA = new short[325];
   private static short[] scratchShortsB = new short[325];
   private static int bufferWidth = 0;
   private static int bufferHeight = 0;
   /**
    * True while a display flag selects the reduced 464 by 320 screen; set by updateScaling.
    */
   public static boolean scaledView = true;
   public static boolean fullRedraw = true;
   public static boolean debugGrid = false;
   /**
    * drawTiles compares against these layer numbers at run time; they are not final, so
    * reassigning them changes which layer it treats as base or overlay.
    */
   public static byte LAYER_BASE = 0;
   public static byte LAYER_OVERLAY = 1;
   public static byte LAYER_FLAGS = 2;
   private byte[] layer3;
   private short[] groupIdsA;
   private short[][] groupTilesA;
   /**
    * Frame lookup for base tiles: two bytes per entry, sprite id then frame number.
    */
   private byte[] frameTilesA;
   /**
    * Two bytes per tile value: an entry number into frameTilesA and a transform passed to
    * drawFrame.
    */
   private byte[] frameIndexA;
   private byte groupCountA;
   private short[] groupIdsB;
   private short[][] groupTilesB;
   private byte[] frameTilesB;
   private byte[] frameIndexB;
   private byte groupCountB;
   public int viewWidth;
   public int viewHeight;
   private int columns;
   private int rows;
   private byte tileWidth;
   private byte tileHeight;
   private short pixelWidth;
   private short pixelHeight;
   private byte[] baseTiles;
   private byte[] overlayTiles;
   private byte[] flagTiles;

   /**
    * Layer numbers outside 0 to 3 match no case and write nothing.
    */
   private void setLayerValue(byte layer, byte value, int index) {
      switch (layer) {
         case 0:
            this.baseTiles[index] = value;
            break;
         case 1:
            this.overlayTiles[index] = value;
            break;
         case 2:
            this.flagTiles[index] = value;
            break;
         case 3:
            this.layer3[index] = value;
      }

   }

   /**
    * Draws an inclusive tile rectangle into the buffer after clamping it to the map. Buffer
    * positions wrap, so column c lands at c * tileWidth modulo bufferWidth: with 16-pixel tiles
    * and a 656-pixel buffer, column 41 lands at x 0.
    */
   private void drawTiles(int left, int top, int right, int bottom) {
      int tileIndex = 0;
      if (left < 0) {
         left = 0;
      }

      if (top < 0) {
         top = 0;
      }

      if (right >= this.columns) {
         right = this.columns - 1;
      }

      if (bottom >= this.rows) {
         bottom = this.rows - 1;
      }

      int pixelY = this.tileHeight * top % bufferHeight;

      for(int row = top; row <= bottom; ++row) {
         int pixelX = this.tileWidth * left % bufferWidth;

         for(int column = left; column <= right; ++column) {
            int baseIndex = this.columns * row + column;

            // Layer 2 leaves tileIndex unchanged and matches neither draw branch, so only base and
            // overlay are drawn.
            for(int layer = 0; layer < 3; ++layer) {
               if (layer == LAYER_BASE) {
                  tileIndex = this.baseTiles[baseIndex];
                  // Bytes below -1 hold tile values 128 to 254 stored signed, so -2 becomes 254;
                  // -1 stays as the empty marker and is skipped below.
                  if (tileIndex < -1) {
                     tileIndex &= 255;
                  }
               } else if (layer == LAYER_OVERLAY) {
                  tileIndex = this.overlayTiles[baseIndex];
                  if (tileIndex < -1) {
                     tileIndex &= 255;
                  }
               }

               if (tileIndex >= 0) {
                  if (layer == LAYER_BASE) {
                     try {
                        // Two-step lookup: tile 3 reads its entry and transform from
                        // frameIndexA[6] and [7], and entry 5 then reads sprite id and frame from
                        // frameTilesA[10] and [11].
                        int frameEntry = this.frameIndexA[tileIndex << 1] & 255;
                        byte transformFlag = this.frameIndexA[(tileIndex << 1) + 1];
                        int tileEntry = frameEntry << 1;
                        byte spriteId = this.frameTilesA[tileEntry];
                        int frameId = this.frameTilesA[tileEntry + 1] & 255;
                        sprites[spriteId].drawFrame(bufferGraphics, frameId, pixelX, pixelY, transformFlag);
                     } catch (Exception ex) {
                        ex.printStackTrace();
                     }
                  } else if (layer == LAYER_OVERLAY && !scaledView) {
                     int frameEntry = this.frameIndexB[tileIndex << 1] & 255;
                     byte transformFlag = this.frameIndexB[(tileIndex << 1) + 1];
                     int tileEntry = frameEntry << 1;
                     byte spriteId = this.frameTilesB[tileEntry];
                     int frameId = this.frameTilesB[tileEntry + 1] & 255;
                     sprites[spriteId].drawFrame(bufferGraphics, frameId, pixelX, pixelY, transformFlag);
                  }
               }
            }

            pixelX += this.tileWidth;
            if (pixelX >= bufferWidth) {
               pixelX -= bufferWidth;
            }
         }

         pixelY += this.tileHeight;
         if (pixelY >= bufferHeight) {
            pixelY -= bufferHeight;
         }
      }
   }

   public static boolean hasFlag(byte flag) {
      return (Game.screenFlags & flag) != 0;
   }

   public static void updateScaling() {
      // The scaled view is chosen when flag 2 or 4 is set, and it fixes the screen size that
      // scrollView's rescaling uses.
      if (!hasFlag((byte)2) && !hasFlag((byte)4)) {
         scaledView = false;
         cachedImage = null;
      } else {
         scaledView = true;
         screenWidth = 464;
         screenHeight = 320;
      }

   }

   public static void clearBuffer() {
      // Needs a buffer from loadMap; fills its whole area with colour 0 through a fresh Graphics
      // that drawTiles then uses.
      bufferGraphics = buffer.getGraphics();
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
   }

   public static void releaseBuffer() {
      // Zeroing the stored size makes the next loadMap see a size change and create a new buffer.
      bufferHeight = 0;
      bufferWidth = 0;
      bufferGraphics = null;
      buffer = null;
      if (Game.canvas != null) {
         buffer = null;
         bufferGraphics = null;
      }

   }

   public final int getOverlayAt(int pixelX, int pixelY) {
      // Pixel to cell: with 16-pixel tiles and 40 columns, (35, 20) is row 1, column 2, index 42.
      // Only a negative index is clamped, to cell 0, so coordinates must stay inside the map.
      int index = pixelY / this.tileHeight * this.columns + pixelX / this.tileWidth;
      if (index < 0) {
         index = 0;
      }

      return this.overlayTiles[index];
   }

   /**
    * Returns the index it wrote, narrowed to short; setLayerValue picks the target array.
    */
   public final short setTile(byte layer, int pixelX, int pixelY, byte value) {
      int index = pixelY / this.tileHeight * this.columns + pixelX / this.tileWidth;
      if (index < 0) {
         index = 0;
      }

      this.setLayerValue(layer, value, index);
      return (short)index;
   }

   /**
    * Drops the per-map arrays only; sprites, loadedFlags and the buffer stay for the next map.
    */
   public final void releaseLayers() {
      this.baseTiles = null;
      this.overlayTiles = null;
      this.flagTiles = null;
      this.layer3 = null;
      this.groupIdsA = null;
      this.groupTilesA = (short[][])null;
      this.frameTilesA = null;
      this.frameIndexA = null;
      this.groupIdsB = null;
      this.groupTilesB = (short[][])null;
      this.frameTilesB = null;
      this.frameIndexB = null;
   }

   public final void scrollView(int newX, int newY, boolean forceRedraw) {
      if (scaledView) {
         // In the scaled view the position is multiplied by (screenWidth - 640) and divided by
         // (viewWidth - 640), and vertically likewise with viewHeight + 1, before any tiles are
         // chosen.
         newX = (screenWidth - 640) * newX / (this.viewWidth - 640);
         newY = (screenHeight - 384) * newY / (this.viewHeight + 1 - 384);
      }

      int left = newX / this.tileWidth;
      // The window reaches one tile past the visible span: with 16-pixel tiles, right = left + 40
      // and bottom = top + 25, giving 41 by 26 tiles. That matches the 656 by 416 buffer loadMap
      // makes for this tile size, so no two cells in the window share a buffer spot.
      int right = left + (this.tileWidth + 640 - 1) / this.tileWidth;
      int top = newY / this.tileHeight;
      int bottom = 384 / this.tileHeight + top + 1;
      // A full redraw records the window first, so the strip checks below find nothing changed.
      if (forceRedraw) {
         this.drawTiles(left, top, right, bottom);
         lastLeft = left;
         lastTop = top;
         lastRight = right;
         lastBottom = bottom;
      }

      int start;
      int end;
      // Moving right draws columns lastRight + 1 to right, and moving left draws left to lastLeft
      // - 1; columns still in view are already in the buffer.
      if (lastLeft != left || lastRight != right) {
         if (lastLeft < left) {
            start = lastRight + 1;
            end = right;
         } else {
            end = lastLeft - 1;
            start = left;
         }

         this.drawTiles(start, top, end, bottom);
         lastLeft = left;
         lastRight = right;
      }

      // This pass uses the updated left and right, so after a diagonal move the corner cells are
      // drawn by both passes.
      if (lastTop != top || lastBottom != bottom) {
         if (lastTop < top) {
            start = lastBottom + 1;
            end = bottom;
         } else {
            end = lastTop - 1;
            start = top;
         }

         this.drawTiles(left, start, right, end);
         lastTop = top;
         lastBottom = bottom;
      }

   }

   /**
    * Reads, in order: a section table, the map table, the chosen map, two tileset tables with
    * their chosen entries, then the sprite records. After each table the code skips to entry i,
    * reads it, then skips offsets[count] - offsets[i + 1] to reach the next section. Any failure
    * prints a stack trace and leaves the map partly loaded.
    */
   public final void loadMap(int mapIndex, String resource) {
      InputStream varInputStream = null;
      try {
         if (loadedFlags == null) {
            // The sprite bitset is created once, sized from Game.spriteCount, and reused for later
            // maps.
            loadedFlags = new long[Game.spriteCount / 64 + 1];
         }

         long[] spritesNeeded = new long[loadedFlags.length];
         long[] spritesToUnload = new long[loadedFlags.length];
         long[] spritesToLoad = new long[loadedFlags.length];
         varInputStream = GameUtils.openResource(resource);
         DataInputStream dis = new DataInputStream(varInputStream);
         // This first table is only read past.
         int[] tileSectionOffsets = new int[dis.readByte() + 1];

         for(int i = 0; i < tileSectionOffsets.length; ++i) {
            tileSectionOffsets[i] = dis.readInt();
         }

         byte mapCount = dis.readByte();
         int[] mapOffsets = new int[mapCount + 1];

         for(int i = 0; i < mapOffsets.length; ++i) {
            mapOffsets[i] = dis.readInt();
         }

         dis.skip(mapOffsets[mapIndex]);
         // Counts are stored as shorts but masked, so only 0 to 255 columns and rows are kept.
         this.columns = dis.readShort() & 255;
         this.rows = dis.readShort() & 255;
         this.tileWidth = dis.readByte();
         this.tileHeight = dis.readByte();
         this.pixelWidth = (short)(this.columns * this.tileWidth);
         this.pixelHeight = (short)(this.rows * this.tileHeight);
         this.viewWidth = (short)(this.columns * this.tileWidth);
         this.viewHeight = (short)(this.rows * this.tileHeight);
         byte baseTileset = dis.readByte();
         byte overlayTileset = dis.readByte();
         this.baseTiles = new byte[this.columns * this.rows];
         dis.readFully(this.baseTiles);
         this.overlayTiles = new byte[this.columns * this.rows];
         dis.readFully(this.overlayTiles);
         this.flagTiles = new byte[this.columns * this.rows];
         dis.readFully(this.flagTiles);
         this.layer3 = new byte[this.flagTiles.length];
         dis.skip(mapOffsets[mapCount] - mapOffsets[mapIndex + 1]);

         // Base tileset section
         int baseTilesetCount = dis.readByte() & 255;
         int[] baseTilesetOffsets = new int[baseTilesetCount + 1];

         for(int i = 0; i < baseTilesetOffsets.length; ++i) {
            baseTilesetOffsets[i] = dis.readInt();
         }

         dis.skip(baseTilesetOffsets[baseTileset]);
         this.groupCountA = dis.readByte();
         this.groupIdsA = new short[this.groupCountA];
         this.groupTilesA = new short[this.groupCountA][];

         for(int group = 0; group < this.groupCountA; ++group) {
            this.groupIdsA[group] = dis.readShort();
            // Marks each sprite that a tile group uses; id 70 sets bit 6 of word 1.
            spritesNeeded[this.groupIdsA[group] / 64] |= 1L << this.groupIdsA[group] % 64;
         }

         for(int group = 0; group < this.groupCountA; ++group) {
            short tileCount = dis.readShort();
            this.groupTilesA[group] = new short[tileCount];

            for(int tile = 0; tile < tileCount; ++tile) {
               this.groupTilesA[group][tile] = dis.readShort();
            }
         }

         // The count byte is read unsigned and doubled because each entry is two bytes.
         this.frameTilesA = new byte[(dis.readByte() & 255) << 1];
         dis.readFully(this.frameTilesA);
         this.frameIndexA = new byte[(dis.readByte() & 255) << 1];
         dis.readFully(this.frameIndexA);
         dis.skip(baseTilesetOffsets[baseTilesetCount] - baseTilesetOffsets[baseTileset + 1]);

         // Overlay tileset section
         int overlayTilesetCount = dis.readByte() & 255;
         int[] overlayTilesetOffsets = new int[overlayTilesetCount + 1];

         for(int i = 0; i < overlayTilesetOffsets.length; ++i) {
            overlayTilesetOffsets[i] = dis.readInt();
         }

         dis.skip(overlayTilesetOffsets[overlayTileset]);
         this.groupCountB = dis.readByte();
         this.groupIdsB = new short[this.groupCountB];
         this.groupTilesB = new short[this.groupCountB][];

         for(int group = 0; group < this.groupCountB; ++group) {
            this.groupIdsB[group] = dis.readShort();
            spritesNeeded[this.groupIdsB[group] / 64] |= 1L << this.groupIdsB[group] % 64;
         }

         for(int group = 0; group < this.groupCountB; ++group) {
            short tileCount = dis.readShort();
            this.groupTilesB[group] = new short[tileCount];

            for(int tile = 0; tile < tileCount; ++tile) {
               this.groupTilesB[group][tile] = dis.readShort();
            }
         }

         this.frameTilesB = new byte[(dis.readByte() & 255) << 1];
         dis.readFully(this.frameTilesB);
         this.frameIndexB = new byte[(dis.readByte() & 255) << 1];
         dis.readFully(this.frameIndexB);
         dis.skip(overlayTilesetOffsets[overlayTilesetCount] - overlayTilesetOffsets[overlayTileset + 1]);

         // Sprite sheet section
         int[] spriteOffsets = new int[Game.spriteCount + 1];

         for(int i = 0; i < spriteOffsets.length; ++i) {
            spriteOffsets[i] = dis.readInt();
         }

         for(int word = 0; word < loadedFlags.length; ++word) {
            // Unload is loaded but not needed, and load is needed but not loaded, so loaded
            // becomes exactly the needed set. Loaded 0b0110 with needed 0b0011 gives unload 0b0100
            // and load 0b0001.
            spritesToUnload[word] = (loadedFlags[word] ^ spritesNeeded[word]) & loadedFlags[word];
            spritesToLoad[word] = (loadedFlags[word] ^ spritesNeeded[word]) & spritesNeeded[word];
            loadedFlags[word] |= spritesToLoad[word];
            loadedFlags[word] &= ~spritesToUnload[word];
         }

         // All releases happen before any load, and each slot being released must already hold a
         // sheet in sprites.
         for(int sprite = 0; sprite < Game.spriteCount; ++sprite) {
            if ((spritesToUnload[sprite / 64] & 1L << sprite % 64) != 0L) {
               sprites[sprite].release();
            }
         }

         // Sprite records are read in id order; unwanted ones are skipped by the offset difference
         // so the stream stays on the next record.
         for(int sprite = 0; sprite < Game.spriteCount; ++sprite) {
            if ((spritesToLoad[sprite / 64] & 1L << sprite % 64) != 0L) {
               sprites[sprite] = SpriteSheet.readFrom(dis);
               if (Game.bakeSprites) {
                  sprites[sprite].bakeFrames();
               }
            } else {
               dis.skip(spriteOffsets[sprite + 1] - spriteOffsets[sprite]);
            }
         }

         dis.close();
         // Tile counts are rounded up and then get one extra: 640 with 24-pixel tiles gives 26,
         // then 27, then 28.
         visibleColumns = (byte)(640 / this.tileWidth);
         visibleRows = (byte)(384 / this.tileHeight);
         if (640 % this.tileWidth != 0) {
            ++visibleColumns;
         }

         if (384 % this.tileHeight != 0) {
            ++visibleRows;
         }

         ++visibleColumns;
         ++visibleRows;
         int newBufferWidth;
         // The buffer holds the view plus a margin: 24-pixel tiles give (26 + 2) * 24 = 672 wide.
         // Exact fits add one tile across but two down, so 16-pixel tiles give 656 by 416.
         if (640 % this.tileWidth == 0) {
            newBufferWidth = this.tileWidth + 640;
         } else {
            newBufferWidth = (640 / this.tileWidth + 2) * this.tileWidth;
         }

         int newBufferHeight;
         if (384 % this.tileHeight == 0) {
            newBufferHeight = this.tileHeight * 2 + 384;
         } else {
            newBufferHeight = (384 / this.tileHeight + 2) * this.tileHeight;
         }

         // The buffer is recreated and cleared only when its size changes; otherwise earlier
         // contents stay until scrollView redraws them.
         if (newBufferWidth != bufferWidth || newBufferHeight != bufferHeight) {
            bufferWidth = newBufferWidth;
            bufferHeight = newBufferHeight;
            buffer = Image.createImage(bufferWidth, bufferHeight);
            clearBuffer();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      } finally {
         try {
            if (varInputStream != null) {
               varInputStream.close();
            }
         } catch (Exception ex) {
         }
      }
   }

   /**
    * Draws onto graphics directly, not the buffer, and only when scaledView and fullRedraw are
    * both set; the flash fills below run either way.
    */
   public final void paintView(Graphics graphics, int viewX, int viewY) {
      // Evaluated for the scaled view; the tiles below use the unscaled offset.
      int scaledY = viewY;
      if (scaledView) {
         scaledY = (screenHeight - 384) * viewY / (this.viewHeight + 1 - 384);
      }

      if (scaledView && fullRedraw) {
         // Sub-tile offsets shift the whole grid: viewX 40 with 16-pixel tiles starts at column 2
         // and draws it at x -8.
         short startRow = (short)(viewY / this.tileHeight);
         short startColumn = (short)(viewX / this.tileWidth);
         byte offsetY = (byte)(viewY % this.tileHeight);
         byte offsetX = (byte)(viewX % this.tileWidth);
         // End indexes are inclusive, so one tile past the rounded-up view is drawn to cover the
         // partial tile the offset exposes.
         int endRow = startRow + ((384 % this.tileHeight == 0 ? 384 : (384 / this.tileHeight + 1) * this.tileHeight) / this.tileHeight);
         int endColumn = startColumn + ((640 % this.tileWidth == 0 ? 640 : (640 / this.tileWidth + 1) * this.tileWidth) / this.tileWidth);

         for(int tileY = startRow; tileY <= endRow; ++tileY) {
            // Off-map cells are skipped: negative indexes continue, and the first index past the
            // end stops the loop.
            if (tileY < 0) {
               continue;
            }

            if (tileY >= this.rows) {
               break;
            }

            for(int tileX = startColumn; tileX <= endColumn; ++tileX) {
               if (tileX < 0) {
                  continue;
               }

               if (tileX >= this.columns) {
                  break;
               }

               int drawX = (tileX - startColumn) * this.tileWidth - offsetX;
               int drawY = (tileY - startRow) * this.tileHeight - offsetY;
               int tileBaseIndex = this.baseTiles[this.columns * tileY + tileX];
               // Here every value except -1 is masked, so any other negative byte becomes 128 to
               // 254.
               if (tileBaseIndex != -1) {
                  tileBaseIndex &= 255;
               }

               if (!scaledView && tileBaseIndex >= 0) {
                  int frameEntry = this.frameIndexA[tileBaseIndex << 1] & 255;
                  byte transformFlag = this.frameIndexA[(tileBaseIndex << 1) + 1];
                  int tileEntry = frameEntry << 1;
                  byte spriteId = this.frameTilesA[tileEntry];
                  int frameId = this.frameTilesA[tileEntry + 1] & 255;
                  sprites[spriteId].drawFrame(graphics, frameId, drawX, drawY, transformFlag);
               }

               int tileOverlayIndex = this.overlayTiles[this.columns * tileY + tileX];
               if (tileOverlayIndex != -1) {
                  tileOverlayIndex &= 255;
               }

               if (tileOverlayIndex >= 0) {
                  int frameEntry = this.frameIndexB[tileOverlayIndex << 1] & 255;
                  byte transformFlag = this.frameIndexB[(tileOverlayIndex << 1) + 1];
                  int tileEntry = frameEntry << 1;
                  byte spriteId = this.frameTilesB[tileEntry];
                  int frameId = this.frameTilesB[tileEntry + 1] & 255;
                  sprites[spriteId].drawFrame(graphics, frameId, drawX, drawY, transformFlag);
               }

               // Debug mode boxes each cell whose flag byte is positive with a 16 by 16 fill,
               // whatever the tile size.
               if (debugGrid && this.flagTiles[this.columns * tileY + tileX] > 0) {
                  graphics.setColor(65535);
                  graphics.fillRect(drawX, drawY, 16, 16);
               }
            }
         }
      }

      // These fills leave the clip at 640 by 384 for later drawing on the same graphics.
      if (Actor.screenBlackout) {
         graphics.setColor(0);
         graphics.setClip(0, 0, 640, 384);
         graphics.fillRect(0, 0, 640, 384);
      }

      // Flashes fill only on even frame counts, so they blink every other frame.
      if (Actor.redFlash && Game.frameCounter % 2 == 0) {
         graphics.setColor(16711680);
         graphics.setClip(0, 0, 640, 384);
         graphics.fillRect(0, 0, 640, 384);
      }

      if (Actor.whiteFlash && Game.frameCounter % 2 == 0) {
         graphics.setColor(16777215);
         graphics.setClip(0, 0, 640, 384);
         graphics.fillRect(0, 0, 640, 384);
      }

   }

   /**
    * No clamping here: column and row go straight into the index.
    */
   public final short setTileAt(byte layer, int column, int row, byte value) {
      int index = this.columns * row + column;
      this.setLayerValue(layer, value, index);
      return (short)index;
   }

   public final boolean isBlocked(int pixelX, int pixelY) {
      int index = pixelY / this.tileHeight * this.columns + pixelX / this.tileWidth;
      // Anything outside the layer counts as blocked, and inside it only flag value 1 blocks. With
      // 16-pixel tiles and 40 columns, (0, -16) gives index -40 and is blocked.
      return index < 0 || index >= this.baseTiles.length || this.flagTiles[index] == 1;
   }

   public final int width() {
      // The pixel width was stored as a short when the map loaded.
      return this.pixelWidth;
   }

   public final int height() {
      return this.pixelHeight;
   }

   public final int getTileWidth() {
      return this.tileWidth;
   }

   public final int getTileHeight() {
      return this.tileHeight;
   }

   public final int getColumnCount() {
      return this.columns;
   }

   public final int getRowCount() {
      return this.rows;
   }
}
