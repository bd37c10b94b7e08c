/*
 * Runs the start-up sequence as a state machine held in the static state: a locale list (1), two
 * timed images (3, then 2), a sound on/off prompt (5) and a title screen with a blinking hint (4).
 * paintScreen advances the timed states and handleKey the others. Every change follows one order:
 * set state, call onActiveChanged(false) to drop the old images, then onResume(false) to load the
 * new ones. Images load only while their field is null, so skipping the release step would leave
 * the previous background on screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PpgMIDlet;

public class SplashScreen
extends BaseScreen {
    int frameDelay;
    GameModel game;
    /**
     * The shared GameCanvas instance, which also applies locale changes.
     */
    GameCanvas canvas;
    /**
     * Milliseconds counted in states 2 and 3, cleared at each change of state so the next timed
     * screen starts from zero.
     */
    int elapsed;
    /**
     * Length of each timed image in ms: with 70 ms frames it is reached after 52 frames, since 51
     * × 70 = 3570 falls short.
     */
    int duration;
    /**
     * Static, so all instances share it and constructing a new SplashScreen resets it.
     */
    public static byte state;
    Image background;
    Image hintImage;
    Image coverImage;
    MenuPanel localeMenu;
    Image footerImage;
    int[] localeTextIds;
    public static int tick;
    public static int blinkPeriod;

    /**
     * Starts in state 2 unless a default locale exists and the client logo flag reads "true", in
     * which case state 3 runs first; with a default locale, the text table at index 0 is loaded up
     * front.
     */
    public SplashScreen() {
        this.frameDelay = 30;
        this.duration = 3600;
        this.canvas = GameCanvas.instance;
        settings.fixedTimestep = true;
        settings.frameTime = 70L;
        this.elapsed = 0;
        this.game = (GameModel)this.getSharedData();
        state = 2;
        if (PpgMIDlet.defaultLocale != null) {
            int localeId = PpgMIDlet.getTextTableId(0);
            GameCanvas.textTable = ResourceLoader.loadTextTable(localeId);
            this.canvas.applyLocale(localeId);
            if (PpgMIDlet.clientLogoEnabled != null) {
                if (PpgMIDlet.clientLogoEnabled.equals("true")) {
                    state = 3;
                } else {
                    state = 2;
                }
            }
        }
    }

    @Override
    protected void handleKey(int key) {
        switch (state) {
            case 1: {
                switch (key) {
                    case 1: 
                    case 18: {
                        this.localeMenu.prevItem(state);
                        break;
                    }
                    case 6: 
                    case 24: {
                        this.localeMenu.nextItem(state);
                        break;
                    }
                    case 21: 
                    case 27: {
                        // The row index held in GameModel.selectedRow picks the text table, which
                        // is loaded and applied before the switch to state 3.
                        int localeId = PpgMIDlet.getTextTableId(GameModel.selectedRow);
                        GameCanvas.textTable = ResourceLoader.loadTextTable(localeId);
                        this.canvas.applyLocale(localeId);
                        state = 3;
                        // Calling with false releases the images and, because state is no longer
                        // 1, destroys the locale list and resets selectedRow to 0.
                        this.onActiveChanged(false);
                        this.onResume(false);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (key) {
                    // Leaving the title screen: navigate(1, true) moves on, splashDismissed
                    // records it, and sound 0 restarts after any current sound is stopped.
                    case 21: {
                        this.navigate(1, true);
                        GameModel.splashDismissed = 1;
                        this.canvas.stopSound();
                        this.canvas.playSound((byte)0);
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (key) {
                    case 27: {
                        // Sound on: the text id and the flag are set before the state change, and
                        // sound 0 plays only once the title screen's images are loaded.
                        GameModel.soundItemTextId = 10;
                        GameCanvas.soundEnabled = true;
                        this.elapsed = 0;
                        state = 4;
                        this.onActiveChanged(false);
                        this.onResume(false);
                        this.canvas.playSound((byte)0);
                        break;
                    }
                    // Unlike key 27, this path turns sound off, sets soundItemTextId 11 and plays no
                    // sound.
                    case 29: {
                        GameCanvas.soundEnabled = false;
                        GameModel.soundItemTextId = 11;
                        this.elapsed = 0;
                        state = 4;
                        this.onActiveChanged(false);
                        this.onResume(false);
                    }
                }
            }
        }
    }

    @Override
    public void onActiveChanged(boolean active) {
        if (!active) {
            this.background = null;
            this.coverImage = null;
            this.hintImage = null;
            this.footerImage = null;
            GameCanvas.logoImage = null;
            GameCanvas.loadingImage = null;
            // State 1 keeps or creates its list, while every other state discards it, so selectedRow
            // starts at 0 whenever the list is not in use.
            if (state == 1) {
                if (this.localeMenu == null) {
                    this.localeMenu = new MenuPanel(this.game, PpgMIDlet.localeCodes.length);
                }
            } else {
                if (this.localeMenu != null) {
                    this.localeMenu.destroy();
                    this.localeMenu = null;
                }
                GameModel.selectedRow = 0;
            }
        }
    }

    @Override
    public void onResume(boolean keepState) {
        GameModel.clock.reset();
        if (!keepState) {
            if (state == 1) {
                // Creates the list if needed, then sizes and fills it with one item per entry of
                // PpgMIDlet.localeCodes, the same array being passed to setItems and layoutItems.
                if (this.localeMenu == null) {
                    this.localeMenu = new MenuPanel(this.game, PpgMIDlet.localeCodes.length);
                }
                this.localeTextIds = PpgMIDlet.localeCodes;
                int localeCount = this.localeTextIds.length;
                this.localeMenu.allocate(6, 12);
                this.localeMenu.layoutPanel(localeCount);
                this.localeMenu.setItems(state, this.localeTextIds, null, -1, -1, localeCount, -1, -1, -1, -1);
                this.localeMenu.layoutItems(state, this.localeTextIds, localeCount);
            } else if (state == 2) {
                // Each branch loads only images still null, then calls ResourceLoader.flushCache;
                // state 4 needs four images.
                if (this.background == null) {
                    this.background = ResourceLoader.getImage(1026);
                }
                ResourceLoader.flushCache();
            } else if (state == 3) {
                if (this.background == null) {
                    this.background = ResourceLoader.getImage(1025);
                }
                ResourceLoader.flushCache();
            } else if (state == 5) {
                if (this.background == null) {
                    this.background = ResourceLoader.getImage(4097);
                }
                ResourceLoader.flushCache();
            } else if (state == 4) {
                if (this.background == null) {
                    this.background = ResourceLoader.getImage(3074);
                }
                if (this.coverImage == null) {
                    this.coverImage = ResourceLoader.getImage(1028);
                }
                if (this.hintImage == null) {
                    this.hintImage = ResourceLoader.getImage(1029);
                }
                if (this.footerImage == null) {
                    this.footerImage = ResourceLoader.getImage(3072);
                }
                ResourceLoader.flushCache();
            }
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void paintScreen(Graphics g) {
        // A pending hiddenWhileLoading flag becomes a pause once, on the first paint that sees it.
        if (GameCanvas.hiddenWhileLoading) {
            GameCanvas.hiddenWhileLoading = false;
            GameCanvas.paused = true;
        }
        switch (state) {
            case 1: {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, GameModel.screenWidth, GameModel.screenHeight);
                this.localeMenu.paintItems(g, state);
                // The left label comes from PpgMIDlet.localeSlots at the current row, so it
                // follows the highlighted locale; there is no right label.
                this.game.drawLabels(PpgMIDlet.localeSlots[GameModel.selectedRow], -1, g, false);
                break;
            }
            case 2: {
                GameModel.clock.tick();
                // Deltas over 1000 ms are not added, so one long stall cannot end the image early.
                if (GameModel.clock.getDeltaMs() <= 1000) {
                    this.elapsed += GameModel.clock.getDeltaMs();
                }
                // When time is up, state 5 is set and this frame draws nothing; the next paint
                // shows the sound prompt.
                if (this.elapsed >= this.duration) {
                    this.elapsed = 0;
                    state = 5;
                    this.onActiveChanged(false);
                    this.onResume(false);
                    return;
                }
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameModel.screenWidth, GameModel.screenHeight);
                ImageUtil.drawImage(g, this.background, GameModel.screenWidth >> 1, GameModel.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case 3: {
                GameModel.clock.tick();
                if (GameModel.clock.getDeltaMs() <= 1000) {
                    this.elapsed += GameModel.clock.getDeltaMs();
                }
                // State 3 hands over to state 2 the same way, so each image stays for 3600 ms of
                // counted time.
                if (this.elapsed >= this.duration) {
                    this.elapsed = 0;
                    state = 2;
                    this.onActiveChanged(false);
                    this.onResume(false);
                    return;
                }
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameModel.screenWidth, GameModel.screenHeight);
                ImageUtil.drawImage(g, this.background, GameModel.screenWidth >> 1, GameModel.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case 4: {
                g.setColor(0);
                g.fillRect(0, 0, GameModel.screenWidth, GameModel.screenHeight);
                // A background taller than the screen is centred on both axes, cropping top and
                // bottom equally; a shorter one is pinned to the top-left corner.
                if (this.background.getHeight() > GameModel.screenHeight) {
                    ImageUtil.drawImage(g, this.background, GameModel.screenWidth >> 1, GameModel.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    ImageUtil.drawImage(g, this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                // tick runs 0 to 20 and wraps, a 21-frame cycle with blinkPeriod 20; the check
                // below shows the hint for ticks 10 to 20, 11 frames.
                if (tick < blinkPeriod) {
                    ++tick;
                } else {
                    tick = 0;
                }
                // With the soft keys swapped, the footer sits one pixel higher, at screenHeight - 1.
                if (GameModel.softKeysSwapped) {
                    g.setColor(0);
                    g.fillRect(0, GameModel.screenHeight - this.footerImage.getHeight(), GameModel.screenWidth, this.footerImage.getHeight());
                    ImageUtil.drawImage(g, this.footerImage, GameModel.screenWidth >> 1, GameModel.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.setColor(0);
                    g.fillRect(0, GameModel.screenHeight - this.footerImage.getHeight(), GameModel.screenWidth, this.footerImage.getHeight());
                    ImageUtil.drawImage(g, this.footerImage, GameModel.screenWidth >> 1, GameModel.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                }
                // the hint blinks: shown during the second half of each period
                if (tick < blinkPeriod >> 1) break;
                // The black box starts 2 px left of the hint and is 4 px wider; both sit 4 px plus
                // one font line above the bottom, with the hint's right edge 10 px in from the
                // screen edge.
                g.setColor(0);
                g.fillRect(GameModel.screenWidth - this.hintImage.getWidth() - 10 - 2, GameModel.screenHeight - this.hintImage.getHeight() - GameCanvas.bitmapFont.getHeight() - 4, this.hintImage.getWidth() + 4, this.hintImage.getHeight());
                ImageUtil.drawImage(g, this.hintImage, GameModel.screenWidth - this.hintImage.getWidth() - 10, GameModel.screenHeight - this.hintImage.getHeight() - GameCanvas.bitmapFont.getHeight() - 4, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 5: {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, GameModel.screenWidth, GameModel.screenHeight);
                ImageUtil.drawImage(g, this.background, GameModel.screenWidth >> 1, GameModel.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.bitmapFont.setStyle(GameCanvas.baseGlyphs);
                // Stores the wrapped text height in the shared MenuPanel.panelHeight, which sizes
                // the frame below to that height plus four times panelPadding.
                MenuPanel.panelHeight = GameCanvas.wrappedText.getHeight();
                this.game.drawFrame(g, 0, DisplayConstants.bannerY + (DisplayConstants.bannerHeight - GameCanvas.bitmapFont.getHeight() >> 1) - 2, GameModel.screenWidth, MenuPanel.panelHeight + (MenuPanel.panelPadding << 2), GameModel.colorLight);
                // Shift binds looser than minus, so x is (screenWidth − text width) >> 1: a 100 px
                // text on a 176 px screen starts at 38; y centres one font line in the banner, 2
                // px below the frame's top.
                GameCanvas.bitmapFont.drawString(g, GameCanvas.textTable.getText(9), GameModel.screenWidth - GameCanvas.bitmapFont.stringWidth(GameCanvas.textTable.getText(9)) >> 1, DisplayConstants.bannerY + (DisplayConstants.bannerHeight - GameCanvas.bitmapFont.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                // Soft-key labels are texts 2 and 3; drawLabels swaps their sides when the soft
                // keys are swapped.
                this.game.drawLabels(2, 3, g, false);
            }
        }
    }

    static {
        blinkPeriod = 20;
    }
}
