package com.lannelor.lavella;

import com.lannelor.lavella.common.Log;
import com.lannelor.lavella.ui.MainScreen;
import com.lannelor.lavella.ui.MessageScreen;
import com.lannelor.lavella.ui.Splash;
import com.lannelor.lavella.util.Contents;
import com.lannelor.lavella.util.LcdInit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * LavellaRadio is the MIDlets main class
 *
 */
public class LavellaRadio extends MIDlet {

  /* Reference to main screen */
  private MainScreen mainScreen;

  /* Reference to midlets display */
  private Display display;

  /* Reference to midlet logo image - grey scale */
  private Image greyLogo;

  /* Reference to midlets logo image - color */
  private Image colorLogo;

  /** Reference to Splash screen of the program*/ 
  private Splash splash;

  /** Unique instance of the class - singleton */
  private static LavellaRadio instance;
    
  /** 
   * Instance of Contents class - all information from configuration file 
   */
  private Contents contents;

  public LavellaRadio(){
    // The singleton is set first in the constructor, so getInstance() works from initialize() on;
    // before construction it returns null.
    LavellaRadio.instance = this;
    display = Display.getDisplay(this);
    //obtain the formatted logo
    try{
      // If either image fails to load, the error is only printed and that logo stays null, which
      // is then passed to the splash and main screens.
      greyLogo = Image.createImage("/images/lavellalogo_greyscale.png");
      colorLogo = Image.createImage("/images/lavellalogo_color.png");
    }catch(Exception ex){
	  ex.printStackTrace();
    }
    // This runs in the constructor, so the splash is made current before startApp() is called.
    initialize();
  }

  /**
   * The function returns reference to the LavellaRadio object
   */
  public static LavellaRadio getInstance(){
    return instance;
  }

  /**
   * Initializes logger, displays splash screen, loads the contents
   */
  private void initialize(){
    //Start Log file for the application debug
    Log.getInstance();
    //create the message screen object and assign display object to it
    MessageScreen.getInstance(display);
    //create and show the splash screen
    splash = Splash.getInstance(display,colorLogo);
    display.setCurrent(splash);

    contents = Contents.getInstance();

  }

  /**
   * This function returns the current display object associated with class
   */
  public Display getDisplay(){
    return Display.getDisplay(this);
  }

  /**
   * This function terminates the MIDlet application
   */
  public void exitMIDlet() {
    //reset display to release the LCD and memory
    getDisplay().setCurrent(null);
    //destroy the application resources
    destroyApp(true);
    //notity application manager of the destruction
    notifyDestroyed();
  }


  /**
   *	A function to start the application to run.
   *	It performs the following tasks
   *    - Sets the debug mode from the run mode option
   *    - Stores the system properties as options
   *    - Creates MainScreen instance and show it on the screen.
   */
  public void startApp(){
    // A run mode of 0 turns debug logging off and any other integer turns it on. A non-numeric
    // value throws NumberFormatException out of startApp(). With no option the Log default stands.
    if(Contents.hasOption("run mode")){
      if(Integer.parseInt(Contents.getOption("run mode")) == 0)
        Log.setDebug(false);
      else
        Log.setDebug(true);
    }
    Runtime r = Runtime.getRuntime();
    Log.write("Starting the application");
    Log.write("Total memory: "+r.totalMemory());
    Log.write("Free memory: "+r.freeMemory());
    Log.write("LCD control vendor: "+LcdInit.getVendor());
    Log.write("Available recordstore size: "+contents.getAvailableSize());

    //store all system properties from the system
    Contents.putOption("version",this.getAppProperty("MIDlet-Version"));
    Contents.putOption("model",System.getProperty("microedition.platform"));
    Contents.putOption("vendor",Integer.toString(LcdInit.getVendor()));
    Contents.putOption("heap size",Long.toString(r.totalMemory()));

    //reset the logon flag
    MemoryBuffer.setLogon(false);
    //create the main screen object and show it on the screen
    mainScreen = MainScreen.getInstance(display,null,"La Vella Main Menu",greyLogo,contents);
    mainScreen.init();
    
  }


  /**
   * A function to pause the application
   */
  public void pauseApp()
  {
	  Log.write("Pausing the application");
  }


  /**
   * The function destroys the application
   * Nullify all refereces 
   * Close connection to free resources
   */
  public void destroyApp(boolean unconditional){

    // The main screen is released before the log, splash and contents, then the image references
    // are dropped so System.gc() can reclaim them.
    MainScreen.getInstance().cleaning();
    Log.clear();
    splash.clear();
    splash = null;
    Contents.close();
    contents = null;
    greyLogo = null;
    colorLogo = null;
    System.gc();

  }

  
}
