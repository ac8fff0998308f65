package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The roster row of a buddy or a group: the status icon, the name and, for a buddy, the mood icon
 * at the right edge. While the contact has unread messages the status icon blinks with the unread
 * icon; the row then ticks on the screen's animation timer.
 */
public class ContactItem extends Item2 {
    private Contact2 contact;

    /** Alternates with the status icon while the contact has unread messages. */
    private AnimatedImage unreadAnimation;

    /** The unread count the animation's frames were made for. */
    private int lastCount;

    public ContactItem(GameScreen parent, Contact2 contact) {
        super(parent);
        this.contact = contact;

        // Tall enough for one text line or a big icon, plus 2 pixels.
        height = Math.max(Fonts.font.getHeight(), IconCache.getBigIconHeight()) + 2;
        width = parent.getAvailableWidth();

        style.background.tiling = 1;
    }

    public Contact2 getContact() {
        return contact;
    }

    /**
     * Shows another contact (or a newer object for the same jid) in this row.
     */
    public void setContact(Contact2 contact) {
        this.contact = contact;

        screen.repaintItem(this, false);
    }

    public boolean isSelectable() {
        return true;
    }

    public void paint(Graphics g, boolean highlighted) {
        g.setFont(Fonts.font);

        // Fill and image are both set on every paint, so neither state carries into the other.
        if (highlighted) {
            style.background.fillColor = 0x0C6E8E;
            style.background.image = ImageCache.getImage(4);
            style.background.paintBackground(g);

            g.setColor(0xFFFFFF);
        }
        else {
            style.background.fillColor = 0xFF000000;
            style.background.image = null;
            style.background.paintBackground(g);

            g.setColor(0x524848);
        }

        boolean drawStatus = true;

        if (contact.unreadCount > 0) {
            // The first positive count starts the animation; a changed count only swaps the
            // frames.
            if (unreadAnimation == null) {
                unreadAnimation = new AnimatedImage(this, IconCache.getSmallIcon(contact.unreadCount),
                    IconCache.getSmallIconHeight(), 500);

                screen.addAnimatedItem(this);
            }
            else if (contact.unreadCount != lastCount) {
                unreadAnimation.setFrames(IconCache.getSmallIcon(contact.unreadCount),
                    IconCache.getSmallIconHeight());
            }
            lastCount = contact.unreadCount;

            unreadAnimation.drawFrame(g, left + 1, top + (height - IconCache.getSmallIconHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);

            // The unread icon takes the status icon's place on the animation's first frame.
            drawStatus = (unreadAnimation.frameIndex != 0);
        }
        else if (unreadAnimation != null) {
            unreadAnimation = null;
            screen.removeAnimatedItem(this);
        }

        if (drawStatus) {
            g.drawImage(IconCache.getBigIcon(contact.status), left + 1,
                top + (height - IconCache.getBigIconHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        }

        g.drawString(contact.getDisplayName(), left + 2 + 2 + IconCache.getBigIconHeight(),
            top + (height - Fonts.font.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

        // Slot 0 (undecided) and an unset slot show no mood.
        if (contact instanceof ContactEntry) {
            int slot = ((ContactEntry) contact).slot;
            if (slot > 0) {
                g.drawImage(IconCache.getMoodIcon(slot), left + width - 2 - IconCache.getMoodIconHeight(),
                    top + (height - IconCache.getMoodIconHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    public void refresh() {
        if (unreadAnimation != null) {
            if (unreadAnimation.advanceFrame()) {
                screen.repaintItem(this, false);
            }
        }
    }
}
