package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Manages the translation of the displayable strings into the local language.
 **/
public final class Localization {
    
    /** Prefixes of telephone numbers whose area code is a single digit. */
    private static final String[] singleCharPrefixes = {
        "1", "7",
    };

    /** Prefixes of telephone numbers whose area code is made of the first
        three digits. */
    private static final String[] threeCharPrefixes = {
        "21", "22", "23", "24", "25", "26", "29",
        "35", "37", "38",
        "42", "50", "59",
        "66", "67", "68", "69",
        "80", "85", "86", "87", "88",
        "96", "97", "99",
        "28", "83", "89"
    };
    
    /** The cached hash with translation strings. */
    private static Hashtable messages;

    /** Whether the last character readLine read was a CR, whose LF is then skipped. */
    private static boolean afterCR;
    
    /**
     * Attempts to determine the area code given a telephone number.
     *
     * @param   telephone   the telephone to find the area code for
     * @return  the area code with prefix
     **/
    public static String prefixOf(String telephone) {
        // Single-digit prefixes are tested first, so "71234" gives "7". Two-digit list entries
        // return three digits: "2112345" gives "211", and other numbers give two digits, e.g.
        // "4412345" gives "44". Input shorter than the returned length throws
        // StringIndexOutOfBoundsException.
        for (int i=0; i<singleCharPrefixes.length; i++) {
            if (telephone.startsWith(singleCharPrefixes[i])) {
                // this telephone number starts with one of the given
                // single digit prefixes
                return telephone.substring(0, 1);
            }
        }
        
        for (int i=0; i<threeCharPrefixes.length; i++) {
            if (telephone.startsWith(threeCharPrefixes[i])) {
                // this telephone number starts with one of the given
                // two digit prefixes
                return telephone.substring(0, 3);
            }
        }
        
        return telephone.substring(0, 2);
    }
    
    /**
     * Initializes the locale based on the current device locale.
     *
     * @return  <code>true</code> if the initialization succeeded, or
     *          <code>false</code> if an error occurred
     **/
    private static boolean loadSystemLocale() {
        return loadLocale(System.getProperty("microedition.locale"));
    }
    
