package unnamed;

/**
 * The style of BaseScreen(parent, flag). With flag the screen fills its parent's whole area (flag
 * 16); without it the screen is a popup: a bordered box, sized to its content and centred in the
 * parent's view (flags 2 and 8), with a shadow.
 */
public final class RosterStyle extends Style {
    public RosterStyle(boolean fill) {
        if (fill) {
            layout = 16;
            color = 0xFEFBE5;
            background.fillColor = 0xFEFBE5;
        } else {
            layout = 2 | 8;
            color = 0x56ADC9;
            background.fillColor = 0xFFFFFF;
            padding = new int[] {10, 10, 10, 10};
            margin = new int[] {4, 4, 4, 4};
        }
    }
}
