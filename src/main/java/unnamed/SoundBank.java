/*
 * Loads sound data from the /sounds.dat resource into a static list and plays an entry by index on
 * a background thread through SoundPlayTask.
 */
package unnamed;

import java.util.Vector;

public final class SoundBank {
    private static Vector sounds = new Vector();
    private static Thread playerThread;

    public static void loadSounds() {
        ResourceReader.open("/sounds.dat");
        // Each call reads one block and appends it.
        for (int i = 0; i < 1; i++) {
            byte[] data = ResourceReader.readBlock();
            sounds.addElement(data);
        }
        ResourceReader.close();
    }

    public static void playSound(int index) {
        // An index at or past the end of the list is ignored, so before loadSounds runs every
        // request returns here.
        if (index >= sounds.size()) {
            return;
        }
        // Only one sound plays at a time
        if (playerThread == null || !playerThread.isAlive()) {
            playerThread = new Thread(new SoundPlayTask((byte[]) sounds.elementAt(index)));
            playerThread.start();
        }
    }
}
