package unnamed;

/**
 * The "game service stopped" dialog. It closes itself; the open tables were saved for the
 * restart (TableManager event 33).
 */
public final class GameModuleStoppedHandler extends CommandSet {
}
