package app.ui;

import host.core.ui.screen.HostScreen;

import java.util.Vector;

/**
 * Vertical list of items laid out top to bottom; focusIndex is -1 when no item has focus,
 * otherwise an index below itemCount.
 */
public class ItemGroup extends Page {

    Item[] items = new Item[4];
    int itemCount;
    int focusIndex = -1;

    protected ItemGroup() {
        super(new HostScreen());
    }

    /**
     * Adds item below the others and returns its index.
     */
    public int append(Item item) {
        if (itemCount == items.length) {
            Item[] more = new Item[itemCount * 2];
            System.arraycopy(items, 0, more, 0, itemCount);
            items = more;
        }
        items[itemCount] = item;
        return itemCount++;
    }

    @Override
    public int getContentWidth() {
        return super.getContentWidth();
    }

    @Override
    public int getContentHeight() {
        return super.getContentHeight();
    }

    /**
     * Despite the name, sums item heights: returns the first item whose bottom edge reaches v, or
     * the last item if v lies past the end. With heights 10, 20, 30 and v=25 it returns 1.
     */
    private int indexAtWidth(int v) {
        int acW = 0;
        for (int i = 0; i < itemCount; i++) {
            acW += items[i].getHeight();
            if (acW >= v)
                return i;
        }

        return itemCount - 1;
    }

    /**
     * Like indexAtWidth but needs the bottom edge to pass v strictly, so an item ending exactly at
     * v is skipped. With heights 10, 20 and v=10 it returns 1, where indexAtWidth returns 0.
     */
    private int indexPastWidth(int v) {
        int acW = 0;
        for (int i = 0; i < itemCount; i++) {
            acW += items[i].getHeight();
            if (acW > v)
                return i;
        }

        return itemCount - 1;
    }

    /**
     * Top edge of item i as the sum of the heights before it; i=0 gives 0.
     */
    private int widthBefore(int i) {
        int acW = 0;
        for (int j = 0; j < i; j++)
            acW += items[j].getHeight();
        return acW;
    }

    // Moves the focus or scrolls for game actions 1 (up) and 6 (down); returns the scroll amount
    @Override
    int traverse(int gameAction, int offset, int canvasWidth) {
        // An item's traverse returning Integer.MAX_VALUE means it did not handle the key, so the
        // group moves focus or scrolls itself.
        int scroll = 0;
        if (itemCount != 0) {
            if (gameAction == 1) {
                // Offsets passed to items are made relative to the item's own top edge by
                // subtracting widthBefore.
                int firstVisible = indexAtWidth(offset);
                int firstVisiblex;
                int scrollDelta;
                int current;
                if (focusIndex == -1) {
                    firstVisiblex = widthBefore(firstVisible);
                    scrollDelta = items[firstVisible].traverse(gameAction, offset - firstVisiblex, canvasWidth - firstVisiblex, false);
                    current = firstVisible;
                } else {
                    current = focusIndex;
                    firstVisiblex = widthBefore(current);
                    scrollDelta = items[current].traverse(gameAction, offset - firstVisiblex, canvasWidth - firstVisiblex, true);
                }

                // The item consumed the key; an unfocused group takes focus on it only if it is
                // focusable.
                if (scrollDelta != Integer.MAX_VALUE) {
                    if (focusIndex == -1 && items[current].isFocusable()) {
                        items[current].setFocused(true);
                        focusIndex = current;
                    }
                    return scrollDelta;
                }

                if (current > 0) {
                    // Searches upward only as far as the first visible item, so focus never jumps
                    // to an item above the viewport.
                    for (int i = current - 1; i >= firstVisible; i--) {
                        if (items[i].isFocusable()) {
                            if (focusIndex != -1) {
                                items[focusIndex].setFocused(false);
                            }
                            items[i].setFocused(true);
                            focusIndex = i;
                            firstVisiblex = widthBefore(i);
                            scrollDelta = items[i].traverse(gameAction, offset - firstVisiblex, canvasWidth - firstVisiblex, false);
                            if (scrollDelta != Integer.MAX_VALUE) {
                                scroll = scrollDelta;
                            }
                            return scroll;
                        }

                    }


                    // No focusable item is visible above, so the first visible item is asked to
                    // scroll instead.
                    firstVisiblex = widthBefore(firstVisible);
                    scrollDelta = items[firstVisible].traverse(gameAction, offset - firstVisiblex, canvasWidth - firstVisiblex, false);
                    if (scrollDelta != Integer.MAX_VALUE) {
                        int newLastVisible = indexAtWidth(canvasWidth + scrollDelta);
                        // After scrolling up, a focused item that has dropped below the new last
                        // visible item loses focus.
                        if (focusIndex != -1 && focusIndex > newLastVisible) {
                            items[focusIndex].setFocused(false);

                            focusIndex = -1;
                        }
                        return scrollDelta;
                    }


                }
            }

            if (gameAction == 6) {
                // The strict comparison makes the last visible item the one extending past the
                // bottom edge, not one ending exactly on it.
                int lastVisible = indexPastWidth(canvasWidth);
                int firstVisiblex;
                int scrollDelta;
                int current;
                if (focusIndex == -1) {
                    firstVisiblex = widthBefore(lastVisible);
                    scrollDelta = items[lastVisible].traverse(gameAction, offset - firstVisiblex, canvasWidth - firstVisiblex, false);
                    current = lastVisible;
                } else {
                    current = focusIndex;
                    firstVisiblex = widthBefore(current);
                    scrollDelta = items[current].traverse(gameAction, offset - firstVisiblex, canvasWidth - firstVisiblex, true);
                }

                if (scrollDelta != Integer.MAX_VALUE) {
                    if (focusIndex == -1 && items[current].isFocusable()) {
                        items[current].setFocused(true);
                        focusIndex = current;
                    }
                    scroll = scrollDelta;
                } else if (current < itemCount - 1) {

                    // Searches downward only as far as the last visible item.
                    for (int i = current + 1; i <= lastVisible; i++) {
                        if (items[i].isFocusable()) {
                            if (focusIndex != -1) {
                                items[focusIndex].setFocused(false);
                            }
                            items[i].setFocused(true);
                            focusIndex = i;
                            firstVisiblex = widthBefore(i);
                            scrollDelta = items[i].traverse(gameAction, offset - firstVisiblex, canvasWidth - firstVisiblex, false);
                            if (scrollDelta != Integer.MAX_VALUE) {
                                scroll = scrollDelta;
                            }
                            return scroll;
                        }

                    }


                    firstVisiblex = widthBefore(lastVisible);
                    scrollDelta = items[lastVisible].traverse(gameAction, offset - firstVisiblex, canvasWidth - firstVisiblex, false);
                    if (scrollDelta != Integer.MAX_VALUE) {
                        int newFirstVisible = indexAtWidth(offset + scrollDelta);
                        // After scrolling down, a focused item now above the first visible one
                        // loses focus.
                        if (focusIndex != -1 && focusIndex < newFirstVisible) {
                            items[focusIndex].setFocused(false);

                            focusIndex = -1;
                        }
                        scroll = scrollDelta;
                    }
                    return scroll;


                }
            }
        }
        return scroll;
    }

