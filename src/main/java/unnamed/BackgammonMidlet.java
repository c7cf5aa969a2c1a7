package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The start: sets up the screens, the tables, the menu handlers and the game service, shows
 * screen 0 and runs the frame loop that ticks the current screen and the table events.
 */
public final class BackgammonMidlet extends MIDlet implements Runnable {
    private static final int FRAME_MS = 40;

    private Thread frameThread;
    private long lastTick;

    protected void startApp() {
        if (frameThread != null) {
            return;
        }
        Alerts.init(this);
        Alerts.tableUi = new TableUi();
        // creates the in-game menu handler as well
        TableManager.init();
        GameServiceManager.register();
        Alerts.addScreen(new OverlayForm(), null);
        Alerts.addScreen(new StartScreen(), null);
        Alerts.showScreen(0, false);
        lastTick = System.currentTimeMillis();
        frameThread = new Thread(this);
        frameThread.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        frameThread = null;
    }

    public void run() {
        while (frameThread != null) {
            Alerts.display.callSerially(new Runnable() {
                public void run() {
                    tick();
                }
            });
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void tick() {
        long now = System.currentTimeMillis();
        int ms = (int) (now - lastTick);
        lastTick = now;
        synchronized (SyncLock.getLock()) {
            try {
                if (Alerts.current != null) {
                    Alerts.current.update(ms);
                }
                TableManager.processQueuedEvents();
            } catch (RuntimeException e) {
                GameBase.logError("frame: " + e);
            }
        }
    }
}
