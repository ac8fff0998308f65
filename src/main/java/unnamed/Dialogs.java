package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The popups (menus, questions, notices) of the screen that owns them, one at a time. Each owner
 * is attached once with its own two labels: on its toolbar, or as two Commands on its
 * displayable, the left one of type BACK and the right one of type OK. A popup is shown over the
 * active owner with its own labels until close() puts the owner's back; a popup shown while
 * another is open, or while no owner is active, waits its turn. Popups close themselves through
 * parent.goBack(), so every owner's goBack calls close(), as RosterScreen's does.
 */
public final class Dialogs {
    /** Every attached owner, as a Dialogs each. */
    private static Vector owners = new Vector();
    /** The owner popups are shown over, or null. */
    private static Dialogs active;
    private static BaseScreen popup;
    private static String popupLeft;
    private static String popupRight;
    /** Popups waiting to be shown, each as {popup, left, right}. */
    private static Vector pending = new Vector();
    /** Stands in for a missing parent while no owner is attached. */
    private static GameScreen standIn;

    private GameScreen owner;
    private TwoLabelItem toolBar;
    private Displayable displayable;
    private String left;
    private String right;
    private Command leftCommand;
    private Command rightCommand;

    private Dialogs(GameScreen owner, TwoLabelItem toolBar, Displayable displayable, String left, String right) {
        this.owner = owner;
        this.toolBar = toolBar;
        this.displayable = displayable;
        this.left = left;
        this.right = right;
    }

    /**
     * A canvas owner (the roster): the labels go on toolBar, or as Commands on the owner itself
     * when toolBar is null. The owner becomes the active one.
     */
    public static void attach(GameScreen owner, TwoLabelItem toolBar, String left, String right) {
        register(new Dialogs(owner, toolBar, (Displayable) owner, left, right));
    }

    /**
     * An owner inside a form (the chat's message list): the labels go on the form as Commands. The
     * owner becomes the active one.
     */
    public static void attach(GameScreen owner, String left, String right, Displayable form) {
        register(new Dialogs(owner, null, form, left, right));
    }

    private static void register(Dialogs dialogs) {
        Dialogs old = find(dialogs.owner);
        if (old != null) {
            owners.removeElement(old);
            if (old == active) {
                active = null;
            }
        }
        owners.addElement(dialogs);
        dialogs.setLabels(dialogs.left, dialogs.right);
        activate(dialogs);
    }

    /**
     * Forgets the owner. A popup open over it waits for the next owner.
     */
    public static void detach(GameScreen owner) {
        Dialogs dialogs = find(owner);
        if (dialogs == null) {
            return;
        }
        owners.removeElement(dialogs);
        if (dialogs == active) {
            if (popup != null) {
                owner.showPopup(null);
                pending.insertElementAt(new Object[] {popup, popupLeft, popupRight}, 0);
                popup = null;
            }
            active = null;
        }
    }

    /**
     * Makes the attached owner shown as this displayable the active one, for instance when the
     * roster is shown again.
     */
    public static void setOwner(Displayable displayable) {
        for (int i = 0; i < owners.size(); i++) {
            Dialogs dialogs = (Dialogs) owners.elementAt(i);
            if (dialogs.displayable == displayable) {
                activate(dialogs);
                return;
            }
        }
    }

    /**
     * Shows the popup over the active owner with the given labels and calls its onActivate, or
     * queues it while another popup is open or no owner is active.
     */
    public static void show(BaseScreen screen, String left, String right) {
        if (popup != null || active == null) {
            pending.addElement(new Object[] {screen, left, right});
            return;
        }
        display(screen, left, right);
        screen.onActivate();
    }

    /**
     * Shows the popup in the place of old where old is open or waiting, else as show does.
     */
    public static void replace(BaseScreen old, BaseScreen screen, String left, String right) {
        for (int i = 0; i < pending.size(); i++) {
            if (((Object[]) pending.elementAt(i))[0] == old) {
                pending.setElementAt(new Object[] {screen, left, right}, i);
                return;
            }
        }
        if (old == null || popup != old) {
            show(screen, left, right);
            return;
        }
        display(screen, left, right);
        screen.onActivate();
    }

    /**
     * Removes the open popup, puts the owner's labels back and shows the next waiting popup.
     */
    public static void close() {
        if (popup == null) {
            return;
        }
        popup = null;
        active.owner.showPopup(null);
        active.setLabels(active.left, active.right);
        showNext();
    }

    public static boolean isOpen() {
        return popup != null;
    }

    /** The open popup, or null. */
    public static BaseScreen current() {
        return popup;
    }

    /**
     * A parent for a popup built without one (ChatApp's notices before the roster exists or
     * after a logout): the active owner, else a canvas that is never shown.
     */
    public static GameScreen getOwner() {
        if (active != null) {
            return active.owner;
        }
        if (standIn == null) {
            standIn = new BaseCanvas(false) {
                public void handleKey(int keyCode) {
                }

                public void onItemSelected(Item2 item) {
                }
            };
        }
        return standIn;
    }

    private static Dialogs find(GameScreen owner) {
        for (int i = 0; i < owners.size(); i++) {
            Dialogs dialogs = (Dialogs) owners.elementAt(i);
            if (dialogs.owner == owner) {
                return dialogs;
            }
        }
        return null;
    }

    /**
     * An open popup moves over to the new owner.
     */
    private static void activate(Dialogs dialogs) {
        if (dialogs == active) {
            if (popup == null) {
                showNext();
            }
            return;
        }
        if (active != null && popup != null) {
            active.owner.showPopup(null);
            active.setLabels(active.left, active.right);
        }
        active = dialogs;
        if (popup != null) {
            display(popup, popupLeft, popupRight);
        } else {
            showNext();
        }
    }

    private static void showNext() {
        if (active != null && pending.size() > 0) {
            Object[] next = (Object[]) pending.elementAt(0);
            pending.removeElementAt(0);
            show((BaseScreen) next[0], (String) next[1], (String) next[2]);
        }
    }

    /**
     * The popup is laid out for the owner it is shown over.
     */
    private static void display(BaseScreen screen, String left, String right) {
        popup = screen;
        popupLeft = left;
        popupRight = right;
        screen.setParent(active.owner);
        active.setLabels(left, right);
        active.owner.showPopup(screen);
    }

    private void setLabels(String left, String right) {
        if (toolBar != null) {
            toolBar.setLeftText(left);
            toolBar.setRightText(right);
        } else if (displayable != null) {
            if (leftCommand != null) {
                displayable.removeCommand(leftCommand);
                displayable.removeCommand(rightCommand);
            }
            leftCommand = new Command(left, Command.BACK, 1);
            rightCommand = new Command(right, Command.OK, 1);
            displayable.addCommand(leftCommand);
            displayable.addCommand(rightCommand);
        }
    }
}
