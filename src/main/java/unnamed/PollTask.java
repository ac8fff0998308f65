package unnamed;

import java.util.TimerTask;

/**
 * The keep-alive timer task of ChatConnection: every run asks the connection whether a ping is due.
 */
final class PollTask extends TimerTask {
    private ChatConnection connection;

    public PollTask(ChatConnection connection) {
        this.connection = connection;
    }

    public final void run() {
        connection.keepAlive();
    }
}
