package unnamed;

/**
 * The letters on the phone's digit keys, for the roster's type-ahead.
 */
public final class T9Input {
    private static final String[] LETTERS = {
        "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
    };

    /**
     * The letters of the last accepted key, such as "abc" for key 2.
     */
    public String typedText = "";

    /**
     * True for the keys 2 to 9, whose letters then are in typedText; false for any other key.
     */
    public final boolean pressKey(int keyCode) {
        if ((keyCode < '2') || (keyCode > '9')) {
            return false;
        }
        typedText = LETTERS[keyCode - '2'];
        return true;
    }
}
