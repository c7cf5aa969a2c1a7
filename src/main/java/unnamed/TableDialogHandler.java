package unnamed;

/**
 * Listener of the progress note while a chosen table is being entered: a cancel marks the table,
 * and its enter reply is then answered with a leave (TableManager.onEnterTableResponse).
 */
public final class TableDialogHandler extends CommandSet {
    private final Integer tableId;

    public TableDialogHandler(Integer tableId) {
        this.tableId = tableId;
    }

    public void onAction(int type, CommandSet source) {
        TableManager.enteringTableIds.addElement(tableId);
        Alerts.hideProgress();
    }
}
