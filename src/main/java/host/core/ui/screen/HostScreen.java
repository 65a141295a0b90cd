package host.core.ui.screen;

import app.ui.ItemListener;

/**
 * The host's side of a page on the screen: holds the listener told of the items the user selects.
 */
public class HostScreen {
    private ItemListener itemListener;

    public ItemListener getItemListener() {
        return itemListener;
    }

    /**
     * Replaces any earlier listener; null leaves none.
     */
    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }
}