    /**
     * Loads the messages resource for the given locale. If no such file is
     * found, loads the resource for the locale's language code, or if still
     * not found, the default messages resource.
     *
     * @param   localeString    the locale to find the messages resource for
     * @return  <code>true</code> if resources could be loaded, otherwise
     *          <code>false</code>
     **/
    private static boolean loadLocale(String localeString) {
        // Lookup order for "en-US": "/i18n/messages_en_US.properties", then
        // "/i18n/messages_en.properties", then "/i18n/messages.properties".
        final String messageName = "/i18n/messages.properties";
        
        InputStream in = null;
        
        // Any class works as the anchor, because the leading "/" makes the resource path absolute.
        Class c = Runtime.getRuntime().getClass();
        
        try {
            // At least two characters are needed for the language-only substring(0, 2) below.
            if (localeString != null && localeString.length() > 1) {
                // locate first the messages for the current locale
                int filePos = messageName.lastIndexOf('.');
                String fileName = messageName.substring(0, filePos);
                String fileSuffix = messageName.substring(filePos);
                
                localeString = localeString.replace('-', '_');
                in = c.getResourceAsStream(fileName + "_" + localeString + fileSuffix);
                
                if (in == null) {
                    // try with only the language code
                    in = c.getResourceAsStream(fileName + "_" + localeString.substring(0, 2) + fileSuffix);
                }
            }

            if (in == null) {
                // get the default messages
                in = c.getResourceAsStream(messageName);
            }
                
            if (in == null) {
                System.out.println("Error when initializing localization support, reason: "
                    + "No messages found");

                return false;
            }
            else {
                // initialize message hash
                messages = new Hashtable();
                loadStream(in);

                return true;
            }
        }
        catch (Exception e) {
            // A table left half-read is dropped, so the next call loads it again.
            messages = null;
            System.out.println("Error when initializing localization support, reason: "
                + e.getMessage());
            
            return false;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException e) {
            }
        }
    }
    
    /**
     * Retrieves a specific message translation.
     **/
    public static final String translate(String key) {
        return format(key, null);
    }
    
    /**
     * Retrieves and formats a specific message translation.
     **/
    public static final String format(String key, Object[] params) {
        // load the locale to match the default environment
        if (messages == null) {
            // Loading is lazy. On failure messages stays null, so the next call tries again.
            if (!loadSystemLocale()) {
                return "???";
            }
        }

        StringBuffer result = new StringBuffer();
        
        // retrieve the message with the given key from the hash table
        String message = (String) messages.get(key);
        
        // An unknown key yields "???" rather than null.
        if (message == null) {
            return "???";
        }
        
        // Each outermost "{...}" pair is replaced by formatArg of its contents, e.g. "Hi {0}!"
        // with {"Ann"} gives "Hi Ann!". Inner braces are counted so that nested text stays inside
        // one argument.
        int parenLevel = 0;
        int substrPos = -1;
        int        pos = 0;

        final int messageLength = message.length();
        
        for (int i=0; i<messageLength; i++) {
            if (message.charAt(i) == '{') {
                if (++parenLevel == 1) {
                    substrPos = i;

                    // add the preceding string
                    result.append(message.substring(pos, i));
                    pos = i;
                }
            }
            
            // A '}' outside any "{...}" is plain text.
            if (message.charAt(i) == '}' && parenLevel > 0) {
                if (parenLevel == 1) {
                    result.append(formatArg(message.substring(substrPos+1, i), params));
                    substrPos = -1;
                    pos = i+1;
                }
                
                parenLevel--;
            }
        }
        
        if (parenLevel > 0) {
            // An unclosed "{" takes the rest of the message as the argument, e.g. "Hi {0" gives
            // "Hi " followed by argument 0.
            result.append(formatArg(message.substring(substrPos+1), params));
        }
        else {
            // append the rest of the string
            result.append(message.substring(pos));
        }
        
        return result.toString();
    }
    
    /**
     * Drops the messages from the input stream into the messages table.
     *
     * @param   in      the stream to read messages from
     * @throws  IOException     if any io exception occurs while reading
     **/
    private static synchronized void loadStream(InputStream in) throws IOException {
        String line;
        
        InputStreamReader inReader = new InputStreamReader(in, "ISO-8859-1");
        
        while ((line = readLine(inReader)) != null) {
            if (line.length() > 0) {
                // Find start of key
                int len = line.length();
                int keyStart;

                for (keyStart=0; keyStart<len; keyStart++) {
                    if ("\t\r\n\f ".indexOf(line.charAt(keyStart)) == -1)
                        break;
                }

                // Blank lines are ignored
                if (keyStart == len) {
                    continue;
                }

                // Continue lines that end in slashes if they are not comments
                char firstChar = line.charAt(keyStart);

                // If the line is a comment
                if (firstChar == '#' || firstChar == '!') {
                    continue;
                }

                // An odd count of trailing backslashes means the last one escapes the line end; an
                // even count is literal backslash pairs. The backslash is dropped and the next
                // line's leading whitespace is skipped, e.g. "a=b\" followed by "  c" gives
                // "a=bc".
                while (hasOddTrailingBackslashes(line)) {
                    String nextLine = readLine(inReader);
                    
                    // the end of input continues with an empty line
                    if (nextLine == null) {
                        // Joining an empty line removes the trailing backslash, which ends this
                        // loop at end of input.
                        nextLine = "";
                    }

                    String loppedLine = line.substring(0, len-1);

                    // Advance beyond whitespace on new line
                    int startIndex;
                    
                    for (startIndex=0; startIndex<nextLine.length(); startIndex++) {
                        if ("\t\r\n\f ".indexOf(nextLine.charAt(startIndex)) == -1)
                            break;
                    }

                    nextLine = nextLine.substring(startIndex,nextLine.length());
                    line = new String(loppedLine + nextLine);
                    // len must follow the joined line, because loppedLine and the later scans use
                    // it.
                    len = line.length();
                }

                // Find separation between key and value
                int separatorIndex;
                
                // A backslash skips the following character, so an escaped "=", ":" or space stays
                // in the key, e.g. "a\=b=c" gives key "a=b".
                for (separatorIndex=keyStart; separatorIndex<len; separatorIndex++) {
                    char currentChar = line.charAt(separatorIndex);
                    
                    if (currentChar == '\\') {
                        separatorIndex++;
                    }
                    else {
                        if ("=: \t\r\n\f".indexOf(currentChar) != -1) {
                            break;
                        }
                    }
                }

                int valueIndex;
                
                for (valueIndex=separatorIndex; valueIndex<len; valueIndex++) {
                    if ("\t\r\n\f ".indexOf(line.charAt(valueIndex)) == -1) {
                        break;
                    }
                }

                // Skip over '='
                if (valueIndex<len && "=:".indexOf(line.charAt(valueIndex)) != -1) {
                    valueIndex++;
                }

                // Advance to start of value
                while (valueIndex<len) {
                    if ("\t\r\n\f ".indexOf(line.charAt(valueIndex)) != -1) {
                        valueIndex++;
                    }
                    else {
                        break;
                    }
                }

                String key   = line.substring(keyStart, separatorIndex);
                // When no separator was found, the whole line is the key and the value is empty.
                String value = (separatorIndex<len)
                    ? line.substring(valueIndex, len)
                    : "";

                // convert then store key and value
                key   = unescape(key);
                value = unescape(value);

                // A later duplicate key overwrites the earlier value.
                messages.put(key, value);
            }
        }
    }

    /**
     * Reads a line from the localization resource.
     *
     * @param   in      the input stream to read from
     * @return  the line, or <code>null</code> if no new lines can be read
     **/
    private static String readLine(InputStreamReader in) throws IOException {
        StringBuffer line = new StringBuffer("");
        
        int c;
        
        while ((c = in.read()) != -1) {
            // Both CR and LF end a line; the LF of a CRLF pair ends nothing more. Null is
            // returned only when the stream ends with nothing read.
            if ((char) c == '\n' && afterCR) {
                afterCR = false;
                continue;
            }
            afterCR = (char) c == '\r';
            if ((char) c == '\r' || (char) c == '\n') {
                return line.toString();
            }
            
            line.append((char) c);
        }
        
        return (line.length() > 0)
            ? line.toString() 
            : null;
    }
    
    /**
     * Checks if a string contains an odd number of trailing backslashes.
     *
     * @param   s   the string to check
     * @return  <code>true</code> if a string contains an odd number of
     *          trailing backslashes, otherwise <code>false</code>
     **/
    private static boolean hasOddTrailingBackslashes(String s) {
        int backslashes = 0;
        
        // The counter is incremented in the loop update, so it equals the number of trailing
        // backslashes, e.g. "ab\\" (two) is even and gives false.
        for (int i=s.length()-1; i>=0; i--, backslashes++) {
            if (s.charAt(i) != '\\') {
                break;
            }
        }
        
        return (backslashes % 2 == 1);
    }
    
    /**
     * Unescapes a string by replacing all escape sequences with their
     * corresponding unicode character.
     *
     * @param   s   the string to unescape
     **/
    private static String unescape(String s) {
        int len = s.length();
        StringBuffer outBuffer = new StringBuffer(len);
        
        for (int i=0; i<len; ) {
            char ach = s.charAt(i++);
            
            if (ach == '\\') {
                ach = s.charAt(i++);
                
                if (ach == 'u') {
                    // Read the xxxx
                    int value=0;
                    
                    for (int j=0; j<4; j++) {
                        ach = s.charAt(i++);
                        
                        switch (ach) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            value = (value << 4) + ach - '0';
                            break;
                            
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value = (value << 4) + 10 + ach - 'a';
                            break;

                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            value = (value << 4) + 10 + ach - 'A';
                            break;
                            
                        default:
                            // cannot unescape the string
                            return "???";
                        }
                    }

                    outBuffer.append((char) value);
                }
                else {
                    // Escapes other than t, r, n and f stand for the character itself, e.g. "\="
                    // gives "=" and "\\" gives "\".
                    if (ach == 't') {
                        ach = (char) 9;
                    }
                    else if (ach == 'r') {
                        ach = (char) 13;
                    }
                    else if (ach == 'n') {
                        ach = (char) 10;
                    }
                    else if (ach == 'f') {
                        ach = (char) 12;
                    }

                    outBuffer.append(ach);
                }
            }
            else {
                outBuffer.append(ach);
            }
      }
      
      return outBuffer.toString();
    }
    
    /**
     * Formats an argument by retrieving its current value from the given
     * arguments. The argument is specified by an integer representing
     * its position in the <code>params</code> array.
     *
     * @param   argument    the argument specified by its position
     * @param   params      the array containing argument values
     * @return  the value at <code>arguments[argument]</code> or <code>"???"
     *          </code> if the given argument is invalid
     **/
    private static String formatArg(String argument, Object[] params) {
        try {
            // Only a decimal index is accepted; "{name}", a null params array, an out-of-range
            // index or a null element all give "???".
            int argNum = Integer.parseInt(argument);
        
            if (params == null || argNum < 0 || argNum >= params.length || params[argNum] == null) {
                return "???";
            }

            return params[argNum].toString();
        }
        catch (NumberFormatException nfe) {
            return "???";
        }
    }
}
