/*
 * Forwards info and error messages to GameBase's debug and error logs through one lazily created
 * shared instance.
 */
package unnamed;

/**
 * The application's log sink, handed to the game engines.
 */
public final class AppContext implements LogSink
{
    private static AppContext instance;

    public static AppContext getInstance()
    {
        // Created on the first call and reused after; the check takes no lock.
        if (instance == null)
        {
            instance = new AppContext();
        }
        return instance;
    }

    public final void onInfo(String msg)
    {
        GameBase.logDebug(msg);
    }

    public final void onError(String msg)
    {
        GameBase.logError(msg);
    }
}
