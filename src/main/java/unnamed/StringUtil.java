package unnamed;

import java.util.Vector;

/**
 * String helpers missing from CLDC 1.1.
 */
public final class StringUtil {

    /**
     * A phone or ICQ number in the form jids use: its digits only, without leading zeros (so an
     * international "00" prefix goes as well). "+49 170 12-34" gives "491701234", "144" stays.
     */
    public static String normalize(String s) {
        String digits = toNumericString(s);
        int i = 0;
        while ((i < digits.length()) && (digits.charAt(i) == '0')) {
            i++;
        }
        return digits.substring(i);
    }

    /**
     * Every occurrence of from replaced by to. An empty from leaves s as it is.
     */
    public static String replace(String s, String from, String to) {
        if (from.length() == 0) {
            return s;
        }
        StringBuffer result = new StringBuffer();
        int start = 0;
        int index;
        while ((index = s.indexOf(from, start)) != -1) {
            result.append(s.substring(start, index));
            result.append(to);
            start = index + from.length();
        }
        result.append(s.substring(start));
        return result.toString();
    }

    /**
     * The pieces between the separators, empty ones included: "a|b" gives {"a", "b"}, "a|" gives
     * {"a", ""}, "" gives {""}.
     */
    public static String[] split(String s, String separator) {
        Vector pieces = new Vector();
        int start = 0;
        int index;
        while ((index = s.indexOf(separator, start)) != -1) {
            pieces.addElement(s.substring(start, index));
            start = index + separator.length();
        }
        pieces.addElement(s.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    /**
     * Without leading and trailing white space.
     */
    public static String trim(String s) {
        return s.trim();
    }

    /**
     * Only the digits of s, in their order: "1234@c" gives "1234".
     */
    public static String toNumericString(String s) {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= '0') && (c <= '9')) {
                digits.append(c);
            }
        }
        return digits.toString();
    }
}
