package app.ui;

/**
 * A command the user can give (MIDP Command). A command offered for an item knows the item.
 */
public class GameFlow {
    final String label;
    /** the item the command was offered for, or null */
    Item item;

    public GameFlow(String label) {
        this.label = label;
    }

    /** This command as offered for item. */
    GameFlow createCommand(Item item) {
        GameFlow command = new GameFlow(label);
        // The copy carries the item and this command is left unchanged, so one command can be
        // offered for several items.
        command.item = item;
        return command;
    }
}
