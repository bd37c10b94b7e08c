package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen with a title that slides in from the right edge and scrollable text drawn by the shared
 * touch handler.
 */
public class MessageScreen extends BaseScreen
{
    Image titleImage;
    Image backgroundImage;
    GameModel game;
    GameCanvas canvas;
    int contentY;
    int textHeight;
    String text;
    int textId;
    Rect slider;
    final int slideSteps = 5;
    byte phase;
    int startY;

    
    {
        // Runs before the constructor, so GameCanvas.instance and the shared data must already be
        // set up when the screen is created.
        settings.frameTime = 70;
        settings.fixedTimestep = true;
        canvas = GameCanvas.instance;
        game = (GameModel)getSharedData();
    }

    public MessageScreen()
    {
    }

    /**
     * Every level falls to the default case, so the text always comes from textTable by textId.
     */
    public void loadText()
    {
        switch (GameModel.currentLevel)
        {
            default:
                text = GameCanvas.textTable.getText(textId);
        }
    }

    public void loadImages()
    {
       if( backgroundImage == null )
       backgroundImage = ResourceLoader.getImage(4097);
    }

    public void releaseImages()
    {
        titleImage = null;
        
        backgroundImage = null;
    }

    public void destroy()
    {
        slider = null;

        releaseImages();
    }

    public void init()
    {
        startY = GameModel.spacing;
        phase = 1;
        slider = new Rect();

        loadImages();
        loadText();
        
        // titleImage is never loaded in this class, so it must be assigned before init runs or
        // these calls throw.
        slider.setBounds(GameModel.screenWidth, startY, titleImage.getWidth(), titleImage.getHeight());
        
        // Text area height is the screen minus the title and four spacings, in whole lines. For
        // example, screen 320, spacing 20 and title 40 give contentY 80, textHeight 200 and 10 lines.
        contentY = startY + titleImage.getHeight() + GameModel.spacing;
        textHeight = GameModel.screenHeight - (contentY + GameModel.spacing) - GameModel.spacing;
        int lineCount = textHeight / GameModel.spacing; 
        canvas.textBox.setMessage(textId, lineCount);
        canvas.textBox.setViewHeight(lineCount * GameModel.spacing);
    }

    /**
     * Phase 1 moves the title left by a fifth of the screen width each frame until x is 0 or less,
     * then pins it at 0 and switches to phase 0, the static state.
     */
    public void updateSlide()
    {
        switch (phase)
        {
            case 0:
                slider.x = 0;
                break;
            case 1:
                int stepX = GameModel.screenWidth / slideSteps; 
                if (slider.x > 0)
                {
                    slider.x -= stepX;
                } else
                {
                    slider.x = 0;
                    phase = 0;
                }
                break;
            default:
                break;
        }
    }

    public void paint(Graphics graphics)
    {
        
        BaseCanvas.drawImage(graphics, backgroundImage, GameModel.screenWidth >> 1, GameModel.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        BaseCanvas.drawImage(graphics, titleImage, slider.x, slider.y, Graphics.TOP | Graphics.LEFT);
            
        if (canvas.textBox.active)
            game.drawLabels(44, 4, graphics, false);
        else
            game.drawLabels(44, -1, graphics, false);
        
        canvas.textBox.paint(graphics, contentY, false);
    }

    public void handleKey(int code)
    {
        switch (code)
        {
            // Back: with the text box active it first goes to screen 4, then it sets menu state 2
            // and goes to screen 2.
            case 4:
            case 29:
                if (canvas.textBox.active)
                    this.navigate(4, true);
                
                GameModel.menuSelection = 0;
                GameModel.playState = 2;
                GameModel.menuCounter = 0;
                GameModel.menuFlag = 1;
                navigate(2, true);
                break;
            case 27:
            case 21:
            case 8:
                if (canvas.textBox.active)
                    canvas.textBox.setActive(false);
                break;
        }
    }

    public void handleKeyReleased(int code)
    {
    }

    public void onActiveChanged(boolean active)
    {
        if (!active)
        {
            destroy();
        }
    }

    /**
     * When the screen is switched to (not resumed), rebuilds the layout and slide state. If the
     * engine is not ready, this falls back to a full init.
     */
    public void onResume(boolean resumed)
    {
        if (!resumed)
        {
            if (GameModel.ready)
            {
                startY = GameModel.spacing;
                phase = 1;
                slider = new Rect();

                if (backgroundImage == null)
                    backgroundImage = ResourceLoader.getImage(4097);

                text = GameCanvas.textTable.getText(textId);
            
                slider.setBounds(GameModel.screenWidth, startY, titleImage.getWidth(), titleImage.getHeight());
                contentY = startY + titleImage.getHeight() + GameModel.spacing;
                textHeight = GameModel.screenHeight - (contentY + GameModel.spacing) - GameModel.spacing;
                int lineCount = textHeight / GameModel.spacing; 
                canvas.textBox.setMessage(textId, lineCount);
                canvas.textBox.setViewHeight(lineCount * GameModel.spacing);

            } else
                init();
        }
    }

    public void paintScreen(Graphics g)
    {
        updateSlide();
        paint(g);
    }

    public void paintOverlay(Graphics g)
    {
    }
}
