/*
 * Holds a contact group on top of Contact2: a note, an expanded flag that starts true, and
 * memberCount and sortIndex that start at -1. It also offers a case-insensitive name comparison
 * and a static packing of a numeric id into one int.
 */
package unnamed;

public final class Group extends Contact2 {

    public String note;
    public boolean expanded;
    public int memberCount;
    public int sortIndex;

    public Group(String s) {
        super(s);
        note = null;
        expanded = true;
        memberCount = -1;
        sortIndex = -1;
    }

    public final int compareNames(Group g) {
        return displayName.toLowerCase().compareTo(g.displayName.toLowerCase());
    }

    // Spreads the digits of the numeric id over three byte-sized components
    public static int toPackedId(String s) {
        long idl = Long.parseLong(StringUtil.toNumericString(s));
        // Example: id 123 gives o1 0, o2 2 and o3 1, so packed becomes {3, 0, 12} and the result
        // is 3*8 + 12*8*65536 = 6291480.
        int o1 = (int) (idl % 3);
        int o2 = (int) ((o1 + 1 + (int) (idl % 2)) % 3);
        int o3 = (int) ((o1 - 1 - (int) (idl % 2)) % 3);
        if (o2 > 2) {
            o2 -= 3;
        }
        if (o3 < 0) {
            o3 = 3 + o3;
        }
        int[] packed = new int[3];
        packed[o1] = (int) (idl % 10);
        long idlt = idl / 10;
        packed[o2] = (int) (idlt % 32);
        idlt /= 32;
        packed[o3] = (int) (idlt % 32);
        return (packed[0] * 8) + (packed[1] * 8 * 256) + (packed[2] * 8 * 256 * 256);
    }
}
