/*
 * Loads UI resources after starting the logger: en-US strings, five icons from a size folder
 * chosen by the account store, a registration image, and a bold proportional font sized by a
 * stored setting. Callers share one lazily created instance and read the public fields once
 * loadResources has run.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ResourceManager {
  private static ResourceManager instance;

  private ResourceManager() {
  }

  public static ResourceManager getInstance() {
    if(instance == null) {
      instance = new ResourceManager();
    }
    return instance;
  }

  private static String[] imageNames = new String[]{
    "backup.png",
    "update.png",
    "about.png",
    "share.png",
    "settings.png"
  };

  /**
   * Indexed like imageNames; an entry stays null when its icon fails to load, because each load
   * catches its own exception.
   */
  public Image[] images = new Image[imageNames.length];
  public Image registrationImage;
  public MessageService strings;
  public Font font;

  public final void loadResources() {

    // Init the logger first
    Logger.initLogger();
    strings = MessageService.load("en-US");
    try {
      // load images
      boolean largeScreen = AccountStore.getInstance()
          .hasLargeImages();
      String pre;
      if(largeScreen) {
        pre = "/32/";
      } else {
        pre = "/16/";
      }
      for(int i = 0; i < imageNames.length; i++) {
        try {
          String name = pre + imageNames[i];
          images[i] = Image.createImage(name);
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
      // If this image or the font size lookup throws, the outer catch skips the remaining steps
      // and font stays unset.
      registrationImage = Image.createImage("/32/registration.png");
      int fontSize = RestClient.loadFontSize();
      // The large font is used only when the large size, 1, is stored.
      if(fontSize == 1) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Logger.logMessage("Using Large font ");
      } else {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Logger.logMessage("Using Normal font ");
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    Logger.logMessage("ResourceManager: Loading of resource complete ");
  }
}
