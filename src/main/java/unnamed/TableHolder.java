package unnamed;

/**
 * A table named by its server id, as a profile refers to it.
 */
public final class TableHolder {
    public Long tableId;
}
