/*
 * Each getter finds a Record by its name and returns one typed field of its ParamMessage. A null
 * list, a name not in the list, or a matching record with no value all give null. Getters with a
 * fallback turn that null into "" or false.
 */
package unnamed;

/**
 * Reads named values out of the parameter and setting lists (Record[]) of tables and sessions.
 */
public final class SettingsReader {

    public static Boolean readBoolean(Record[] list, String name) {
        ParamMessage value = find(list, name);
        return value != null ? value.boolValue : null;
    }

    public static Integer readInteger(Record[] list, String name) {
        ParamMessage value = find(list, name);
        return value != null ? value.intValue : null;
    }

    public static String getSetting(Record[] list, String name) {
        ParamMessage value = find(list, name);
        return value != null ? value.stringValue : null;
    }

    /**
     * The stake type of a table: "jagmoney", "chips" or "rating".
     */
    public static String getStakeType(Record[] settings) {
        String type = getSetting(settings, "staketype");
        // An absent stake type gives "", so this never returns null.
        return type != null ? type : "";
    }

    public static boolean isTeamAllowed(Record[] settings) {
        // Both an absent setting and an explicit false read as false.
        return Boolean.TRUE.equals(readBoolean(settings, "teamallowed"));
    }

    public static boolean isTeamTable(Record[] settings) {
        return Boolean.TRUE.equals(readBoolean(settings, "team"));
    }

    public static Integer getMatchLength(Record[] settings) {
        return readInteger(settings, "matchlength");
    }

    public static Integer getRating(Record[] settings) {
        return readInteger(settings, "rating");
    }

    public static Integer getLimit(Record[] settings) {
        return readInteger(settings, "limit");
    }

    public static Long getPartyTime(Record[] params) {
        // Both clock parameters are read as longs, not through readInteger.
        ParamMessage value = find(params, "partytime");
        return value != null ? value.longValue : null;
    }

    public static Long getMoveTime(Record[] params) {
        ParamMessage value = find(params, "movetime");
        return value != null ? value.longValue : null;
    }

    private static ParamMessage find(Record[] list, String name) {
        // A null list is searched as an empty one.
        for (int i = 0; list != null && i < list.length; i++) {
            // Calling equals on the argument lets a record with a null name simply not match.
            if (name.equals(list[i].name)) {
                // The first match wins. For the list [gtype=1, gtype=2], the result for "gtype" is
                // 1.
                return list[i].value;
            }
        }
        return null;
    }
}
