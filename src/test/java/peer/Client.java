package peer;

/**
 * One client of the online tests, run in a class loader of its own (the client's classes are
 * static-heavy), and driven the way the start and its user drive it.
 */
public interface Client {

    /** Sets up the program's parts and screen 0 once, then signs in on the server at the port (no name: not yet). */
    void start(int port, String name) throws Exception;

    /** Signs in as the user does: screen 0's online tables, the name in the sign-in box, OK. */
    void signIn(String name);

    /** One frame: the current screen's tick and one queued table event, under the shared lock. */
    void tick();

    /** A key press on the current screen: a key code, or minus a game action. */
    void key(int code);

    /** A soft key command of the current screen (7 OK, 8 Back, 1 the board's menu). */
    void command(int code);

    /** Presses the shown button (action bar or dialog) with this id; minus the id: a stale press of a button no longer shown. */
    void press(int id);

    /** Opens the board's menu and chooses the item with this name. */
    void menu(String item);

    /** Types the text in the current form's text field. */
    void type(String text);

    /** The user plays the best move of his turn, point by point. */
    void play();

    /** A read-out for the assertions (see OnlineClient.get). */
    Object get(String what);

    /** Closes the connection. */
    void stop();
}
