package unnamed;

/**
 * This class responsible for entering the user name for the score table.
 */
public final class NameEntryForm extends FormScreen {
    private final SettingsForm form;
    private final Integer score;
    
    /**
     * Constructor, creates this screen.
     */
    public NameEntryForm (int x, int y, String user_name, SettingsForm form_, Integer score_) {
        // The superclass always gets the fixed size 352 by 374.
        super(352, 374, user_name);
        form = form_;
        score = score_;
        
    }
    
    /**
     * Handle a menu command.
     * 
     * @param command
     *            the menu command
     * @param commandSet
     *            the containing class instance
     */
    public final void handleCommand(int command, CommandSet commandSet, CommandSet cSet) {

        // The superclass sees every command first. Only 7 and 8 add behaviour here.
        super.handleCommand(command, commandSet, cSet);

        switch (command) {
            case 7:
            	final String name = ((SettingsForm)form).input.getText();
            	// The int score is widened to a Long for the request.
            	GameServiceManager.sendRequest51(new Long(score.intValue()), name);
                sendRequest(1);
                break;
            case 8:
                sendRequest(0);
                break;
        }
    }

    /**
     * Forward input keys to the form.
     * 
     * @param event
     */
    public final boolean handleKey(KeyEvent event) {
        // Input keys are consumed here and never reach the superclass.
        if (isInputKey(event)) {
            form.onInputKey();
            return true;
        }
        return super.handleKey(event);
    }
    
    @Override
    protected final void handleRepeat(int momento) {
    }
}