    void focusSelected() {
        if (focusIndex >= 0 && focusIndex < items.length) {
            notifyFocusChanged(items[focusIndex]);
        }
    }

    @Override
    void processKey(int keyCode) {
        if (focusIndex != -1) {
            // Game action 8 activates the focused item; other keys go to it. The page still
            // receives every key afterwards.
            if (KeyMap.getGameAction(keyCode) == 8) {
                items[focusIndex].activate();
                focusSelected();
            } else {
                items[focusIndex].keyPressed(keyCode);
            }
        }
        super.processKey(keyCode);
    }

    void notifyFocusChanged(Item item) {
        // Assumes owner is a HostScreen; any other owner makes the cast throw.
        ItemListener listener = ((HostScreen) owner).getItemListener();
        if (listener != null)
            listener.itemSelected(item);
    }

    @Override
    int paintItems(Graphics g) {
        int itemY = 0;
        for (int i = 0; i < itemCount; i++) {
            int h;
            h = items[i].paint(g);
            // Each item paints at the origin, so the graphics are shifted down by its height; the
            // total shift is undone afterwards so the caller's origin is restored.
            g.translate(0, h);
            itemY += h;
        }
        g.translate(0, -itemY);
        return itemY;
    }

    @Override
    public void hideNotify() {
        super.hideNotify();

        if (focusIndex > -1)
            items[focusIndex].setFocused(false);

    }

    @Override
    void adjustScroll() {
        if (focusIndex >= 0) {
            int focusW = widthBefore(focusIndex);
            int focusH = items[focusIndex].getHeight();

            // Keeps the focused item in view: scrolls up to its top edge, or down so its bottom
            // edge meets the viewport's.
            if (scrollY > focusW) {
                scrollY = focusW;
            } else if (scrollY + viewportHeight < focusW + focusH) {
                scrollY = focusW + focusH - viewportHeight;
            }
        }
    }


    @Override
    Vector getCommands() {
        Vector itemCommands = super.getCommands();

        if (focusIndex >= 0) {
            Item item = items[focusIndex];
            Vector commands = item.commands;
            // Page commands are copied into a new Vector, so the page's own list is not changed
            // when item commands are added.
            if (!commands.isEmpty()) {
                Vector itemCommands2 = new Vector();
                int cSize = itemCommands.size();
                for (int cIndex = 0; cIndex < cSize; ++cIndex) {
                    itemCommands2.add(itemCommands.elementAt(cIndex));
                }
                cSize = commands.size();
                for (int cIndex = 0; cIndex < cSize; ++cIndex) {
                    GameFlow command = (GameFlow) commands.elementAt(cIndex);
                    itemCommands2.add(command.createCommand(item));
                }
                itemCommands = itemCommands2;
            }
        }
        return itemCommands;
    }


}
