/*
 * Loads a packed sprite description from a resource stream: per-layer source rectangles, then
 * animation groups of frames. Each frame is a list of parts, and each part points to one rectangle
 * in one layer. loadBanks loads one image per layer. drawGroup walks the parts of one frame and
 * draws each rectangle from the matching bank through drawPart and a SpriteRenderer. Both load and
 * loadBanks must run before drawing, with bank order matching layer order, and release drops
 * banks, groups and rectangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteSheet implements Drawable
{
    /**
     * One image bank per layer, indexed by the same layer number that picks the row of frameRects.
     */
    ImageBuffer[] spriteBanks;
    /**
     * frameRects[layer][rect] holds the source rectangles that parts point to by layerIndex and
     * rectIndex.
     */
    FrameRect[][] frameRects;
    public ItemGroup[] animGroups;
    ByteReader reader;
    ByteBuffer tmpBufferA;
    ByteBuffer tmpBufferB;
    byte layerCount;
    int groupCount;

    {
        reader = new ByteReader();
        tmpBufferA = new ByteBuffer();
        tmpBufferB = new ByteBuffer();
    }

    /**
     * Loads one ImageBuffer per id in order, so imageIds must list the images in layer order for
     * drawGroup to pick the right bank.
     */
    public void loadBanks(int[] imageIds)
    {
        spriteBanks = new ImageBuffer[imageIds.length];
        for (int i = 0; i < imageIds.length; i++)
        {
            spriteBanks[i] = new ImageBuffer();
            spriteBanks[i].load(imageIds[i], null);
        }
    }

    public void releaseBanks()
    {
        if (spriteBanks != null)
        {
            for (byte i = 0; i < spriteBanks.length; i++)
            {
                if (spriteBanks[i] != null)
                {
                    spriteBanks[i].destroy();
                    spriteBanks[i] = null;
                }
            }
            spriteBanks = null;
        }
    }

    /**
     * groupCount bounds the group loop, and each group's count bounds the loop that clears its
     * frames' parts, so both must still match the arrays here.
     */
    public void release()
    {
        int count = groupCount;
        int i = 0;

        releaseBanks();
            
        if (animGroups != null)
        {
            for (int k = 0; k < count; k++)
            {
                int frameCount = animGroups[k].count;

                for (int j = 0; j < frameCount; j++)
                {
                    animGroups[k].groups[j].parts = null;
                }
                animGroups[k].count = 0;
                animGroups[k].groups = null;
            }
            animGroups = null;
        }

        if (frameRects != null)
        {
            for (i = 0; i < frameRects.length; i++)
            {
                frameRects[i] = null;
            }
            frameRects = null;
        }

        groupCount = 0;
    }

    /**
     * The stream is read in a fixed order. Layer count is a byte. Each layer has a short length in
     * bytes then 4 shorts per rectangle. Then group count, and per group count, flags, start. Per
     * frame five shorts. Per part three shorts, a boolean and a byte.
     */
    public void load(int resourceId)
    {
        FrameRect[] layerRects;
        ResourceLoader.openResource(resourceId);
        layerCount = reader.readByte();
        frameRects = new FrameRect[layerCount][];
        for( byte l = 0; l < layerCount; l++ )
        {
            frameRects[l] = new FrameRect[reader.readShort()];
            short[] rectBuf = new short[4];

            layerRects = frameRects[l];
            // the array is as long as the length in bytes, but only length / 8 rectangles (8 bytes
            // each) are read, into its first entries; the rest stay null
            for( int i = 0; i < layerRects.length >> 3; i++ )
            {
                rectBuf[0] = reader.readShort();
                rectBuf[1] = reader.readShort();
                rectBuf[2] = reader.readShort();
                rectBuf[3] = reader.readShort();
                frameRects[l][i] = new FrameRect( rectBuf[0], rectBuf[1], rectBuf[2], rectBuf[3] );
            }
        }

        // groupCount records this total so release knows how many groups to clear.
        short groupTotal = reader.readShort();
        groupCount = groupTotal;
        animGroups = new ItemGroup[groupTotal];
        for( int i = 0; i < groupTotal; i++ )
        {
            short count = reader.readShort();
            short flagBits = reader.readShort();
            short startIndex = reader.readShort();
            animGroups[i] = new ItemGroup();
            animGroups[i].count = count;
            animGroups[i].flagBits = flagBits;
            animGroups[i].startIndex = startIndex;
            // duration starts equal to the frame count.
            animGroups[i].duration = count;
            AnimFrame[] animFrames = new AnimFrame[count];
            animGroups[i].groups = animFrames;

            for( int j = 0; j < count; j++ )
            {
                short partTotal = reader.readShort();
                short mirrorWidth = reader.readShort();
                short frameHeight = reader.readShort();
                short valueB = reader.readShort();
                short valueC = reader.readShort();
                animGroups[i].groups[j] = new AnimFrame();
                animGroups[i].groups[j].partCount = partTotal;
                animGroups[i].groups[j].mirrorWidth = mirrorWidth;
                animGroups[i].groups[j].frameHeight = frameHeight;
                animGroups[i].groups[j].valueB = valueB;
                animGroups[i].groups[j].valueC = valueC;
                // The group's frameWidth and frameHeight are overwritten for each frame, so after
                // loading they hold the last frame's values; a group whose frames are 30 and then
                // 40 wide ends with 40.
                animGroups[i].frameWidth = mirrorWidth;
                animGroups[i].frameHeight = frameHeight;
                AnimPart[] parts = new AnimPart[partTotal];
                animGroups[i].groups[j].parts = parts;

                for( int k = 0; k < partTotal; k++ )
                {
                    AnimFrame frame = animGroups[i].groups[j];
                    AnimPart part = new AnimPart();
                    part.offsetX = reader.readShort();
                    part.offsetY = reader.readShort();
                    part.rectIndex = reader.readShort();
                    part.mirrored = reader.readBoolean();
                    // layerIndex selects both the frameRects row and the image bank when the part
                    // is drawn.
                    part.layerIndex = reader.readByte();
                    frame.parts[k] = part;
                }
            }
        }
    }

    public void drawGroup(Graphics g, SpriteRenderer spriteRenderer, boolean mirrored, int groupIndex, int frameIndex, int x, int y, int anchor)
    {
        byte layer = 0;
        int partCount = 0;
        short height = 0;
        short width = 0;
        short srcX = 0;
        short srcY = 0;
        int mirrorWidth = 0;
        int rectIndex = 0;
        int partX = 0;
        int partY = 0;
        int p = 0;
        boolean mirror = false;

        if (animGroups == null)
            return;

        // Frame indices from count on are past the last frame and return early.
        if( (groupIndex < 0) || (frameIndex >= animGroups[groupIndex].count) )
            return;

        // Parts are drawn in stored order, so later parts appear over earlier ones.
        partCount = animGroups[groupIndex].groups[frameIndex].partCount;
        for (p = 0; p < partCount; p++)
        {
            layer = animGroups[groupIndex].groups[frameIndex].parts[p].layerIndex;
            partX = animGroups[groupIndex].groups[frameIndex].parts[p].offsetX;
            partY = animGroups[groupIndex].groups[frameIndex].parts[p].offsetY;
            rectIndex = animGroups[groupIndex].groups[frameIndex].parts[p].rectIndex;
            // The source rectangle comes from the part's layer and rectIndex, so rectIndex must
            // fall among the rectangles that load actually read for that layer.
            srcY = frameRects[layer][rectIndex].srcY;
            width = frameRects[layer][rectIndex].width;
            height = frameRects[layer][rectIndex].height;
            mirrorWidth = animGroups[groupIndex].groups[frameIndex].mirrorWidth;
            partY += y;
            if (mirrored)
            {
                // When mirrored, the part is reflected within the frame's mirrorWidth: x +
                // mirrorWidth - offset - width. For example, mirrorWidth 40, offset 5 and width 10
                // give x+25.
                partX = x + ((mirrorWidth - partX) - width);
                srcX = frameRects[layer][rectIndex].srcX;
            } else
            {
                // Unmirrored parts are placed at the draw position plus their offsets.
                partX += x;
                srcX = frameRects[layer][rectIndex].srcX;
            }

            // A part's own mirrored flag inverts the group-level choice, so a mirrored part in a
            // mirrored draw comes out unmirrored.
            mirror = mirrored;
            if (animGroups[groupIndex].groups[frameIndex].parts[p].mirrored)
                mirror = !mirrored;

            drawPart(g, spriteRenderer, spriteBanks[layer], mirror, partX, partY, srcX, srcY, width, height, anchor);
        }
    }

    /**
     * Passes TRANS_MIRROR for mirrored parts, which flips the region horizontally, and TRANS_NONE
     * otherwise.
     */
    public void drawPart(Graphics g, SpriteRenderer spriteRenderer, ImageBuffer imgBuf,
                         boolean mirrored, int stageX, int stageY, int srcX, int srcY, int width, int height, int anchor)
    {
        if( !mirrored )
            spriteRenderer.drawSprite(g, imgBuf, stageX, stageY, srcX, srcY, width, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, anchor);
        else
            spriteRenderer.drawSprite(g, imgBuf, stageX, stageY, srcX, srcY, width, height, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, anchor);
    }
}
