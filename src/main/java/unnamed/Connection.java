package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The platform connection: one MIDP socket ("socket://host:port", opened through
 * javax.microedition.io.Connector) that carries the game service.
 *
 * Sign-in, once, right after the socket opens: the client writes the user name with
 * DataOutputStream.writeUTF, the server answers with writeBoolean (true = signed in).
 * After that every message, in both directions, is one frame:
 *   4 bytes  length L, big-endian
 *   L bytes  one game-service envelope (service 2): the protobuf message RequestDispatcher.send
 *            makes and RequestDispatcher.dispatch reads, whose field number is the request or
 *            reply id.
 */
public final class Connection implements Runnable {
    private final String url;
    private StreamConnection socket;
    private DataInputStream in;
    private DataOutputStream out;
    private boolean open;

    public Connection(String url) {
        this.url = url;
    }

    /**
     * Opens the socket, sends the sign-in and starts the thread that reads the answer and the
     * frames.
     */
    public final void open(String userName) throws IOException {
        socket = (StreamConnection) Connector.open(url);
        in = socket.openDataInputStream();
        out = socket.openDataOutputStream();
        out.writeUTF(userName);
        out.flush();
        open = true;
        new Thread(this).start();
    }

    public final boolean isOpen() {
        return open;
    }

    /**
     * Sends an envelope of the service the sender serves.
     */
    public final void send(Object sender, byte[] envelope) {
        if (!open) {
            GameBase.logError("Connection: not open, envelope dropped");
            return;
        }
        try {
            synchronized (out) {
                out.writeInt(envelope.length);
                out.write(envelope);
                out.flush();
            }
        } catch (IOException e) {
            GameBase.logError("Connection: send failed: " + e);
            close();
        }
    }

    public final void run() {
        try {
            boolean signedIn = in.readBoolean();
            synchronized (SyncLock.getLock()) {
                ServiceRegistry.onSignIn(signedIn);
            }
            while (open) {
                byte[] envelope = new byte[in.readInt()];
                in.readFully(envelope);
                synchronized (SyncLock.getLock()) {
                    RequestDispatcher dispatcher = ServiceRegistry.getDispatcher(2);
                    try {
                        if (dispatcher != null) {
                            dispatcher.dispatch(envelope);
                        }
                    } catch (Exception e) {
                        GameBase.logError("Connection: envelope failed: " + e);
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            GameBase.logDebug("Connection: closed: " + e);
        }
        close();
    }

    /**
     * Closes the socket once; the services are told they are reset.
     */
    public final void close() {
        synchronized (this) {
            if (!open) {
                return;
            }
            open = false;
        }
        try {
            in.close();
            out.close();
            socket.close();
        } catch (IOException e) {
            // Closing anyway.
        }
        synchronized (SyncLock.getLock()) {
            ServiceRegistry.onClosed(this);
        }
    }
}
