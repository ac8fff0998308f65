package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageSplitter {

    /**
     * Splits a large image in smaller ones.
     *
     * @param   master      the major image
     * @param   frameWidth  the width of each frame, defines where the image
     *                      should be split
     * @return  the frames as array of images
     **/
    public static Image[] splitFrames(Image master, int frameWidth) {
        // Integer division drops any leftover strip, e.g. width 100 and frameWidth 30 give 3
        // frames and the last 10 pixels are unused. A frameWidth of 0 throws ArithmeticException.
        Image[] frames = new Image[master.getWidth() / frameWidth];
        
        for (int i=0; i<frames.length; i++) {
            frames[i] = Image.createImage(master, i * frameWidth, 0, 
                frameWidth, master.getHeight(), Sprite.TRANS_NONE);
        }
        
        return frames;
    }
}
