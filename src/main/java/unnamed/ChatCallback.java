package unnamed;

/**
 * An open chat, ChatForm or ChatScreen, as ChatApp and MessageComposer reach it.
 */
public interface ChatCallback {

    /**
     * Whether this chat belongs to the given jid.
     */
    public boolean isContact(String jid);

    public void onStatusChanged(Contact2 contact);

    public void addMessage(MessageData message);

    /**
     * Sends the text and shows it; false when it could not be sent.
     */
    public boolean sendText(String text);

    /**
     * Called when the composer returns, with what it was closed with.
     */
    public void onReturn(Object result);
}
