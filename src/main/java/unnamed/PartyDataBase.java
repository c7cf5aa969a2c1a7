package unnamed;

/**
 * Statistics of the local games: one counter for each key, kept in RMS.
 */
public class PartyDataBase
{
    public void increase(String key)
    {
        int count = Storage.readInt(Constants.GAME_SERVICE_NAME, "1.0.0", key, 0);
        Storage.writeInt(Constants.GAME_SERVICE_NAME, "1.0.0", key, count + 1);
    }
}
