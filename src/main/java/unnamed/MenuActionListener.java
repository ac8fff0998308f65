package unnamed;

/**
 * Told the action id of the menu entry the user chose.
 */
public interface MenuActionListener {

    public void onMenuItem(int actionId);
}
