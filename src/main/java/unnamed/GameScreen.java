package unnamed;

/**
 * Access to the main UI view.
 */
public interface GameScreen {

   /**
    * Maps a key code to its game action.
    */
   public int getGameAction (int keyCode);

   public void repaintAll ();

   public void addAnimatedItem (Item2 item);

   /**
    * closes the current-screen, to reveal an older-screen in it's place.
    */
   public void goBack ();

   /**
    * Popups such as the quit and delete dialogs close themselves through goBack and pass the keys
    * they do not use to handleKey.
    */
   public void showPopup (BaseScreen screen);

   public void removeAnimatedItem (Item2 item);

   public void onItemSelected (Item2 item);

   /**
    * Does the same as keyPressed in game-canvas games.
    */
   public void handleKey (int keyCode);

   public int[] getViewBounds ();

   public int getWidth ();

   public int getHeight ();

   public int getAvailableWidth ();

   public int[] getItemBounds ();

   public Style getStyle ();

   public void repaintItem (Item2 item, boolean value);
}
