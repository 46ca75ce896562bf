/*
 * Loads a sprite sheet from a stream and draws its frames as regions of one image. A sheet either
 * carries palettes or a single plain PNG. Palettes are stored as raw palette bytes plus one PNG
 * whose palette chunk is overwritten and decoded again for each palette. Frame sizes and positions
 * come from the stream or, through copyPalette, from another sheet. bakeFrames cuts every frame of
 * every palette into its own Image, and after that drawFrame reads those images instead of the
 * sheet.
 */
package game.entity;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{

    public boolean compressed;
    public short frameCount;
    public short sizes[];
    public short offsets[];
    public byte paletteCount;
    public byte paletteMap[];
    public byte pngData[];
    public Image paletteImages[];
    public Image frameImages[];
    public Image image;
    private short paletteSize;
    private int currentPalette;
    private boolean baked;

    public static SpriteSheet readFrom(DataInputStream inputstream)
        throws Exception
    {
        SpriteSheet spritesheet = new SpriteSheet();
        // A flag byte of 0 means the frame tables follow; width,height and x,y pairs are stored
        // interleaved at 2*i and 2*i+1.
        spritesheet.compressed = inputstream.readByte() == 0;
	spritesheet.frameCount = inputstream.readShort();
        if(spritesheet.compressed)
        {
            spritesheet.sizes = new short[spritesheet.frameCount << 1];
            for(int sz = 0; sz < spritesheet.frameCount; sz++)
            {
                spritesheet.sizes[sz << 1] = inputstream.readShort();
                spritesheet.sizes[(sz << 1) + 1] = inputstream.readShort();
            }

	    spritesheet.offsets = new short[spritesheet.frameCount << 1];
            for(int o = 0; o < spritesheet.frameCount; o++)
            {
                spritesheet.offsets[o << 1] = inputstream.readShort();
                spritesheet.offsets[(o << 1) + 1] = inputstream.readShort();
            }

        }
        spritesheet.paletteCount = inputstream.readByte();
	spritesheet.paletteImages = new Image[spritesheet.paletteCount];
        spritesheet.paletteSize = inputstream.readShort();
        if(spritesheet.paletteSize > 0)
        {
            // paletteCount palettes of paletteSize bytes each, stored back to back; palette n
            // starts at n*paletteSize.
            spritesheet.paletteMap = new byte[spritesheet.paletteCount * spritesheet.paletteSize];
	    inputstream.readFully(spritesheet.paletteMap);
            byte pngData[] = new byte[inputstream.readInt()];
            inputstream.readFully(pngData);
	     spritesheet.pngData = pngData;
	    // Per-frame images in palette-major order: frame f of palette p goes at frameCount*p + f.
	    // Only paletted sheets allocate this array.
	    spritesheet.frameImages = new Image[spritesheet.frameCount * spritesheet.paletteCount];
            // -1 keeps setPalette(0) from treating palette 0 as already selected.
            spritesheet.currentPalette = -1;
	    spritesheet.setPalette(0);
        } else
        {
            byte rawpng[] = new byte[inputstream.readInt()];
            inputstream.readFully(rawpng);
	     spritesheet.image = Image.createImage(rawpng, 0, rawpng.length);
        }
        return spritesheet;
    }

    // Copies a palette into the PNG's PLTE chunk and rewrites the chunk CRC
    private static void patchPaletteChunk(byte chunk[], byte patchData[], int paletteNum, int paletteSize)
    {
        // Starts after the 8-byte PNG signature; each step skips 12 bytes of length, type and CRC
        // plus the big-endian data length. The loop only exits at the matching chunk, so the PNG
        // must contain one.
        for(int i = 8; ; i += 12 + ((chunk[i] & 0xff) << 24) + ((chunk[i + 1] & 0xff) << 16) + ((chunk[i + 2] & 0xff) << 8) + (chunk[i + 3] & 0xff))
	
		 if(chunk[i + 4] == 80 && chunk[i + 5] == 76 && chunk[i + 6] == 84 && chunk[i + 7] == 69)
            {
                // Copies as many palette bytes as the chunk's data length, so paletteSize must be
                // at least that length; palette 2 of size 48 is read from offset 96.
                System.arraycopy(patchData, paletteNum * paletteSize, chunk, i + 4 + 4, ((chunk[i] & 0xff) << 24) + ((chunk[i + 1] & 0xff) << 16) + ((chunk[i + 2] & 0xff) << 8) + (chunk[i + 3] & 0xff));
                int i2 = i + 4;
                // i2 is the chunk type and i3 the CRC slot just past the data; the CRC covers type
                // and data.
                int i3 = ((chunk[i] & 0xff) << 24) + ((chunk[i + 1] & 0xff) << 16) + ((chunk[i + 2] & 0xff) << 8) + (chunk[i + 3] & 0xff) + 4 + i2;
                if(crcTable == null)
                {
                    crcTable = new int[256];
                    for(int l = 0; l < 256; l++)
                    {
                        int k = l;
                        for(int i1 = 0; i1 < 8; i1++)
                            if((k & 1) == 1)
                                k = k >>> 1 ^ 0xedb88320;
                            else
                                k >>>= 1;

                        crcTable[l] = k;
                    }

                }
                // Standard CRC-32: start from all ones, fold in each byte, invert, then store
                // big-endian.
                int k3 = -1;
                for(int j2 = i2; j2 < i3; j2++)
                    k3 = k3 >>> 8 ^ crcTable[(k3 ^ chunk[j2]) & 0xff];

                k3 = ~k3;
                chunk[i3] = (byte)((0xff000000 & k3) >> 24);
                chunk[i3 + 1] = (byte)((0xff0000 & k3) >> 16);
                chunk[i3 + 2] = (byte)((0xff00 & k3) >> 8);
                chunk[i3 + 3] = (byte)(k3 & 0xff);
                break;
            }
    }

    private void setPalette(int paletteNum)
    {
        // No-op for unpaletted sheets or when the palette is already current.
        if(paletteSize > 0 && paletteNum != currentPalette)
        {
            if(paletteNum < 0 || paletteNum >= paletteCount)
                throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
            if(paletteNum != currentPalette)
            {
                currentPalette = paletteNum;
                // After baking, image stays null, which makes drawFrame use frameImages.
                image = null;
		
		if(!baked)
                {
                    if(paletteImages[currentPalette] == null)
                    {
                        patchPaletteChunk(pngData, paletteMap, currentPalette, paletteSize);
                        // Each palette is decoded once and cached; once every palette has an
                        // image, the palette bytes and the PNG are no longer needed and are
                        // dropped.
                        image = paletteImages[currentPalette] = Image.createImage(pngData, 0, pngData.length);
                        for(int i = 0; i < paletteCount; i++)
                            if(paletteImages[i] == null)
                                return;

			paletteMap = null;
			pngData = null;
		    } else
                    {
			image = paletteImages[currentPalette];
                    }
		}
            }
        }
    }

    public final int getFrameWidth(int frameNum)
    {
        return sizes[frameNum << 1];
    }

    public final int getFrameHeight(int frameNum)
    {
        return sizes[(frameNum << 1) + 1];
    }

    public final void drawFrame(Graphics g, int frameNum, int x, int y, int transform)
    {
        short w = sizes[frameNum << 1];
        short h = sizes[(frameNum << 1) + 1];
	
	if(image == null)
        {
            // With frameCount 10, palette 1 and frame 3, this reads frameImages[13].
            Game.drawRegion(g, frameImages[frameCount * currentPalette + frameNum], 0, 0, w, h, x, y, transform);
            return;
        } else
        {
            // Unbaked: the frame is the region at its stored offset in the current palette's
            // image.
            short u = offsets[frameNum << 1];
            short v = offsets[(frameNum << 1) + 1];
            Game.drawRegion(g, image, u, v, w, h, x, y, transform);
            return;
        }
    }

    public final void copyPalette(SpriteSheet palette, int paletteNum)
    {
        if(!compressed)
        {
            // Shares the other sheet's arrays rather than copying them, so both sheets see any
            // later changes.
            sizes = palette.sizes;
            offsets = palette.offsets;
            setPalette(paletteNum);
        }
    }

    public final Image[] bakeFrames()
    {
        int frameId = 0;
        for(int palNum = 0; palNum < paletteCount; palNum++)
        {
            setPalette(palNum);
            for(int frameNum = 0; frameNum < frameCount; frameNum++)
            {
                short u = offsets[frameNum << 1];
                short v = offsets[(frameNum << 1) + 1];
                short w = sizes[frameNum << 1];
                short h = sizes[(frameNum << 1) + 1];
                // setPalette has just decoded this palette, so image here is this palette's own
                // sheet.
                frameImages[frameId++] = Image.createImage(image, u, v, w, h, 0);
            }

        }

        // Source data is dropped, but sizes stays because drawFrame still reads widths and
        // heights; resetting currentPalette lets setPalette(0) select palette 0 with a null image.
        baked = true;
        offsets = null;
        paletteMap = null;
        pngData = null;
        paletteImages = null;
        image = null;
        currentPalette = -1;
        setPalette(0);
        return frameImages;
    }

    public final void release()
    {
        // After this the sheet cannot be drawn or baked again.
        sizes = null;
        offsets = null;
        paletteMap = null;
        pngData = null;
        paletteImages = null;
        frameImages = null;
        image = null;
    }

    // CRC-32 table, built on first use
    private static int crcTable[];


}
