package unnamed;

/**
 * The presence group of the users online (GameServiceManager files an untyped group as "user").
 */
public final class OnlineListModel {
    public static final String MODEL = "user";
}
