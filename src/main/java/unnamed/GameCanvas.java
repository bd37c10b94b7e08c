/*
 * Drives the game's canvas: each paint either advances a staged loader with a progress bar, draws
 * the running GameEngine, draws a pause notice, or asks for rotation when the width differs from
 * DisplayConstants.displayWidth. Visibility and size events pause and resume the engine, stop
 * sound and restart slot 0 through resumeMusic, and replay held keys once the right orientation
 * returns. The paused, wrongOrientation and loading flags are shared between the event handlers
 * and paintFrame, so the order of events decides what the next paint shows. The key handlers
 * forward each pressed or released code to the engine, mapping code 8 onto 21 and swapping 27 and
 * 29 when softKeysSwapped is set.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.PpgMIDlet;

public class GameCanvas extends BaseCanvas {
   /**
    * Built lazily by loadSounds as a KeyBindings and null until then; each use in this class
    * checks for null or calls loadSounds first.
    */
   private KeyInput soundPlayer;
   public static SpriteImage bitmapFont;
   public GameEngine gameEngine;
   public GameModel gameModel;
   private boolean gameRunning;
   private boolean gameOver;
   /**
    * Stays false until loading step 11 and is cleared again at step 4, so a hide before the game
    * starts never sets paused.
    */
   private boolean resumable;
   /**
    * While true, paintFrame draws the pause notice and handleHeldKeys forwards no keys, instead
    * clearing this flag and resuming the engine.
    */
   public static boolean paused;
   public static boolean hiddenWhileLoading;
   public static Sprite[] largeGlyphs;
   public static Sprite[] smallGlyphs;
   public static Sprite[] baseGlyphs;
   public static TextTable textTable;
   public static Effect wrappedText;
   int loadPercent;
   /**
    * True from construction until loadingStep reaches Metrics.loadSteps; while set, visibility
    * handling makes no engine calls.
    */
   boolean loading;
   public static GameCanvas instance;
   public static boolean soundEnabled;
   public TouchHandler textBox;
   public static boolean wrongOrientation;
   public static boolean orientationChanged;
   ScreenSettings splashSettings;
   public static byte loadStage;
   public static Image logoImage;
   public static Image loadingImage;
   public boolean firstPass = true;
   public int startOffset;
   public int loadBarWidth;
   /**
    * Holds the padding of the most recent short frame and is not reset on frames that need none.
    */
   public static int sleepMillis = 0;
   int frameMillis;
   /**
    * The slot passed to the last playSound call that actually started channel 0.
    */
   int lastSound;

   /**
    * Resets the loading state: loadingStep is set to 0 so initialize starts from its first stage.
    */
   public GameCanvas(MIDlet midlet) {
      super(midlet);
      instance = this;
      this.loading = true;
      hiddenWhileLoading = false;
      GameModel.loadingStep = 0;
      // loadStage 1 makes initialize fetch the loading image once and flush the resource cache on
      // every loading frame.
      loadStage = 1;
   }

   /**
    * Codes 1, 2 and 5 are handled here; every code, 0 included, is then passed on to the base
    * class.
    */
   public void onVisibilityChange(int visibility) {
      if(visibility != 0) {
         if(visibility == 1) {
            if(this.soundPlayer != null) {
               this.soundPlayer.stop(-1);
               this.soundPlayer.setEnabled(false);
            }

            // When playState is 16 the engine is neither paused here nor resumed on visibility 2.
            if(!this.loading && GameModel.playState != 16) {
               this.gameEngine.pause();
            }

            if(this.resumable && !this.loading && GameModel.playState != 16) {
               paused = true;
               // Screen 2 is exempt: paused is cleared so a later code 2 resumes the engine
               // straight away instead of waiting for a key pass.
               if(this.gameEngine.getCurrentScreen() == 2) {
                  paused = false;
               }
            }

            // Only hiddenWhileLoading records the change during loading; the engine is not built yet.
            if(this.loading) {
               hiddenWhileLoading = true;
            }
         } else if(visibility == 2) {
            // resumeCanvas runs on every code 2, even while loading; if paused is set the engine
            // stays paused until handleHeldKeys resumes it.
            this.resumeCanvas();
            if(!paused && !this.loading && GameModel.playState != 16) {
               this.gameEngine.resume();
            }
         } else if(visibility == 5) {
            // Code 5 only re-enables the player; whether slot 0 starts again is left to
            // resumeMusic's screen checks.
            if(this.soundPlayer != null) {
               this.soundPlayer.setEnabled(true);
            }

            // Music resumes only in the correct orientation.
            if(!wrongOrientation) {
               this.resumeMusic();
            }
         }
      }

      super.onVisibilityChange(visibility);
   }

   public void onSizeChanged() {
      int width = this.getWidth();
      // DisplayConstants.displayWidth is the only accepted width. Events 1 and 2 are posted only on
      // a change between wrong and right orientation, not on every resize.
      if(DisplayConstants.displayWidth != width) {
         if(!wrongOrientation) {
            orientationChanged = true;
            this.postEvent(1);
         }

         wrongOrientation = true;
         orientationChanged = true;
      } else {
         if(wrongOrientation) {
            this.postEvent(2);
            // resetKeys runs before the replay below, so on the call that restores the orientation
            // the replay starts from cleared key state.
            this.resetKeys();
         }

         wrongOrientation = false;
         orientationChanged = false;
      }

      // Held keys and releases are replayed only after the game has started. When playState is 16 they
      // are cleared instead.
      if(this.gameRunning && DisplayConstants.displayWidth == width) {
         if(GameModel.playState != 16) {
            // handleHeldKeys also clears paused and resumes the engine, so returning to the right
            // orientation while paused unpauses the game.
            this.updateKeys();
            this.handleHeldKeys();
            this.handleKeyReleases();
         } else {
            this.resetKeys();
         }
      }

   }

   /**
    * Runs once per paint while loading. GameModel.loadingStep starts at 0 and is bumped after each
    * call, so each block below runs on its own frame, in order. Later stages rely on earlier ones:
    * 6 uses the sprites from 5, 7 uses the gameModel from 4, and 9 hands out the splashSettings from
    * 8.
    */
   public void initialize() {
      GameModel.screenWidth = (short)this.getCanvasWidth();
      GameModel.screenHeight = (short)this.getCanvasHeight();
      // offsetY is half the shortfall below 320 rows: a 300-high screen gives (320 - 300) >> 1 =
      // 10, and a screen taller than 320 gives a negative offset.
      Metrics.offsetY = 320 - GameModel.screenHeight >> 1;
      if(loadStage == 1) {
         if(loadingImage == null) {
            loadingImage = ResourceLoader.getImage(1025);
         }

         ResourceLoader.flushCache();
      }

      // Steps 0 to 3 and 10 only refresh the screen size, so those frames just draw the loading
      // bar.
      if(GameModel.loadingStep == 4) {
         this.resumable = false;
         paused = false;
         this.gameModel = new GameModel();
         // Steps 9 and 11 call addScreen and showScreen on the engine created here.
         this.gameEngine = new GameEngine();
         this.gameEngine.setup(5, this.gameModel);
      }

      if(GameModel.loadingStep == 5) {
         baseGlyphs = ResourceLoader.loadSprites(34816);
         largeGlyphs = ResourceLoader.loadSprites(34818);
         smallGlyphs = ResourceLoader.loadSprites(34817);
      }

      if(GameModel.loadingStep == 6) {
         bitmapFont = new SpriteImage();
         bitmapFont.setStyle(baseGlyphs);
         // The sheet is switched to each set in turn only to read its height. It is left on
         // largeGlyphs afterwards.
         GameModel.baseFontHeight = (byte)bitmapFont.getHeight();
         bitmapFont.setStyle(largeGlyphs);
         GameModel.rowHeight = (byte)bitmapFont.getHeight();
      }

      if(GameModel.loadingStep == 7) {
         wrappedText = new Effect(this);
         this.gameModel.init();
         this.textBox = new TouchHandler(this);
      }

      if(GameModel.loadingStep == 8) {
         this.loadSounds();
         this.splashSettings = new ScreenSettings();
         this.splashSettings.fixedTimestep = true;
         this.splashSettings.paused = true;
         this.splashSettings.frameTime = 70L;
      }

      if(GameModel.loadingStep == 9) {
         // Screens are registered under ids 0 to 4 in the order 0, 1, 3, 4, 2; only splash screen
         // 0 gets splashSettings, the rest pass null.
         this.gameEngine.addScreen(0, new SplashScreen(), this.splashSettings);
         this.gameEngine.addScreen(1, new GameScreen2(), null);
         this.gameEngine.addScreen(3, new MessageScreen(), null);
         this.gameEngine.addScreen(4, new ResultScreen(), null);
         this.gameEngine.addScreen(2, new GameScreen(), null);
      }

      // loadingStep only passes 11 once, so the Metrics values shift by offsetY once. bottomY is
      // flipped to be measured from the screen height.
      if(GameModel.loadingStep == 11) {
         // Setting gameRunning lets onSizeChanged start replaying keys, and resumable lets later
         // hides set paused.
         this.gameEngine.showScreen(0, true);
         GameModel.splashDismissed = 0;
         this.gameOver = false;
         this.gameRunning = true;
         this.resumable = true;
         Metrics.positionY -= Metrics.offsetY;
         Metrics.bottomY = GameModel.screenHeight - Metrics.bottomY;
      }

   }

   public void paintFrame(Graphics graphics) {
      // Only a canvas exactly DisplayConstants.displayWidth (240) wide is drawn. Any other width
      // shows the rotate message instead.
      if(!wrongOrientation && DisplayConstants.displayWidth == this.getWidth()) {
         if(!this.loading) {
            // The notice is drawn with baseGlyphs and the font is left on that set afterwards.
            if(paused) {
               graphics.setColor(255, 255, 255);
               graphics.fillRect(0, 0, GameModel.screenWidth, GameModel.screenHeight);
               bitmapFont.setStyle(baseGlyphs);
               // The y value centres one text row vertically.
               bitmapFont.drawString(graphics, textTable.getText(8), GameModel.screenWidth >> 1, GameModel.screenHeight - GameModel.rowHeight >> 1, Graphics.TOP | Graphics.HCENTER);
            } else if(this.gameRunning && !this.gameOver) {
               this.gameEngine.paint(graphics);
               this.frameMillis = GameModel.clock.getFrameTime();
               // pad short frames so each one lasts about 100 ms
               if(this.frameMillis > 0 && this.frameMillis < 100) {
                  // A 30 ms frame sleeps 100 - 30 = 70 ms; a frame reported as 0 ms or as 100 ms
                  // or more is not padded.
                  sleepMillis = 100 - this.frameMillis;

                  try {
                     Thread.sleep(sleepMillis);
                  } catch (Exception ignored) {
                  }
               }
            }
         } else {
            // initialize runs before the increment, so it sees loadingStep 0 on the first loading
            // frame and each later value once.
            this.initialize();
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameModel.screenWidth, GameModel.screenHeight);
            // loadingStep is capped at half the screen width, so loading must end (loadSteps) at or
            // below that cap.
            if(GameModel.loadingStep < GameModel.screenWidth >> 1) {
               ++GameModel.loadingStep;
               System.out.println(new StringBuffer().append("loadingCounter ").append(GameModel.loadingStep).toString());
            }

            // With a 240-wide screen, step 10 gives 10 * 120 / 30 = 40, and the bar below is 40 *
            // (240 / 100) = 40 * 2 = 80 pixels; the integer division of w by 100 drops the
            // remainder.
            this.loadPercent = (GameModel.loadingStep * (GameModel.screenWidth >> 1) / 30);
            System.out.println(new StringBuffer().append("percentage 1 ").append(this.loadPercent).toString());
            graphics.setColor(0xFFFFFF);
            short w = GameModel.screenWidth;
            int barX = 0;
            int barH = 15;
            // The bar is 15 pixels high and its top sits 2 * 15 + 10 = 40 pixels above the bottom
            // of the screen.
            int barY = GameModel.screenHeight - 2 * barH - 10;
            int borderColor = 0x414141;
            int fillColor = 0x1D1D1D;
            graphics.setColor(borderColor);
            fillRoundRect(graphics, barX, barY, w, barH, barH, barH);
            graphics.setColor(fillColor);
            // The dark inner fill is inset 1 pixel from the border and the progress fill 2 pixels,
            // each with corner arcs equal to its own height.
            fillRoundRect(graphics, barX + 1, barY + 1, w - 2, barH - 2, barH - 2, barH - 2);
            graphics.setColor(0x6699CC);
            System.out.println(new StringBuffer().append("width =    \t").append(this.loadPercent * (w / 100)).toString());
            fillRoundRect(graphics, barX + 2, barY + 2, this.loadPercent * (w / 100), barH - 4, barH - 4, barH - 4);
            this.loadBarWidth = this.loadPercent * (w / 100);
            if(this.firstPass) {
               // On the first loading frame startOffset becomes the negative of that frame's bar
               // width: with a 240-wide screen, step 1 gives a percent of 4, a width of 8 and an
               // offset of -8.
               this.startOffset = barX - this.loadBarWidth;
               this.firstPass = false;
            }

            // Loading ends once loadingStep reaches Metrics.loadSteps. The next paint then takes the
            // game branch.
            if(GameModel.loadingStep >= Metrics.loadSteps) {
               this.loading = false;
            }
         }
      } else {
         // The system font is used here rather than bitmapFont, which does not exist before
         // loading step 6; the full-canvas clip makes the fill clear the whole canvas whatever
         // clip was left set.
         int width = this.getWidth();
         int height = this.getHeight();
         graphics.setClip(0, 0, width, height);
         graphics.setColor(0);
         graphics.fillRect(0, 0, width, height);
         graphics.setColor(0xFFFFFF);
         graphics.setColor(255, 255, 255);
         graphics.drawString("Please rotate the screen", width >> 1, (height >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString("to view this application", width >> 1, (height >> 1) + 15, Graphics.TOP | Graphics.HCENTER);
      }

   }

   /**
    * Keys are forwarded only outside loading and pause; a pass made while paused forwards nothing
    * and instead clears paused and resumes the engine, so the key that unpauses never reaches the
    * engine.
    */
   public void handleHeldKeys() {
      if(!this.loading && !paused) {
         // When softKeysSwapped is set, keys 27 and 29 are swapped. handleKeyReleases swaps the same
         // way, so each press pairs with its release.
         if(this.isKeyPressed((byte)27)) {
            int key = 27;
            if(GameModel.softKeysSwapped) {
               key = 29;
            }

            this.gameEngine.onKeyPressed(key);
         }

         if(this.isKeyPressed((byte)29)) {
            int key = 29;
            if(GameModel.softKeysSwapped) {
               key = 27;
            }

            this.gameEngine.onKeyPressed(key);
         }

         if(this.isKeyPressed((byte)1)) {
            this.gameEngine.onKeyPressed(1);
         }

         if(this.isKeyPressed((byte)6)) {
            this.gameEngine.onKeyPressed(6);
         }

         if(this.isKeyPressed((byte)2)) {
            this.gameEngine.onKeyPressed(2);
         }

         if(this.isKeyPressed((byte)5)) {
            this.gameEngine.onKeyPressed(5);
         }

         if(this.isKeyPressed((byte)16)) {
            this.gameEngine.onKeyPressed(16);
         }

         if(this.isKeyPressed((byte)17)) {
            this.gameEngine.onKeyPressed(17);
         }

         if(this.isKeyPressed((byte)18)) {
            this.gameEngine.onKeyPressed(18);
         }

         if(this.isKeyPressed((byte)19)) {
            this.gameEngine.onKeyPressed(19);
         }

         if(this.isKeyPressed((byte)20)) {
            this.gameEngine.onKeyPressed(20);
         }

         // Code 8 is forwarded as 21; if both are held, onKeyPressed(21) is still called only
         // once.
         if(this.isKeyPressed((byte)21) || this.isKeyPressed((byte)8)) {
            this.gameEngine.onKeyPressed(21);
         }

         if(this.isKeyPressed((byte)22)) {
            this.gameEngine.onKeyPressed(22);
         }

         if(this.isKeyPressed((byte)23)) {
            this.gameEngine.onKeyPressed(23);
         }

         if(this.isKeyPressed((byte)24)) {
            this.gameEngine.onKeyPressed(24);
         }

         if(this.isKeyPressed((byte)25)) {
            this.gameEngine.onKeyPressed(25);
         }

         if(this.isKeyPressed((byte)3)) {
            this.gameEngine.onKeyPressed(3);
         }

         if(this.isKeyPressed((byte)10)) {
            this.gameEngine.onKeyPressed(10);
         }

         if(this.isKeyPressed((byte)4)) {
            this.gameEngine.onKeyPressed(4);
         }

         // Code 26 also posts event 3 on every pass in which it is held.
         if(this.isKeyPressed((byte)26)) {
            this.gameEngine.onKeyPressed(26);
            this.postEvent(3);
         }
      }

      if(paused) {
         paused = false;
         this.gameEngine.resume();
         if(!wrongOrientation) {
            this.resumeMusic();
         }
      }

   }

   /**
    * Mirrors handleHeldKeys for releases but runs whatever the loading and pause state, and has no
    * case for codes 3, 10, 4 and 26, so those are not reported as released here.
    */
   public void handleKeyReleases() {
      if(this.isKeyReleased((byte)27)) {
         int key = 27;
         if(GameModel.softKeysSwapped) {
            key = 29;
         }

         this.gameEngine.onKeyReleased(key);
      }

      if(this.isKeyReleased((byte)29)) {
         int key = 29;
         if(GameModel.softKeysSwapped) {
            key = 27;
         }

         this.gameEngine.onKeyReleased(key);
      }

      if(this.isKeyReleased((byte)1)) {
         this.gameEngine.onKeyReleased(1);
      }

      if(this.isKeyReleased((byte)6)) {
         this.gameEngine.onKeyReleased(6);
      }

      if(this.isKeyReleased((byte)2)) {
         this.gameEngine.onKeyReleased(2);
      }

      if(this.isKeyReleased((byte)5)) {
         this.gameEngine.onKeyReleased(5);
      }

      if(this.isKeyReleased((byte)16)) {
         this.gameEngine.onKeyReleased(16);
      }

      if(this.isKeyReleased((byte)17)) {
         this.gameEngine.onKeyReleased(17);
      }

      if(this.isKeyReleased((byte)18)) {
         this.gameEngine.onKeyReleased(18);
      }

      if(this.isKeyReleased((byte)19)) {
         this.gameEngine.onKeyReleased(19);
      }

      if(this.isKeyReleased((byte)20)) {
         this.gameEngine.onKeyReleased(20);
      }

      if(this.isKeyReleased((byte)21) || this.isKeyReleased((byte)8)) {
         this.gameEngine.onKeyReleased(21);
      }

      if(this.isKeyReleased((byte)22)) {
         this.gameEngine.onKeyReleased(22);
      }

      if(this.isKeyReleased((byte)23)) {
         this.gameEngine.onKeyReleased(23);
      }

      if(this.isKeyReleased((byte)24)) {
         this.gameEngine.onKeyReleased(24);
      }

      if(this.isKeyReleased((byte)25)) {
         this.gameEngine.onKeyReleased(25);
      }

   }

   /**
    * Asks the shared PpgMIDlet instance to destroy itself, passing false for unconditional.
    */
   public static void destroy() {
      PpgMIDlet.getInstance().destroyApp(false);
   }

   /**
    * Each slot is loaded only if not already loaded, so a later call, such as playSound makes when
    * the player is null, only fills gaps; slots 1 and 2 are not loaded here.
    */
   public void loadSounds() {
      if(this.soundPlayer == null) {
         this.soundPlayer = new KeyBindings(this, 7);
      }

      if(!this.soundPlayer.isLoaded(0)) {
         this.soundPlayer.load(0, 7169, -1, 1);
      }

      if(!this.soundPlayer.isLoaded(3)) {
         this.soundPlayer.load(3, 7168, 1, 1);
      }

      if(!this.soundPlayer.isLoaded(4)) {
         this.soundPlayer.load(4, 7170, 1, 1);
      }

      if(!this.soundPlayer.isLoaded(5)) {
         this.soundPlayer.load(5, 7172, 1, 1);
      }

      if(!this.soundPlayer.isLoaded(6)) {
         this.soundPlayer.load(6, 7171, 1, 1);
      }

      // The resource cache is flushed after loading, as initialize does after fetching the loading
      // image.
      ResourceLoader.flushCache();
   }

   /**
    * Does nothing unless soundEnabled is set. A slot 0 that is already active is not restarted, so
    * lastSound keeps the slot that started it.
    */
   public void playSound(byte slot) {
      if(soundEnabled) {
         if(this.soundPlayer == null) {
            this.loadSounds();
         }

         if(!this.soundPlayer.isActive(0)) {
            // The player is re-enabled before each start because stopSound and code 1 of
            // onVisibilityChange disable it.
            this.soundPlayer.setEnabled(true);
            this.soundPlayer.start(0, slot);
            this.lastSound = slot;
         }
      }

   }

   /**
    * Makes the same stop(-1) call as code 1 of onVisibilityChange, then disables the player so
    * nothing plays until playSound or code 5 re-enables it.
    */
   public void stopSound() {
      if(this.soundPlayer != null) {
         this.soundPlayer.stop(-1);
         this.soundPlayer.setEnabled(false);
      }

   }

   /**
    * Plays slot 0 only on splash state 4 or on stage 0 of screen 1, and never while paused.
    */
   private void resumeMusic() {
      if(soundEnabled && !paused) {
         if(this.gameEngine.getCurrentScreen() == 0 && SplashScreen.state == 4) {
            this.playSound((byte)0);
         }

         if(this.gameEngine.getCurrentScreen() == 1 && GameScreen2.currentStage == 0) {
            this.playSound((byte)0);
         }
      }

   }
}
