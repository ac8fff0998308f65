package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Represents an "Ask for Support" item on the contact roster.
 **/
public final class SupportContactItem extends ContactItem {
    /** Animated icon shown while the contact has a positive count. */
    private AnimatedImage unreadAnimation;
    
    /** The contact this item represents. */
    private Contact2 contact;

    /** The unread count the animation's frames were made for. */
    private int lastCount;
    
    /**
     * Creates a new <code>SupportContactItem</code>, making it belong to the
     * specified <code>parent</code> screen.
     *
     * @param   parent      the screen to which this item will belong
     * @param   contact     the contact this item should represent
     **/
    public SupportContactItem(GameScreen parent, Contact2 contact) {
        super(parent, contact);
        
        // set the contact after initialization
        setContact(contact);
        
        style.background.tiling = 1;
    }

    /**
     * Determines the contact currently using this item.
     **/
    public final Contact2 getContact() {
        return contact;
    }
    
    /**
     * Sets the contact which this item should represent.
     **/
    public final void setContact(Contact2 contact) {
        this.contact = contact;
        
        screen.repaintItem(this, false);
    }

    /**
     * {@inheritDoc}
     **/
    public final void paint(Graphics g, boolean highlighted) {
        g.setFont(Fonts.font);
        
        // paint the background depending whether this item is high lighted
        if (highlighted) {
            style.background.fillColor = 0x0C6E8E;
            style.background.image = ImageCache.getImage(4);
            style.background.paintBackground(g);
            
            g.setColor(0xFFFFFF);
        }
        else {
            // Both fill and image are set on every paint, so the highlight image cannot carry over
            // into the normal state.
            style.background.fillColor = 0xFF000000;
            style.background.image = null;
            style.background.paintBackground(g);
            
            g.setColor(0x524848);
        }

        boolean drawDefault = true;
        
        if (contact.unreadCount > 0) {
            // The animation is created, and focus is taken, only when the unread count first
            // becomes positive; later count changes only swap the frames.
            if (unreadAnimation == null) {
                unreadAnimation = new AnimatedImage(this, IconCache.getSmallIcon(contact.unreadCount),
                    IconCache.getSmallIconHeight(), 500);
                    
                screen.addAnimatedItem(this);
            }
            else if (contact.unreadCount != lastCount) {
                // the count has changed
                unreadAnimation.setFrames(IconCache.getSmallIcon(contact.unreadCount),
                    IconCache.getSmallIconHeight());
            }

            // Remembered so that the next paint can detect a change in count and reload the
            // frames.
            lastCount = contact.unreadCount;

            // draw the current frame of the animation
            unreadAnimation.drawFrame(g, left + 1, top + (height-IconCache.getSmallIconHeight())/2,
                Graphics.LEFT | Graphics.TOP);
            
            // if we are showing the initial frame of the animation, then
            // avoid drawing the default icon to avoid double images
            drawDefault = (unreadAnimation.frameIndex != 0);
        }
        else if (unreadAnimation != null) {
            // A count back at zero drops the animation, so a later positive count creates a new
            // one and takes focus again.
            unreadAnimation = null;
            screen.removeAnimatedItem(this);
        }
        
        if (drawDefault) {
            g.drawImage(IconCache.getSupportIcon(), left + 1, top + (height-IconCache.getBigIconHeight())/2,
                Graphics.LEFT | Graphics.TOP);
        }
        
        // Text starts past the icon, using the big icon height as its width plus 4 pixels.
        g.drawString(Localization.format("main.roster.ItemNameAskSupport",
            new Object[] { contact.getDisplayName() }),
            left + 2+2 + IconCache.getBigIconHeight(),
                top + (height-Fonts.font.getHeight())/2, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * {@inheritDoc}
     **/
    public final void refresh() {
        // Frames advance only while an animation exists, that is, while the unread count is
        // positive.
        if (unreadAnimation != null) {
            if (unreadAnimation.advanceFrame()) {
                screen.repaintItem(this, false);
            }
        }
    }
}
