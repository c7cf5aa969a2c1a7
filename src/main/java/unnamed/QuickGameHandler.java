package unnamed;

/**
 * The "no free table" dialog of the quick game. The dialog closes itself; its register button
 * (3) is offered to guests only, and the sign-in stand-in has none.
 */
public final class QuickGameHandler extends CommandSet {
}
