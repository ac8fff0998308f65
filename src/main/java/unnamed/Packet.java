package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * One frame of the chat protocol: a type and a list of children, each a String or a nested Vector
 * of the same kind.
 *
 * Wire format: [type, one byte 1..127] item* [0x00]. An item is 0x01 followed by the bytes of a
 * String (running until the next 0x01, 0x02, 0x03 or the end of the frame), or 0x02 item* 0x03
 * for a nested Vector. The String bytes are UTF-8, where every byte b in 0x00..0x04 is written as
 * 0x04, b + 0x10. So no zero byte occurs inside a frame.
 */
public final class Packet {

  private static final int STRING = 0x01;
  private static final int OPEN = 0x02;
  private static final int CLOSE = 0x03;
  private static final int ESCAPE = 0x04;

  public int type;
  public Vector children = new Vector();

  public Packet() {
  }

  /**
   * Reads one frame, given without its terminating zero.
   */
  public final void parse(byte[] frame) {
    children = new Vector();
    if (frame.length == 0) {
      return;
    }
    type = frame[0] & 0xff;
    Vector stack = new Vector();
    Vector current = children;
    int i = 1;
    while (i < frame.length) {
      int b = frame[i] & 0xff;
      if (b == STRING) {
        i++;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (i < frame.length) {
          int c = frame[i] & 0xff;
          if ((c == STRING) || (c == OPEN) || (c == CLOSE)) {
            break;
          }
          if ((c == ESCAPE) && (i + 1 < frame.length)) {
            i++;
            c = (frame[i] & 0xff) - 0x10;
          }
          text.write(c);
          i++;
        }
        current.addElement(decode(text.toByteArray()));
      } else if (b == OPEN) {
        i++;
        Vector nested = new Vector();
        current.addElement(nested);
        stack.addElement(current);
        current = nested;
      } else if (b == CLOSE) {
        i++;
        if (stack.size() > 0) {
          current = (Vector)stack.elementAt(stack.size() - 1);
          stack.removeElementAt(stack.size() - 1);
        }
      } else {
        // not a marker: skipped
        i++;
      }
    }
  }

  /**
   * The bytes to write, including the terminating zero.
   */
  public final byte[] serialize() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(type);
    writeItems(out, children);
    out.write(0x00);
    return out.toByteArray();
  }

  private static void writeItems(ByteArrayOutputStream out, Vector items) {
    for (int i = 0; i < items.size(); i++) {
      Object item = items.elementAt(i);
      if (item instanceof Vector) {
        out.write(OPEN);
        writeItems(out, (Vector)item);
        out.write(CLOSE);
      } else {
        out.write(STRING);
        // An unset (null) string, such as a group without a note, goes out empty.
        byte[] bytes = encode(item == null ? "" : (String)item);
        for (int j = 0; j < bytes.length; j++) {
          int b = bytes[j] & 0xff;
          if (b <= ESCAPE) {
            out.write(ESCAPE);
            out.write(b + 0x10);
          } else {
            out.write(b);
          }
        }
      }
    }
  }

  private static byte[] encode(String s) {
    try {
      return s.getBytes("UTF-8");
    } catch (Exception e) {
      return s.getBytes();
    }
  }

  private static String decode(byte[] bytes) {
    try {
      return new String(bytes, 0, bytes.length, "UTF-8");
    } catch (Exception e) {
      return new String(bytes, 0, bytes.length);
    }
  }
}
