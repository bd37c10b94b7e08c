package unnamed;

import javax.microedition.lcdui.Graphics;

// 스프라이트 한 장을 픽셀 배열로 복사해 두고 알파 값을 적용해 그린다.
class AlphaLayer extends Sprite {
    /**
     * The default of -1 is the byte form of 255, which is fully opaque.
     */
    private byte alpha = -1; // 적용할 알파 (0이면 그리지 않음)
    private byte appliedAlpha; // 픽셀에 적용된 알파 (0이면 미적용)
    private byte tintKey; // 픽셀에 적용된 변환
    private int[] pixels; // 변환·알파가 적용된 픽셀
    private byte[] alphaMask; // 반투명 픽셀이 있을 때 보존한 원래 알파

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
    private void applyAlpha() { // alpha를 픽셀에 적용
        int alp = alpha;
        if (alp == 0) {
            return;
        }
        // When the first request is fully opaque, appliedAlpha stays 0 and the pixels are left as
        // copied. drawAt then calls this on every draw, but it returns at once.
        if (appliedAlpha == 0) { // 첫 적용: 완전 불투명이면 그대로 두고, 아니면 알파 형태를 정리한다
            if ((alp & 0xFF) == 255) {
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
            // Scales the mask by (alp+1)/256 straight into the top byte. For mask 255 and alp 127:
            // 255*128 = 32640, shifted 16 gives a top byte of 32640>>8 = 127.
            int k = ((alp & 0xFF) + 1) << 16;
            for (int i = pixels.length - 1; i >= 0; i--) {
                pixels[i] = ((alphaMask[i] & 0xFF) * k & 0xFF000000) | (pixels[i] & 0xFFFFFF);
            }
        } else { // 알파 바이트를 XOR로 전환 (투명 키 색 픽셀은 제외)
            // All non-key pixels carry appliedAlpha in their top byte, so XOR with the old^new
            // difference turns it into alp.
            int x = (alp ^ appliedAlpha) << 24;
            for (int i = pixels.length - 1; i >= 0; i--) {
                // The key color 0x00FF00FF marks a transparent pixel and must keep alpha 0.
                if (pixels[i] != 16711935) {
                    pixels[i] ^= x;
                }
            }
        }
        // appliedAlpha must match what the pixels now hold, or the next XOR will go wrong.
        appliedAlpha = alpha;
    }

    // 반투명 픽셀이 있으면 알파를 따로 보존하고, 없으면 투명 픽셀을 키 색으로 바꾼다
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
                    pixels[i] = 16711935;
                }
            }
        }
    }

    // 프레임 오프셋을 더한 자리에 그린다
    public void draw(Graphics g, int x, int y, int frame) {
        if (alpha == 0) {
            return;
        }
        drawAt(g, x + getDrawX(frame), y + getDrawY(frame), frame);
    }

    private void drawAt(Graphics g, int dx, int dy, int frame) {
        // tintKey records the transform the pixels currently hold. Only a different frame triggers
        // work.
        if (tintKey != frame) {
            applyTint(frame);
        }
        // The tint runs first so alpha is applied to pixels that are already transformed.
        if (alpha != appliedAlpha) {
            applyAlpha();
        }
        ImageUtil.drawArgb(g, pixels, 0, width, dx, dy, width, height, true);
    }

    // 알파 값을 설정한다
    public void onFrame(int val) {
        alpha = (byte) val;
    }

    // 자기 자신을 돌려준다
    public Sprite copy() {
        return this;
    }

    // 이전 변환과 새 변환의 XOR만큼 픽셀(과 알파 마스크)을 변환한다
    private void applyTint(int newKey) {
        // Passes the XOR of the old and new keys, so the transform works from the current pixels
        // rather than from the source.
        transform(pixels, width, height, tintKey ^ newKey);
        // The mask must follow the same transform, or it would no longer line up with the pixels.
        if (alphaMask != null) {
            transform(alphaMask, width, height, tintKey ^ newKey);
        }
        tintKey = (byte) newKey;
    }

    public final boolean isStatic() {
        return true;
    }
}
