package unnamed;

import javax.microedition.lcdui.Graphics;

// Copies one sprite into a pixel array and draws it with an alpha value applied.
class AlphaLayer extends Sprite {
    /**
     * The default of -1 is the byte form of 255, which is fully opaque.
     */
    private byte alpha = -1; // alpha to draw with (0: not drawn)
    private byte appliedAlpha; // alpha the pixels hold (0: none applied yet)
    private byte appliedTransform; // transform the pixels hold
    private int[] pixels; // pixels with the transform and alpha applied
    private byte[] alphaMask; // the original alpha, kept when some pixels are translucent

    AlphaLayer(Sprite source) {
        source.copyTo(this);
        initPixels(source);
    }

    private AlphaLayer() {
    }

    private void initPixels(Sprite source) {
        ResourceLoader.prepare();
        pixels = new int[width * height];
        ImageUtil.copyRegion(source.sheet, pixels, 0, width, source.regionX, source.regionY, width, height);
    }

    /**
     * Recolors only when alpha differs from appliedAlpha, so steady frames cost nothing.
     */
    private void applyAlpha() {
        int newAlpha = alpha;
        if (newAlpha == 0) {
            return;
        }
        // When the first request is fully opaque, appliedAlpha stays 0 and the pixels are left as
        // copied. drawAt then calls this on every draw, but it returns at once.
        if (appliedAlpha == 0) {
            if ((newAlpha & 0xFF) == 255) {
                return;
            }
            splitAlphaMask();
            // After splitting, the pixels count as fully opaque, so the XOR below starts from
            // 0xFF.
            appliedAlpha = -1;
        }
        // Alpha is rebuilt from the saved mask each time, so repeated changes never add up
        // rounding errors.
        if (alphaMask != null) {
            // Scales the mask by (newAlpha+1)/256 straight into the top byte. For mask 255 and
            // newAlpha 127: 255*128 = 32640, shifted 16 gives a top byte of 32640>>8 = 127.
            int scale = ((newAlpha & 0xFF) + 1) << 16;
            for (int i = pixels.length - 1; i >= 0; i--) {
                pixels[i] = ((alphaMask[i] & 0xFF) * scale & 0xFF000000) | (pixels[i] & 0xFFFFFF);
            }
        } else {
            // All non-key pixels carry appliedAlpha in their top byte, so XOR with the old^new
            // difference turns it into newAlpha.
            int xorMask = (newAlpha ^ appliedAlpha) << 24;
            for (int i = pixels.length - 1; i >= 0; i--) {
                // The key color 0x00FF00FF marks a transparent pixel and must keep alpha 0.
                if (pixels[i] != 0x00FF00FF) {
                    pixels[i] ^= xorMask;
                }
            }
        }
        // appliedAlpha must match what the pixels now hold, or the next XOR will go wrong.
        appliedAlpha = alpha;
    }

    private void splitAlphaMask() {
        // Any alpha other than 0 or 255 means the image is mixed and needs the per-pixel mask
        // path.
        boolean mixed = false;
        for (int i = pixels.length - 1; i >= 0; i--) {
            int a = pixels[i] >>> 24;
            if (a != 0 && a != 255) {
                mixed = true;
                break;
            }
        }
        if (mixed) {
            alphaMask = new byte[pixels.length];
            for (int i = pixels.length - 1; i >= 0; i--) {
                alphaMask[i] = (byte) (pixels[i] >>> 24);
            }
        } else {
            for (int i = pixels.length - 1; i >= 0; i--) {
                int c = pixels[i];
                // With no partial alpha, each pixel is either forced to opaque or replaced by the
                // key color. That lets the XOR path change alpha without touching transparent
                // pixels.
                if ((c & 0xFF000000) != 0) {
                    pixels[i] = 0xFF000000 | (c & 0xFFFFFF);
                } else {
                    pixels[i] = 0x00FF00FF;
                }
            }
        }
    }

    // Draws at the position moved by the sprite's offset for this flip.
    public void draw(Graphics g, int x, int y, int flip) {
        if (alpha == 0) {
            return;
        }
        drawAt(g, x + getDrawX(flip), y + getDrawY(flip), flip);
    }

    private void drawAt(Graphics g, int dx, int dy, int flip) {
        // appliedTransform records the transform the pixels currently hold. Only a different flip
        // triggers work.
        if (appliedTransform != flip) {
            applyTransform(flip);
        }
        // The transform runs first so alpha is applied to pixels that are already transformed.
        if (alpha != appliedAlpha) {
            applyAlpha();
        }
        ImageUtil.drawArgb(g, pixels, 0, width, dx, dy, width, height, true);
    }

    public void setAlpha(int value) {
        alpha = (byte) value;
    }

    // Already a copy, so returns itself.
    public Sprite copy() {
        return this;
    }

    private void applyTransform(int newTransform) {
        // Passes the XOR of the old and new transforms, so it works from the current pixels
        // rather than from the source.
        transform(pixels, width, height, appliedTransform ^ newTransform);
        // The mask must follow the same transform, or it would no longer line up with the pixels.
        if (alphaMask != null) {
            transform(alphaMask, width, height, appliedTransform ^ newTransform);
        }
        appliedTransform = (byte) newTransform;
    }

    public final boolean isCopy() {
        return true;
    }
}
