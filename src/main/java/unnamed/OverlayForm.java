package unnamed;

import java.util.Vector;

/**
 * The game properties form (screen 800): the parameters of the current table.
 */
public final class OverlayForm extends FormScreen
{
    public OverlayForm()
    {
        super(352, 374, "_gameprops");
        setId(800);
    }

    /**
     * Fills the form with the parameters of the current table
     */
    public final void reset()
    {
        content = new ItemGroup();
        Vector fields = ((BackgammonGame)TableManager.getCurrentTable()).buildParameters();
        for (int i = 0; i < fields.size(); i++)
        {
            Record field = (Record)fields.elementAt(i);
            content.add(new TextItem(field.title + ": " + field.text));
        }
        layoutItems();
    }

    public final void refresh()
    {
        updateLayout();
    }

    public final void hide()
    {
        close();
    }

    public final void dispose()
    {
        content = new ItemGroup();
    }
}
