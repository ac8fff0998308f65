package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the blocks of a resource file in the jar, one resource open at a time.
 *
 * File format: a sequence of blocks, each a 4-byte big-endian length followed by that many bytes
 * of data; the file ends after the last block. /sounds.dat holds one block per sound.
 */
public final class ResourceReader {
    /** The open resource, or null. */
    private static DataInputStream input;

    /**
     * Opens the resource with the given absolute path, e.g. "/sounds.dat".
     */
    public static void open(String path) {
        input = new DataInputStream(ResourceReader.class.getResourceAsStream(path));
    }

    /**
     * Reads the next block.
     *
     * @return  the bytes of the block, or <code>null</code> at the end of the resource
     **/
    public static byte[] readBlock() {
        try {
            byte[] data = new byte[input.readInt()];
            input.readFully(data);

            return data;
        }
        catch (IOException e) {
            // readInt throws EOFException after the last block
            return null;
        }
    }

    public static void close() {
        try {
            input.close();
        }
        catch (IOException e) {
        }

        input = null;
    }
}
