/*
 * Plays one byte array as audio/mpeg through a MIDP media Player on the thread that runs it. It
 * polls every 200 ms until the player leaves the STARTED state, then closes the player and the
 * stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayTask implements Runnable {
    private byte[] data;

    public SoundPlayTask(byte[] data) {
        this.data = data;
    }

    public final void run() {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        Player player = null;
        try {
            player = Manager.createPlayer(stream, "audio/mpeg");
            player.start();

            // Wait for sound to finish before closing player: a finished player leaves STARTED
            while (player.getState() == Player.STARTED) {
                Thread.sleep(200);
            }
        }
        catch (Exception e) {
            // Errors from creating, starting or waiting are printed, and the cleanup below still
            // runs.
            e.printStackTrace();
        }

        // Errors while closing are ignored.
        try {
            if (player != null) {
                player.close();
            }
            stream.close();
        }
        catch (Exception e) {
        }
    }
}
