/*
 * Keeps one background thread that opens a socket to a chat server, reads zero-terminated frames,
 * parses each into a Packet and turns it into an Event for every registered ContactEventListener.
 * All state is static, so the accessors, the send methods and the keep-alive logic see the same
 * connection, streams, flags and counters. The thread idles until connect() sets the connecting
 * flag. It then says hello, starts a timer, and reads until the stream ends, the server closes or
 * error code 70 arrives. Outgoing requests build a Packet, serialize it and write it under the
 * output stream's lock, and succeed only after the server has answered the hello.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ChatConnection extends Thread  {

  /**
   * Guards lastActivity, pingDeadline and idleTimeout, which the reader thread and the keep-alive
   * path both touch.
   */
  private static final Object lock = new Object();

  private static String host;
  private static int port;
  private static String clientVersion;

  private static Vector listeners = new Vector();

  private static InputStream input;
  private static OutputStream output;  
  
  private static Timer keepAliveTimer;
  /**
   * Seconds of silence tolerated before keepAlive pings. It is lowered when the socket rejects its
   * keep-alive option or after an accepted connection is lost.
   */
  private static int idleTimeout = PlatformInfo.getIdleTimeout();
  
  /**
   * running ends the outer thread loop, closing ends only the current receive loop, and connecting
   * makes the thread open a new connection after each one ends.
   */
  private static boolean running;
  private static boolean closing = false;
  private static boolean connecting = false;
  /**
   * Set from outside through setInputOk; keepAlive closes the input when a ping deadline passes
   * while this is false.
   */
  private static boolean inputOk = false;
  /**
   * Set only when the server's reply of type 112 arrives, not when the socket opens, and send
   * refuses to write until then.
   */
  private static boolean connected = false;
  private static boolean authenticated = false;
  private static String lastError;
  
  /**
   * Both counters include the estimated per-block overhead from withOverhead, so they exceed the
   * raw payload sizes.
   */
  private static int bytesSent;
  private static int bytesReceived;
  
  /**
   * Lets the idle-timeout tuning after a lost connection run once; it is set false after the first
   * such loss and nothing in this class sets it back.
   */
  private static boolean retryEnabled = true;
   

  /**
   * Time of the last complete received frame; pingDeadline is the time by which a frame must
   * arrive after a ping, or zero when none is pending.
   */
  private static long lastActivity;
  private static long pingDeadline; 
  
  /**
   * Stores the connection target in the shared static fields and starts the thread at once; no
   * socket opens until connect() is called.
   */
  public ChatConnection(String host, int port, String clientVersion) {
    this.host = host;
    this.port = port;
    this.clientVersion = clientVersion;
    this.start();
  }
  
  /**
   * Each pass of the outer loop runs connections back to back while connecting stays true, then
   * sleeps 200 ms before checking the flags again. connecting stays true after an accepted
   * connection ends, so the thread reconnects. It is cleared when opening or the hello fails, or
   * when the server reports error code 70. disconnect clears running so both loops stop once the
   * current connection ends.
   */
  public final void run() {
    running = true;    
    while (running) {
      while (running && connecting) {
        SocketConnection socket = null;
        try {
          // Open Connection
          System.out.println("Open Connection...");
          // On BlackBerry the URL gets ";deviceside=true" appended; elsewhere it is a plain socket
          // URL of host and port.
          socket = (SocketConnection)Connector.open("socket://" + host + ":" + Integer.toString(port) + (PlatformInfo.isBlackBerry() ? ";deviceside=true" : ""));
          try {
            // KEEPALIVE is optional: if the socket rejects it, the idle timeout drops to 30
            // seconds so keepAlive pings sooner.
            try {
              // set socket options
              socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            } catch (Exception ignore) {
              // keep alive flag not accepted: use a shorter idle timeout
              setIdleTimeout(30);
            }
            // open input and output stream
            input = socket.openInputStream();
            output = socket.openOutputStream();         
            // Say Hello           
            sendHello();
            startKeepAlive();
            // Receive Loop
            int b;
            int frameBytes = 0;
            // Cleared per connection, since a close packet or error 70 on the previous connection
            // may have left it true.
            closing = false;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            // Frames end with a zero byte. frameBytes counts every byte of the frame, including
            // that terminating zero, so the received total includes it.
            while (!closing && (b = input.read()) != -1) {
              frameBytes++;
              if (b != 0) {
                frame.write(b);
              } else {
                // Consecutive zero bytes give empty frames, which are skipped for dispatch but
                // still counted and still mark activity, so a lone zero byte acts as a heartbeat.
                if (frame.size() > 0) {
                  // Dispatch Packet
                  Packet packet = new Packet();
                  packet.parse(frame.toByteArray());
                  // Only dispatch is guarded, so a listener or field-conversion failure loses that
                  // one packet; an exception from parse leaves the receive loop through the catch
                  // below.
                  try {
                    dispatchPacket(packet);
                  } catch (Exception pe) {
                    pe.printStackTrace();
                  }
                }
                frame.reset();  
                bytesReceived += withOverhead(frameBytes);
                frameBytes = 0;
                // Any complete frame, even an empty one, resets the idle clock and clears a
                // pending ping deadline.
                markActivity();
              }            
            }          
            // Reached when the stream ends or closing was set; listeners get type 1 without data.
            dispatch(new Event(1));          
          } catch (Exception ce) {
            lastError = "1: " + ce.getMessage();
            // A failure after the server accepted the hello is reported as type 1 with the message
            // and keeps connecting true, so the outer loop reconnects. A failure before that is
            // type 1002 and stops reconnecting.
            if (connected) {
              Event e = new Event(1);
              e.data = lastError;
              dispatch(e);
              // The two messages differ only in letter case and set different timeouts, 22 and 30
              // seconds.
              if (lastError.equals("1: Network down")) {              
                setIdleTimeout(22);              
              } else if (lastError.equals("1: Network Down")) {              
                setIdleTimeout(30);            
              } else if (!closing && retryEnabled) {
                // Otherwise the timeout follows how long the link had been quiet: idle seconds
                // minus 25, at least 20. Example: 60 seconds idle gives 35; 30 seconds idle gives
                // max(20, 5) = 20.
                int idle = (int)((System.currentTimeMillis() - getLastActivity()) / 1000);
                int newTimeout =  Math.max(20, idle - 5 - 20);                            
                System.out.println("connection loose.... (" + idle + ")");
                setIdleTimeout(newTimeout);
              }
              retryEnabled = false;
            } else {
              Event e = new Event(1002);
              e.data = lastError;
              dispatch(e);
              System.out.println("Connection failed...");
              connecting = false;
            }
          } finally {
            // Runs for every ending of a connection, so a reconnect starts unauthenticated and no
            // timer from the old socket keeps running.
            connected = false;
            authenticated = false;
            stopKeepAlive();
            try {
              input.close();
            } catch(Exception ioe) {
            }
            try {
              // Closing under the output lock waits for a write already in progress in sendData.
              synchronized (output) {
                output.close(); 
              }
            } catch(Exception ioe) {
            }
          }
        } catch (Exception oe) {
          oe.printStackTrace();
          lastError = "3: " + oe.getMessage();
          Event e = new Event(1002);
          e.data = lastError;
          dispatch(e);
          System.out.println("Connection failed...");
          connecting = false;
        } finally {
          // socket is still null when Connector.open failed; the resulting exception is swallowed
          // here.
          try {
            socket.close();         
          } catch (Exception ce) {
          }
          // With the streams cleared, any later write fails inside sendData's try and returns
          // false.
          input = null;
          output = null;
        }

      }
      // Delay ...
      try {  
        Thread.sleep(200);
      } catch (Exception te) { }
    }
  }

  /**
   * Only raises the flag; the running thread notices it within about 200 ms and opens the socket.
   */
  public static void connect() {
    connecting = true;
  }
  
  public static void setInputOk(boolean value) {
    inputOk = value;
  }
  private static boolean isInputOk() {
    return inputOk;
  }
  
  /**
   * Maps one parsed packet to an Event by its type and child values, and sets connection flags for
   * types 112, 115 and 16 and for error code 70. Children are read by position as Strings or
   * nested Vectors, and numeric fields go through Integer.parseInt, so a malformed value throws
   * out to the guard in run. The event goes to listeners only when its type is non-negative after
   * the branch.
   */
  private void dispatchPacket(Packet packet) {
    Event event = new Event();
    if (packet.type == 112) {

      connected = true;
      System.out.println("Connected...");
      event.type = 0;

    } else if (packet.type == 115) {

      System.out.println("Closed...");
      // No event type is set here; the receive loop stops and run reports the end as type 1.
      closing = true;

    } else if (packet.type == 16) {

      authenticated = true;
      System.out.println("Authenticated...");
      event.type = 2;

    } else if (packet.type == 17) {
      
      System.out.println("> Roster...");
      if (packet.children.size() > 0) {

        // The roster arrives as one nested Vector whose items are jid, numeric kind and an
        // optional display name. Status starts at -1 until presence arrives.
        Vector items = (Vector)packet.children.elementAt(0);
        ContactEntry[] contacts = new ContactEntry[items.size()];
        for (int i = 0; i < items.size(); i++) {
          Vector item = (Vector)items.elementAt(i);
          contacts[i] = new ContactEntry((String)item.elementAt(0));
          contacts[i].kind = Integer.parseInt((String)item.elementAt(1));
          if (item.size() > 2) {
            contacts[i].displayName = (String)item.elementAt(2);
          }
          contacts[i].status = -1;
        }
        event.type = 3;
        event.data = contacts;

      }
      
    } else if (packet.type == 18) {
      
      System.out.println("Roster Updated...");
      event.type = 19;
      
    } else if (packet.type == 20) {
      
      System.out.println("> changed Roster Item...");
      if (packet.children.size() >= 2) {

        ContactEntry contact = new ContactEntry((String)packet.children.elementAt(0));
        contact.kind = Integer.parseInt((String)packet.children.elementAt(1));
        if (packet.children.size() >= 3) {
          contact.displayName = (String)packet.children.elementAt(2);
        }
        event.type = 4;
        event.data = contact;

      }
      
    } else if (packet.type == 21) {        
      
      System.out.println("> Nick...");
      if (packet.children.size() >= 2) {

        ContactEntry contact = new ContactEntry((String)packet.children.elementAt(0));
        contact.alias = (String)packet.children.elementAt(1);        
        event.type = 5;
        event.data = contact;
      }
      
    } else if (packet.type == 22) {     
      
      System.out.println("> User Info...");
      if (packet.children.size() >= 4) {
        ContactEntry contact = new ContactEntry((String)packet.children.elementAt(0));
        contact.alias = (String)packet.children.elementAt(1);
        packet.children.elementAt(2);
        packet.children.elementAt(3);
        event.type = 5;
        event.data = contact;
      }
      
    } else if (packet.type == 24) {
      
      System.out.println("> Roster Groups...");
      if (packet.children.size() > 0) {

        Vector items = (Vector)packet.children.elementAt(0);
        Group[] groups = new Group[items.size()];
        for (int i = 0; i < items.size(); i++) {
          Vector item = (Vector)items.elementAt(i);
          groups[i] = new Group((String)item.elementAt(0));
          if (item.size() > 1) {
            groups[i].displayName = (String)item.elementAt(1);
          }
          if (item.size() > 2) {
            groups[i].expanded = ((String)item.elementAt(2)).equals("1");
          }
          if (item.size() > 3) {
            groups[i].note = (String)item.elementAt(3);
          }
        }
        event.type = 9;
        event.data = groups;

      }
      
    } else if (packet.type == 26) {
      
      System.out.println("> Group Info...");
      // Needs three children: room jid, member count and sort index, the last two parsed as
      // integers.
      if (packet.children.size() > 2) {

        Group group = new Group((String)packet.children.elementAt(0));
        group.memberCount = Integer.parseInt((String)packet.children.elementAt(1));
        group.sortIndex = Integer.parseInt((String)packet.children.elementAt(2));
        event.type = 13;
        event.data = group;

      }
      
    } else if (packet.type == 27) {
      
      System.out.println("> User Create/Updated...");
      event.type = 14;
      
    } else if (packet.type == 28) {
      
      System.out.println("> Group Users...");
      if (packet.children.size() >= 2) {

        // The event data is a two-element Vector: the room jid, then a String array of its users
        // copied from the nested Vector.
        Vector data = new Vector(2);
        data.addElement((String)packet.children.elementAt(0));
        Vector items = (Vector)packet.children.elementAt(1);
        String[] users = new String[items.size()];
        items.copyInto(users);        
        data.addElement(users);        
        event.type = 15;
        event.data = data;

      }

    } else if (packet.type == 29) {
      
      System.out.println("> Gateway Registered...");
      event.type = 16;
      
    } else if (packet.type == 30) {
      
      System.out.println("> Gateway Info...");
      event.type = 17;
      // Passes the packet's own children Vector as the data.
      event.data = packet.children;
      
    } else if (packet.type == 48) {
      
      System.out.println("> Message...");
      // sender, text, timestamp
      if (packet.children.size() >= 2) {

        MessageData msg = new MessageData();
        msg.sender = (String)packet.children.elementAt(0);
        msg.text = (String)packet.children.elementAt(1);
        if (packet.children.size() >= 3) {
          msg.timestamp = Integer.parseInt((String)packet.children.elementAt(2));
        }
        event.type = 8;
        event.data = msg;
      }
      
    } else if (packet.type == 49) {
      
      System.out.println("> Group Message...");
      if (packet.children.size() >= 2) {
        // group, text, [from], [when]
        MessageData msg = new MessageData();
        msg.group = (String)packet.children.elementAt(0);
        msg.text = (String)packet.children.elementAt(1);
        // An empty sender string leaves msg.sender unset, the same as when the third child is
        // absent.
        if ((packet.children.size() >= 3) && (!"".equals((String)packet.children.elementAt(2)))) {
          msg.sender = (String)packet.children.elementAt(2);
        }
        if (packet.children.size() >= 4) {
          msg.timestamp = Integer.parseInt((String)packet.children.elementAt(3));
        }
        event.type = 12;
        event.data = msg;
      }
      
    } else if (packet.type == 50) {
      
      System.out.println("> Group Invitation...");
      if (packet.children.size() >= 2) {

        // data holds the inviting contact and the group. The optional fourth child picks the
        // event: mode 0 gives 10, 1 gives 21, 2 gives 22, and any other mode leaves the type as
        // created.
        Contact2[] data = new Contact2[2];
        data[0] = new ContactEntry((String)packet.children.elementAt(0));
        data[1] = new Group((String)packet.children.elementAt(1));
        if (packet.children.size() > 2) {
          data[1].displayName = (String)packet.children.elementAt(2);
        }
        int mode = 0;
        if (packet.children.size() > 3) {
          mode = Integer.parseInt((String)packet.children.elementAt(3));
        }
        switch (mode) {
          case 0:
            event.type = 10;
            break;
          case 1:
            event.type = 21;
            break;
          case 2:
            event.type = 22;
          break;
        }
        
        event.data = data;
      }
      
    } else if (packet.type == 80) {
      
      System.out.println("> Presence...");
      if (packet.children.size() >= 2) {

        ContactEntry entry = new ContactEntry((String)packet.children.elementAt(0));
        entry.status = Integer.parseInt((String)packet.children.elementAt(1));
        // Slot defaults to 0 when the optional third child is absent.
        entry.slot = 0;
        if (packet.children.size() >= 3) {
          entry.slot = Integer.parseInt((String)packet.children.elementAt(2));
        }
        event.type = 6;
        event.data = entry;
      }
      
    } else if (packet.type == 81) {
      
      System.out.println("> Presence Group...");
      if (packet.children.size() >= 2) {

        // Every child is copied, so all of them must be Strings or copyInto throws.
        String[] users = new String[packet.children.size()];
        packet.children.copyInto(users);
        event.type = 23;
        event.data = users;
      }
      
    } else if (packet.type == 82) {
      
      System.out.println("> Presence Subscribe...");      
      if (packet.children.size() >= 1) {

        ContactEntry chatUser = new ContactEntry((String)packet.children.elementAt(0));
        int mode = 0;
        if (packet.children.size() >= 2) {
          mode = Integer.parseInt((String)packet.children.elementAt(1));
        }
        // Mode 0 gives event 7 and mode 2 gives event 20; any other mode leaves the type and data
        // as created.
        if (mode == 0) {
          event.type = 7;
          event.data = chatUser;
        } else if (mode == 2) {
          event.type = 20;
          event.data = chatUser;
        }
      }
      
    } else if (packet.type == 83) {
      
      System.out.println("> Presence Gateway...");
      Contact2 chatUser = new Contact2((String)packet.children.elementAt(0));
      chatUser.status = Integer.parseInt((String)packet.children.elementAt(1));
      event.type = 18;
      event.data = chatUser;
      
    } else if (packet.type == 113) {
      
      System.out.println("> New Group created...");
      if (packet.children.size() >= 2) {

        event.type = 11;
        Group data = new Group((String)packet.children.elementAt(0));
        data.displayName = (String)packet.children.elementAt(1);
        event.data = data;
      }
      
    } else if (packet.type == 127) {
      
      System.out.println("> Error...");
      // The first child is an error code string; most codes carry a message in the second child
      // that becomes the event data.
      String code = (String)packet.children.elementAt(0);
      if (code.equals("10")) {
        event.type = 1000;
        event.data = (String)packet.children.elementAt(1);
      } else if (code.equals("1b")) {
        event.type = 1001;
        event.data = (String)packet.children.elementAt(1);
      } else if (code.equals("1d")) {
        event.type = 1003;
        event.data = (String)packet.children.elementAt(1);
      } else if (code.equals("30")) {        
        // For code 30 the third child is a jid: a transport jid yields type 1006 with the jid and
        // the fourth child, any other jid yields 1004 with the message.
        String jid = (String)packet.children.elementAt(2);
        if (Contact2.isTransportJid(jid)) {
          event.type = 1006;
          String[] data = new String[2];
          data[0] = jid;
          data[1] = (String)packet.children.elementAt(3);
          event.data = data;
        } else {          
          event.type = 1004;
          event.data = (String)packet.children.elementAt(1);
        }
      } else if (code.equals("31")) {
        event.type = 1005;
        event.data = (String)packet.children.elementAt(1);
      } else if (code.equals("70")) {
        event.type = 1007;
        event.data = (String)packet.children.elementAt(1);                
        // Error 70 ends the receive loop and clears connecting, so the thread does not reconnect
        // until connect() is called again.
        closing = true;
        connecting = false;
      }
    }
    if (event.type >= 0) {
      dispatch(event);
    }   
  }

  /**
   * Iterates from the end so that a listener removing itself during handleEvent does not shift the
   * listeners still to be called.
   */
  private static void dispatch(Event e) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      ((ContactEventListener)listeners.elementAt(i)).handleEvent(e);
    }
  }

  private boolean send(byte[] data) {
    return sendData(data, true);
  }
  
  /**
   * Writes under the output stream's lock so the reader thread, the keep-alive path and callers
   * don't interleave bytes. Any exception, including null streams after a connection ended, gives
   * false instead of propagating.
   */
  private boolean sendData(byte[] data, boolean requireConnected) {
    if (requireConnected && !ChatConnection.connected) {
      return false;
    }
    try {
      synchronized (output) {
        output.write(data);
        output.flush();        
        bytesSent += withOverhead(data.length);        
        return true;     
      }
    } catch (Exception ce) {
      return false;
    }
  }
  
  public static void addListener(ContactEventListener listener) {
    listeners.addElement(listener);
  }

  public static void removeListener(ContactEventListener listener) {
    listeners.removeElement(listener);
  }
  
  public static boolean isConnected() {
    return connected;
  }
  
  public static boolean isAuthenticated() {
    return authenticated;
  }
  
  public static int getBytesSent() {
    return bytesSent;
  }

  public static int getBytesReceived() {
    return bytesReceived;
  }
  
  
  /**
   * Adds 40 bytes for each started block of 1460 bytes. Example: 3000 bytes makes (3000 + 1459) /
   * 1460 = 3 blocks, so 3000 + 120 = 3120; 0 bytes gives 0 and 1 byte gives 41.
   */
  private static int withOverhead(int byteCount) {
    int segments = (byteCount + 1460 - 1) / 1460;
    return byteCount + (segments * 40);
  }
  
  /**
   * Carries the platform language and the client version; the server's 112 reply to it is what
   * marks the connection as connected.
   */
  private boolean sendHello() {
    Packet hello = new Packet();
    hello.type = 112;
    hello.children.addElement(PlatformInfo.getLanguage());
    hello.children.addElement(clientVersion);
    return sendData(hello.serialize(), false);    
  }


  /**
   * Sends a type 115 packet with no children; returns false when not connected.
   */
  public final boolean sendClose() {
    Packet close = new Packet();
    close.type = 115;
    return send(close.serialize());
  }
  
  /**
   * Clearing running first means that once the server closes, the thread exits instead of
   * reconnecting.
   */
  public final boolean disconnect() {
    running = false;
    return sendClose();
  }

  public final boolean login(String username, String password) {
    Packet login = new Packet();
    login.type = 16;
    login.children.addElement(username);
    login.children.addElement(password);
    return send(login.serialize());
  }

  public final boolean requestRoster() {
    Packet roster = new Packet();
    roster.type = 17;
    return send(roster.serialize());
  }
  
  public final boolean addContact(String jid, String nick) {
    Packet request = new Packet();
    request.type = 18;
    request.children.addElement(jid);
    request.children.addElement(nick);
    return send(request.serialize());
  }

  public final boolean removeContact(String jid) {
    Packet request = new Packet();
    request.type = 19;
    request.children.addElement(jid);
    return send(request.serialize());
  }

  public final boolean requestNick(String jid) {
    Packet request = new Packet();
    request.type = 21;
    request.children.addElement(jid);
    return send(request.serialize());
  }

  /**
   * The integers go out as decimal strings, in the order nick, birthday, gender.
   */
  public final boolean updateProfile(String nick, int birthday, int gender) {
    Packet request = new Packet();
    request.type = 23;
    request.children.addElement(nick);
    request.children.addElement(birthday + "");
    request.children.addElement(gender + "");
    return send(request.serialize());
  }

  public final boolean requestRosterGroups() {
    Packet request = new Packet();
    request.type = 24;
    return send(request.serialize());
  }

  /**
   * An empty array sends the packet with no children. Otherwise one nested Vector is sent whose
   * items are jid, display name, "1" or "0" for expanded, and note.
   */
  public final boolean saveRosterGroups(Group[] groups) {
    Packet request = new Packet();
    request.type = 25;
    if (groups.length > 0) {
      Vector items = new Vector();
      for (int i = 0; i < groups.length; i++) {
        Vector item = new Vector();
        item.addElement(groups[i].jid);
        item.addElement(groups[i].displayName);
        item.addElement(groups[i].expanded ? "1" : "0");
        item.addElement(groups[i].note);
        items.addElement(item);
      }
      request.children.addElement(items);
    }
    return send(request.serialize());
  }

  public final boolean requestGroupInfo(String roomJid) {
    Packet request = new Packet();
    request.type = 26;
    request.children.addElement(roomJid);
    return send(request.serialize());
  }

  public final boolean requestGroupUsers(String roomJid) {
    Packet request = new Packet();
    request.type = 28;
    request.children.addElement(roomJid);
    return send(request.serialize());
  }

  public final boolean createUser(String jid, String nick) {
    Packet request = new Packet();
    request.type = 27;
    request.children.addElement(jid);
    request.children.addElement(nick);
    return send(request.serialize());
  }

  /**
   * Without a user name only the jid is sent, and the password is left out with it.
   */
  public final boolean registerGateway(String jid, String userName, String password) {
    Packet request = new Packet();
    request.type = 29;
    request.children.addElement(jid);
    if (userName != null) {
      request.children.addElement(userName);
      request.children.addElement(password);
    }
    return send(request.serialize());
  }

  public final boolean requestGatewayInfo(String jid) {
    Packet request = new Packet();
    request.type = 30;
    request.children.addElement(jid);
    return send(request.serialize());
  }

  public final boolean sendMessage(String jid, String text) {
    Packet message = new Packet();
    message.type = 48;
    message.children.addElement(jid);
    message.children.addElement(text);
    return send(message.serialize());
  }

  public final boolean sendGroupMessage(String jid, String text) {
    Packet message = new Packet();
    message.type = 49;
    message.children.addElement(jid);
    message.children.addElement(text);
    return send(message.serialize());
  }

  /**
   * Uses the same type 50 as sendGroupInvitation, but the first child is a nested Vector of user
   * jids instead of a single jid.
   */
  public final boolean inviteUsersToGroup(String[] users, String jid, String groupName) {
    Packet invitation = new Packet();
    invitation.type = 50;
    Vector usersVector = new Vector();
    for (int i = 0; i < users.length; i++) {
      usersVector.addElement(users[i]);
    }
    invitation.children.addElement(usersVector);
    invitation.children.addElement(jid);
    invitation.children.addElement(groupName);
    return send(invitation.serialize());
  }

  public final boolean sendGroupInvitation(String jid, String roomJid, String groupName, int mode) {
    Packet invitation = new Packet();
    invitation.type = 50;
    invitation.children.addElement(jid);
    invitation.children.addElement(roomJid);
    invitation.children.addElement(groupName);
    // Mode is appended only when positive, so mode 0 and negative modes send three children.
    if (mode > 0) {
      invitation.children.addElement(mode + "");
    }
    return send(invitation.serialize());
  }

  /**
   * Type is sent when either value is nonzero, and slot only when nonzero. Example: (0, 0) sends
   * no children, (3, 0) sends "3", and (0, 2) sends "0" then "2".
   */
  public final boolean setPresence(int type, int slot) {
    Packet presence = new Packet();
    presence.type = 80;
    if ((type != 0) || (slot != 0)) {
      presence.children.addElement("" + type);
    }
    if (slot != 0) {
      presence.children.addElement("" + slot);
    }
    return send(presence.serialize());
  }

  public final boolean subscribePresenceGroup(String jid, int type, int since) {
    Packet presence = new Packet();
    presence.type = 81;
    presence.children.addElement(jid);
    // Works as in setPresence, except that since is sent only when it is positive.
    if ((type != 0) || (since > 0)) {
      presence.children.addElement("" + type);
    }
    if (since > 0) {
      presence.children.addElement("" + since);
    }
    return send(presence.serialize());
  } 

  /**
   * Mode is appended only when positive, so mode 0 sends just the jid.
   */
  public final boolean subscribePresence(String jid, int mode) {
    Packet presence = new Packet();
    presence.type = 82;
    presence.children.addElement(jid);
    if (mode > 0) {
      presence.children.addElement("" + mode);
    }
    return send(presence.serialize());
  }

  /**
   * Type is appended only when nonzero.
   */
  public final boolean sendGatewayPresence(String jid, int type) {
    Packet presence = new Packet();
    presence.type = 83;
    presence.children.addElement(jid);
    if (type != 0) {
      presence.children.addElement("" + type);
    }
    return send(presence.serialize());
  }

  public final boolean createGroup(String roomJid) {
    Packet request = new Packet();
    request.type = 113;
    request.children.addElement(roomJid);
    return send(request.serialize());
  }

  /**
   * The request id is sent as a decimal string.
   */
  public final boolean sendRequest(int requestId) {
    Packet request = new Packet();
    request.type = 114;
    request.children.addElement(Integer.toString(requestId));
    return send(request.serialize());
  }
  
  /**
   * First, if a ping deadline passed with no frame received and inputOk is false, it closes the
   * input so the blocked read in run ends and that connection is torn down. Then, when idle
   * seconds plus 10 exceed idleTimeout, it sends one zero byte, which this framing reads as an
   * empty frame, and allows 20 seconds for a frame to come back. Example: with idleTimeout 30,
   * idle 21 gives 31 > 30 and a ping, while idle 20 does not.
   */
  public final void keepAlive() {
    // sends a ping once the connection has been idle for close to idleTimeout seconds
    long now = System.currentTimeMillis();
    synchronized (lock) {
      // lets check how many seconds the connection is idle ...
      int idle = (int)((now - lastActivity) / 1000);        
      
      // When inputOk is true an overdue deadline is only cleared, and the ping below may set a new
      // one.
      if ((pingDeadline != 0) && (now > pingDeadline)) {
        // nothing was received before the deadline
        if (!isInputOk()) {
          System.out.println("Close Connection - Input Stream not working...");
          try {            
            input.close();
            return;            
          } catch (Exception ioe) {                   
          }
        }
        pingDeadline = 0;
      }
      
      
      if (idle + 10 > idleTimeout) {
        System.out.println("Send Keep Alive...");
        if (send(new byte[]{0x00})) {
          // the deadline to ping back ...
          pingDeadline = now + 20000;
        }
        else {   
          // A failed ping closes the input, which ends the receive loop in run.
          try {
            input.close();
          } catch (Exception ioe) {
          }
        }  
      }
    }
  }

  /**
   * Called by the reader after each complete frame, so a ping sent by keepAlive is cancelled by
   * any incoming data.
   */
  private void markActivity() {
    synchronized (lock) {
      lastActivity = System.currentTimeMillis();
      pingDeadline = 0;
    }       
  }

  private static long getLastActivity() {
    synchronized (lock) {
      return lastActivity;      
    }
  }
  
  private void setIdleTimeout(int value) {
    synchronized (lock) {
      idleTimeout = value;      
    }
  }
           
  /**
   * Stopping first keeps two timers from running at once. The first tick comes 10 seconds after
   * the hello, then every 10 seconds.
   */
  private  void startKeepAlive() {
    stopKeepAlive();
    keepAliveTimer = new Timer();
    keepAliveTimer.scheduleAtFixedRate(new PollTask(this), 10000, 10000);
    // we need to set a deadline to send the ping
    pingDeadline = System.currentTimeMillis() + 45000;
  }

  /**
   * Static so the finally block in run can stop the timer whatever ended the connection; it does
   * nothing when no timer exists.
   */
  private  static void stopKeepAlive() {
    if (keepAliveTimer != null) {
      keepAliveTimer.cancel();
      keepAliveTimer = null;
    }
    
  }

  
}
