package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.gartanix.applications.autosync.StartupController;

final public class SplashCanvas extends Canvas 
{
    private Image logo;
    private int textColor;
    private int backgroundColor;

    /** The X position of the logo image */
    private int logoX;

    /** The Y position of the logo image */
    private int logoY;

    /** The Y position of the copyright text */
    private int textY;

    /** The X position of the copyright text */
    private int textCenterX;

    /** The small system font */
    private Font smallFont;

    /** The font of the beta label */
    private Font largeFont;

    /**
     * Creates a splash screen canvas with the specified logo image.
     * 
     * @param logoPath
     *            the name of the image file to use in the center of the screen
     * @param width not used
     * @param height not used
     */
    public SplashCanvas(String logoPath, int width, int height) 
    {
        // Full screen mode is set before the sizes are read, so getWidth and getHeight below give
        // the full screen area.
        setFullScreenMode(true);
        backgroundColor = 0xffffff;
        textColor = 0x000000;

        try 
        {
            // If the image cannot be loaded, logo stays null and paint skips both the logo and the
            // beta label.
            logo = Image.createImage(logoPath);
            logoX = (getWidth() - logo.getWidth()) / 2;
            logoY = (getHeight() - logo.getHeight()) / 2;
        } 
        catch (IOException e) {}
        
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,    Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,    Font.SIZE_SMALL);
        // Leaves three small-font lines of space at the bottom, for example 240 - 3 * 14 = 198 on
        // a 240-pixel-high screen with 14-pixel lines.
        textY = (getHeight() - (3 * smallFont.getHeight()));
        textCenterX = getWidth() / 2;
    }

    /**
     * Shows this splash screen, starts a thread that lets the startup
     * controller go on once the splash has been shown for one second and
     * loading is done, and then initializes the controller.
     * 
     * @param display
     *            the display to show the splash on
     * @param millis
     *            not used; the splash is shown for one second at least
     * @param autosync
     *            the startup controller to initialize
     */
    public final void showSplash(final Display display, final long millis, final StartupController autosync)
    {
        try 
        {
            // The splash is made current before the wait thread starts, so it is showing for at
            // least the one second that thread sleeps.
            display.setCurrent(this);

            Thread t = new Thread(new SplashRunnable(this, 1000L, autosync));
            t.start();

            // Runs on the calling thread while the splash thread waits, and that thread is
            // released once the controller is ready.
            autosync.init();
            
        } 
        catch (Exception e) 
        {
            Logger.logMessage(" Exception in show ");
            e.printStackTrace();
        }
    }

    /**
     * Controls all that is done on the screen.
     * 
     * @param g
     *            the graphic object of this screen
     */
    protected final void paint(Graphics g)
    {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(textColor);

        if (logo != null) 
        {
            g.setFont(largeFont);
            g.drawImage(logo, logoX, logoY, 0);
            // The label is anchored by its top left at the logo's bottom right corner.
            g.drawString("Beta", logoX + logo.getWidth(),  logoY + logo.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(smallFont);
        g.drawString("Acme Ltd. Copyright © 2010.", textCenterX, textY,Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("All rights reserved", textCenterX, textY + smallFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
    }
}
