package unnamed;

/**
 * A form screen of the display's size with a title (e.g. the wait of a quick game).
 */
public class ScreenForm extends FormScreen {
    public ScreenForm(String titleKey) {
        super(Alerts.host().getWidth(), Alerts.host().getHeight(), titleKey);
    }
}
