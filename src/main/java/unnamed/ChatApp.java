/*
 * Runs the chat client's lifecycle through static state: startApp builds the splash and connection
 * once, initialize then loads stored data while reporting progress on that splash, and shutdown
 * saves it and drops the connection. initialize relies on the splash screen that startApp creates,
 * so startApp must run first. The instance registers as a connection listener, and handleEvent
 * turns connection events into screen changes, history updates and alerts. The shared flags
 * started, exiting and suspended decide whether those events may replace the current screen, and
 * screenShown picks the next screen from the connection state and any open chat.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ChatApp implements ContactEventListener {
    private static String version;
    private static ChatConnection connection;
    private static ChatCallback chatScreen; // ChatForm or ChatScreen
    private static SplashScreen splashScreen;
    private static RosterScreen contactList;

    private static ContactEntry supportBuddy;
    private static MIDlet midlet;

    /**
     * started becomes true once autoLogin has shown the account form, which stops later connection
     * events from logging in again; exiting keeps the splash from covering the quit or
     * session-ended screen; suspended makes the next startApp a resume only.
     */
    private static boolean started, exiting, suspended, needsSetup;

    /**
     * Unread total from the stored history; screenShown reports it once over the roster and then
     * sets it to zero.
     */
    private static int unreadCount;
    private static boolean soundsOff, keyboardLocked;
    /** The last keyboard-lock notice: the next one takes its place. */
    private static BaseScreen lockNotice;
    /**
     * Cleared on every key press; a value of 1 first sets the roster status to 0.
     */
    private static int pendingStatus;



    public ChatApp(MIDlet midlet_) {
        midlet = midlet_;
    }

    public static void quit(){
        shutdown();
    }

     /**
      * Marks the app as paused so the next startApp only resumes, and a message event asks the
      * platform to bring the app back.
      */
     public static void suspend(){
        suspended = true;
        ChatConnection.setInputOk(true);
    }


    public final void startApp() {
        // Resuming from a pause returns before the first-start block, so nothing is loaded or
        // connected twice.
        if (suspended) {
            suspended = false;
            ChatConnection.setInputOk(false);
            return;
        }

        // version doubles as the first-start marker: it is null only until this block reads the
        // app property.
        if (version==null) {
            version = midlet.getAppProperty("MIDlet-Version");
            ImageCache.loadImages();
            splashScreen = new SplashScreen(true);
            getDisplay().setCurrent(splashScreen);
            supportBuddy = (ContactEntry) HistoryStore.mergeUserGateway(new ContactEntry(StringUtil.normalize("144"), 0, Localization.translate("main.supportName")));
            // The app property "host:port" replaces the coded server when present.
            String server = midlet.getAppProperty("Kulemba-Server");
            // The host and port are split at the first colon, so "a.b:5222" gives host "a.b" and
            // port 5222; a port part that is not a number makes Integer.parseInt throw.
            int colon = server == null ? -1 : server.indexOf(':');
            connection = colon < 0 ? new ChatConnection("chat.example", 143, version)
                : new ChatConnection(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)), version);
            ChatConnection.addListener(this);
        }
    }

    /**
     * Each loading step first puts its name on the splash; afterwards a first run with no account
     * shows the welcome form, and otherwise the connection starts and its events take over.
     */
    public static void initialize() {
        splashScreen.setStatus(Localization.translate("main.SplashStatusLoadAccount"));
        needsSetup = !Account.isSetUp();

        splashScreen.setStatus(Localization.translate("main.SplashStatusLoadSettings"));
        Settings.load();
        splashScreen.setStatus(Localization.translate("main.SplashStatusLoadIcons"));
        IconCache.load();
        splashScreen.setStatus(Localization.translate("main.SplashStatusLoadSounds"));
        SoundBank.loadSounds();
        splashScreen.setStatus(Localization.translate("main.SplashStatusLoadEmoticons"));
        Emoticons.loadEmoticons();
        splashScreen.setStatus(Localization.translate("main.SplashStatusLoadingHistory"));
        unreadCount = HistoryStore.loadHistory();
        HistoryStore.loadGlobalHistory();
        started = false;
        if (needsSetup) {
            getDisplay().setCurrent(new WelcomeForm());
        } else {
            splashScreen.setStatus(Localization.translate("main.SplashStatusConnecting"));
            ChatConnection.connect();
        }
        TimeUtil.refreshTime();
    }

    /**
     * exiting is set before anything else so a connection-lost event raised by the disconnect
     * below cannot bring the splash back over the quit screen; data is saved before the connection
     * is dropped, after which getConnection returns null.
     */
    public static void shutdown() {
        exiting = true;
        HistoryStore.saveHistory();
        HistoryStore.saveGlobalHistory();
        Settings.save();
        getDisplay().setCurrent(new QuitScreen());
        if (contactList != null) {
            contactList.onHide();
            contactList = null;
        }
        connection.disconnect();
        connection = null;
    }

    public static ChatConnection getConnection() {
        return connection;
    }

    public static Display getDisplay() {
        return Display.getDisplay(midlet);
    }

    public static MIDlet getMidlet() {
        return midlet;
    }

    public static RosterScreen getContactList() {
        return contactList;
    }

    public static ContactEntry getSupportBuddy() {
        return supportBuddy;
    }

    public static String getVersion() {
        return version;
    }

  /*
    * whether the open chat screen belongs to the given contact
    */
    private static boolean isChatOpen(String jid) {
        // With no chat open the answer is false and chatScreen is not touched.
        if (chatScreen==null) return false;
        if (chatScreen.isContact(jid)) return true;
        return false;
    }

    /**
     * The new chat replaces the stored chatScreen, so only one chat is tracked at a time.
     */
    public static void openChat(Contact2 c) {
        // A chat mode of 1 selects ChatForm; any other value opens a ChatScreen that is given
        // that mode.
        chatScreen = Settings.getChatMode()==1 ? (ChatCallback)new ChatForm(c) : (ChatCallback)new ChatScreen(c, Settings.getChatMode());
        getDisplay().setCurrent((Displayable)chatScreen);
    }

    /**
     * Fills an empty phone number from the app property, leaves a number already stored as it is,
     * and opens the account form; setting started stops later events of type 0 and 1000 from
     * repeating this.
     */
    private static void autoLogin() {
        if (Account.getPhone().length() == 0) {
            String msisdn = midlet.getAppProperty("Kulemba-Msisdn");
            if (msisdn!=null) Account.setPhone(msisdn);
        }
        getDisplay().setCurrent(new AccountEditForm(0));
        started = true;
        if (splashScreen!=null) splashScreen = null;
    }

    /**
     * The roster stops receiving connection events before the session close is sent, and dropping
     * it makes screenShown build a new roster next time.
     */
    public static void logout(){
        ChatConnection.removeListener(contactList);
        connection.sendClose();
        contactList = null;
    }

    /**
     * When d is a chat screen, chatScreen is cleared, so the branches below show the roster rather
     * than that chat; an account form resets started so a new login can run.
     */
    public static void screenShown(Displayable d) {
        if (d instanceof ChatScreen || d instanceof ChatForm) {
            chatScreen = null;
        } else if (d instanceof AccountEditForm) {
            started = false;
        }
        // Without a connection the splash is shown and a reconnect started, and a new splash is
        // made only if the old one was released by autoLogin.
        if (!ChatConnection.isConnected()) {
            if (splashScreen==null) {
                splashScreen = new SplashScreen(false);
            }
            getDisplay().setCurrent(splashScreen);
            splashScreen.setStatus(Localization.translate("main.SplashStatusConnecting"));
            ChatConnection.connect();
        } else if (chatScreen!=null) {
            getDisplay().setCurrent((Displayable)chatScreen);
        } else {
            if (contactList == null) {
                contactList = new RosterScreen(Settings.getRosterMode());
            }
            getDisplay().setCurrent(contactList);
            // The import offer and the unread notice each appear once, because their triggers are
            // reset right after showing.
            if (needsSetup) {
                Dialogs.show(new ImportContactsScreen(contactList), Localization.translate("menu.ButtonLater"), Localization.translate("menu.ButtonNow"));
                needsSetup = false;
            }
            if (unreadCount>0) {
                Dialogs.show(new NotificationAlert(contactList, Localization.format("main.InfoNewMessages", new Object[]{Account.getNick(), new Integer(unreadCount)}), 0), Localization.translate("menu.ButtonClose"), Localization.translate("menu.ButtonOk"));
                unreadCount = 0;
            }
        }
        TimeUtil.refreshTime();
    }

    /**
     * Returns true when the key was taken here and false for keys the caller should handle.
     */
    public static boolean handleKey(int key) {
        if (contactList!=null && pendingStatus==1)
            contactList.setStatus(0);

        TimeUtil.refreshTime();
        pendingStatus = 0;

        // '*' toggles the keyboard lock
        if (key == Canvas.KEY_STAR) {
            keyboardLocked = !keyboardLocked;
                // Java evaluates the first argument before the assignment, so the old notice is
                // handed over as the one to replace and the new notice becomes lockNotice.
                Dialogs.replace(lockNotice, lockNotice = isKeyboardLocked() ? new NotificationAlert(contactList, Localization.translate("main.InfoKeyboardLocked")) :
                        new NotificationAlert(contactList, Localization.translate("main.InfoKeyboardUnlocked")), Localization.translate("menu.ButtonClose"), Localization.translate("menu.ButtonOk"));
            return true;
        }
        // This check comes after the '*' test so '*' can still unlock; while locked, every other
        // key is consumed and only shows a reminder.
        if (isKeyboardLocked()) {
            Dialogs.replace(lockNotice, lockNotice = new NotificationAlert(contactList, Localization.translate("main.InfoKeyboardIsLocked")), Localization.translate("menu.ButtonClose"), Localization.translate("menu.ButtonOk"));
            return true;
        }

        // '#' toggles sounds
        if (key == Canvas.KEY_POUND) {
            // soundsOff is kept only in memory, while key '0' below flips the stored hide-offline
            // setting.
            soundsOff = !soundsOff;
            Dialogs.show(isSoundsOff() ? new NotificationAlert(contactList, Localization.translate("main.InfoSoundsDisabled")) :
                        new NotificationAlert(contactList, Localization.translate("main.InfoSoundsEnabled")), Localization.translate("menu.ButtonClose"), Localization.translate("menu.ButtonOk"));
            return true;
        }

        // '0'
        if (key == Canvas.KEY_NUM0) {
            // The stored setting is flipped and the roster reloaded so the change shows at once.
            Settings.setHideOffline(!Settings.isHideOffline());
            if (contactList!=null) contactList.reloadRoster();
            return true;
        }

        return false;
    }

    public static boolean isKeyboardLocked() {
        return keyboardLocked;
    }

    public static boolean isSoundsOff() {
        return soundsOff;
    }

    private static void notifyIncoming() {
        // Display.vibrate takes milliseconds, so this is a one-second vibration.
        if (Settings.isVibrateEnabled())
            getDisplay().vibrate(1000);
        // Alert sound 0 plays nothing; n plays sound n-1, so 2 plays sound 1.
        if (!isSoundsOff() && Settings.getAlertSound() > 0)
            SoundBank.playSound(Settings.getAlertSound() - 1);
    }

    /**
     * Events arrive from the connection; cases that return skip nothing further, since each case
     * that breaks also leaves the method.
     */
    public final void handleEvent(Event event) {
        switch (event.type) {
            case 0:
                // Once started, this event is ignored; otherwise stored credentials log in
                // directly and a missing account opens the account form.
                if (!started) {
                    if (Account.hasCredentials()){
                         if (splashScreen!=null) splashScreen.setStatus(Localization.translate("main.SplashStatusAuthenticating"));
                        connection.login(Account.getPhone(), Account.getPassword());
                        return;
                    }
                    autoLogin();
                    return;
                }
            break;

            case 1:
                // The splash is shown unless the user is past login or the app is quitting, but
                // the history reset happens in every case.
                if (!started && !exiting) {
                    if (splashScreen==null) { splashScreen = new SplashScreen(false); }
                    splashScreen.setStatus(Localization.translate("main.SplashStatusConnecting"));
                    if (!splashScreen.isShown()) { getDisplay().setCurrent(splashScreen); }
                }
                HistoryStore.resetAll();
                return;

            case 2: {
                // screenShown on the splash switches to the roster only if the connection is up,
                // and otherwise starts connecting again.
                if (splashScreen!=null) screenShown(splashScreen);
                if (contactList == null) { contactList = new RosterScreen(Settings.getRosterMode()); }
                connection.setPresence(0, 0);
                // Each roster group is merged with the stored copy first, so its status and
                // timestamp come from HistoryStore.
                Group[] groups = contactList.getGroups();
                for(int i = 0; i < groups.length; i++) {
                    Group group = (Group)HistoryStore.mergeGroup(groups[i]);
                    // Only groups with status 0 are rejoined, using the count HistoryStore keeps
                    // for that group.
                    if (group.status==0)
                        connection.subscribePresenceGroup(group.jid, 0, HistoryStore.latestTimestampFor(group.jid));
                }
                return;
            }

            case 6: {
                // The stored entry replaces the event's contact, and only an open chat with that
                // contact is told of the change.
                ContactEntry contact = (ContactEntry)HistoryStore.mergeUserGateway((ContactEntry)event.data);
                if (isChatOpen(contact.jid)) {
                   chatScreen.onStatusChanged(contact);
                   return;
                } break;
            }

            case 8: {
                MessageData mdata = (MessageData)event.data;
                // unreadCount only grows when it is already above zero, so a message adds to a
                // pending startup notice but never starts one.
                if (mdata.timestamp > 0) { if (unreadCount>0) unreadCount++; }
                // An empty sender marks a message from the system, which is shown as a notice and
                // not stored in history.
                if (mdata.sender.equals("")) {
                    Dialogs.show(new NotificationAlert(contactList, Localization.format("main.InfoSystemMessage", new Object[]{mdata.text})), Localization.translate("menu.ButtonClose"), Localization.translate("menu.ButtonOk"));
                } else {
                    HistoryStore.addHistory(mdata);
                    ContactEntry c = (ContactEntry)HistoryStore.findEntry(mdata.sender);
                    if (isChatOpen(mdata.sender)) {
                        chatScreen.addMessage(mdata);
                        if (c.refreshIfStale()) {
                            if (contactList.hasBuddy(c))
                                contactList.refreshContact(c, false);
                        }
                        notifyIncoming();
                    } else {
                        // A closed chat counts the message on the contact; the support contact is
                        // focused on the roster, and other contacts alert only when the roster
                        // holds them.
                        c.unreadCount++;
                        c.refreshIfStale();
                        if (c.equals(supportBuddy)) {
                            contactList.focusContact(c);
                            notifyIncoming();
                        } else if (contactList.hasBuddy(c)) {
                            contactList.refreshContact(c, true);
                            notifyIncoming();
                        }
                    }
                }
                // A message while paused asks the platform to resume the app.
                if (suspended) { midlet.resumeRequest(); return; }
                break;
            }

            case 23: {
                Group group = (Group)HistoryStore.findEntry(((String[])event.data)[0]);
                // A two-item array is [group, status] about the group itself; a longer one is
                // [group, status, member] about one member, and in both a status of 0 raises
                // memberCount while any other value lowers it.
                if (((String[])event.data).length==2) {
                    group.status = Integer.parseInt(((String[])event.data)[1]);
                    if (group.status==0) {
                        group.memberCount++;
                        connection.requestGroupInfo(group.jid);
                    } else { group.memberCount--; }
                } else {
                    Contact2 contactStatus = new ContactEntry(((String[])event.data)[2]);
                    contactStatus.status = Integer.parseInt(((String[])event.data)[1]);
                    if (contactStatus.status == 0) { group.memberCount++; }
                    else { group.memberCount--; }
                    if (isChatOpen(group.jid)) { chatScreen.onStatusChanged(contactStatus); }
                }
                if (contactList.hasGroup(group)) { contactList.updateContact((Contact2)group); return; }
                break;
            }

            case 12: {
                MessageData mdata = (MessageData)event.data;
                HistoryStore.addGlobalHistory(mdata);
                // In an open group chat only messages with a sender alert the user; a closed group
                // always counts the message as unread and alerts.
                if (isChatOpen(mdata.group)) {
                    chatScreen.addMessage(mdata);
                    if (mdata.sender!=null) notifyIncoming();
                } else {
                    Contact2 group = HistoryStore.findEntry(mdata.group);
                    group.unreadCount++;
                    contactList.refreshContact(group, true);
                    notifyIncoming();
                }
                if (suspended) { midlet.resumeRequest(); return; }
                break;
            }

            case 1000:
                if (!started) {
                    autoLogin();
                    return;
                }
                break;

            // Error screen 2 is used when a roster already exists and 0 when the failure comes
            // before one is built; started is reset so the next connection event can log in again.
            case 1002:
                started = false;
                if (contactList!=null) { getDisplay().setCurrent(new ConnectionErrorScreen(2)); return; }
                getDisplay().setCurrent(new ConnectionErrorScreen(0));
                return;

            case 1004:
                Dialogs.show(new NotificationAlert(contactList, Localization.translate("main.ErrorMessageNotDelivered")), Localization.translate("menu.ButtonClose"), Localization.translate("menu.ButtonOk"));
                break;

            case 1005:
                Dialogs.show(new NotificationAlert(contactList, Localization.translate("main.ErrorGroupMessageNotDelivered")), Localization.translate("menu.ButtonClose"), Localization.translate("menu.ButtonOk"));
                break;

            case 1006: {
                // The array holds the gateway address first and the message text second; the
                // transport name of the address picks the localized notice.
                String[] gatewayMessage = (String[])event.data;
                NotificationAlert notice = null;
                if (Contact2.getTransportName(gatewayMessage[0]).equals("icq")) {
                    notice = new NotificationAlert(contactList, Localization.format("main.InfoMessageICQGateway", new Object[]{gatewayMessage[1]}));
                } else if(Contact2.getTransportName(gatewayMessage[0]).equals("msn")) {
                    notice = new NotificationAlert(contactList, Localization.format("main.InfoMessageMSNGateway", new Object[]{gatewayMessage[1]}));
                } else if (Contact2.getTransportName(gatewayMessage[0]).equals("aim")) {
                    notice = new NotificationAlert(contactList, Localization.format("main.InfoMessageAimGateway", new Object[]{gatewayMessage[1]}));
                } else if(Contact2.getTransportName(gatewayMessage[0]).equals("yahoo")) {
                    notice = new NotificationAlert(contactList, Localization.format("main.InfoMessageYahooGateway", new Object[]{gatewayMessage[1]}));
                } else if(Contact2.getTransportName(gatewayMessage[0]).equals("gtalk")) {
                    notice = new NotificationAlert(contactList, Localization.format("main.InfoMessageGtalkGateway", new Object[]{gatewayMessage[1]}));
                } else break;
                Dialogs.show(notice, Localization.translate("menu.ButtonClose"), Localization.translate("menu.ButtonOk"));
                break;
            }

            case 1007:
                started = false;
                // The server ends the session for good: as during a quit, the type 1 event that
                // follows must not cover this screen with the splash.
                exiting = true;
                getDisplay().setCurrent(new ConnectionErrorScreen(1));
                return;

            default:
                break;
        }
    }
}
