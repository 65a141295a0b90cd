package app.ui;

/**
 * Told when the user selects an item with the fire key.
 */
public interface ItemListener {
    /**
     * Receives the item the fire key selected.
     */
    void itemSelected(Item item);
}
