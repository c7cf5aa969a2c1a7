package unnamed;

/**
 * This class is responsible for entering the password of a table.
 */
public final class PasswordForm extends FormScreen {
    private final InputField field;
    private final Integer tableId;
    
    /**
     * Constructor, creates this screen.
     */
    public PasswordForm (int width, int height, String titleKey, InputField passwordField, Integer tableId) {
        // The superclass always gets the fixed size 352 by 374.
        super(352, 374, titleKey);
        field = passwordField;
        this.tableId = tableId;
        
    }
    
    /**
     * Handle a menu command.
     * 
     * @param command
     *            the menu command
     * @param source
     *            the containing class instance
     */
    public final void handleCommand(int command, CommandSet source, CommandSet target) {

        // The superclass sees every command first. Only 7 and 8 add behaviour here.
        super.handleCommand(command, source, target);

        switch (command) {
            case 7:
            	final String password = field.input.getText();
            	// The int table id is widened to a Long for the request.
            	GameServiceManager.sendTablePassword(new Long(tableId.intValue()), password);
                closeWith(1);
                break;
            case 8:
                closeWith(0);
                break;
        }
    }

    /**
     * Forward input keys to the field.
     * 
     * @param event
     */
    public final boolean handleKey(KeyEvent event) {
        // Input keys are consumed here and never reach the superclass.
        if (isInputKey(event)) {
            field.onInputKey();
            return true;
        }
        return super.handleKey(event);
    }
    
    @Override
    protected final void handleRepeat(int key) {
    }
}
