package unnamed;

/**
 * The emoticons of the chat text. No view of this client draws emoticon images (TextBlock and the
 * message lists show the plain text), so there is nothing to load; the start-up step that
 * ChatApp.initialize announces is kept.
 */
public final class Emoticons {
    public static void loadEmoticons() {
    }
}
