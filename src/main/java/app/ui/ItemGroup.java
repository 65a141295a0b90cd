/*
 * Vertical list page that stacks items from top to bottom, tracks one focused item by index, and
 * turns up and down game actions into focus moves or scroll amounts. Item positions are not
 * stored; indexAt, indexPast and topOf add up item heights again on each call. traverse first asks
 * the focused or edge item to handle the move itself. If that item can't, traverse moves focus to
 * the next focusable item in view, and it drops focus when scrolling pushes the focused item out
 * of view. processKey, adjustScroll and getCommands all index items by focusIndex, so it must be
 * -1 or a valid item index.
 */
package app.ui;

import host.core.ui.screen.HostScreen;

import java.util.Vector;

public class ItemGroup extends Page {

    /**
     * Starts with room for 4 items, and only the first itemCount entries are in use.
     */
    Item[] items = new Item[4];
    int itemCount;
    /**
     * -1 means no item is focused.
     */
    int focusIndex = -1;

    protected ItemGroup() {
        super(new HostScreen());
    }

    /**
     * Adds item below the others and returns its index.
     */
    public int append(Item item) {
        // The array doubles when it is full, so the fifth append copies 4 items into an array of
        // 8.
        if (itemCount == items.length) {
            Item[] more = new Item[itemCount * 2];
            System.arraycopy(items, 0, more, 0, itemCount);
            items = more;
        }
        items[itemCount] = item;
        // Returns the index before incrementing it, so the first item gets 0.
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
     * Sums item heights: returns the first item whose bottom edge reaches y, or the last item if y
     * lies past the end. With heights 10, 20, 30 and y=25 it returns 1.
     */
    private int indexAt(int y) {
        int bottom = 0;
        for (int i = 0; i < itemCount; i++) {
            bottom += items[i].getHeight();
            if (bottom >= y)
                return i;
        }

        // With no items this returns -1.
        return itemCount - 1;
    }

    /**
     * Like indexAt but needs the bottom edge to pass y strictly, so an item ending exactly at
     * y is skipped. With heights 10, 20 and y=10 it returns 1, where indexAt returns 0.
     */
    private int indexPast(int y) {
        int bottom = 0;
        for (int i = 0; i < itemCount; i++) {
            bottom += items[i].getHeight();
            if (bottom > y)
                return i;
        }

        return itemCount - 1;
    }

    /**
     * Sums the heights above item i, so with heights 10, 20 and 30, topOf(2) is 30.
     */
    private int topOf(int i) {
        int top = 0;
        for (int j = 0; j < i; j++)
            top += items[j].getHeight();
        return top;
    }

    // Moves the focus or scrolls for game actions 1 (up) and 6 (down); returns the scroll amount
    @Override
    int traverse(int gameAction, int top, int bottom) {
        int scroll = 0;
        if (itemCount != 0) {
            // Moving up starts from the first item whose bottom reaches the viewport top when
            // nothing is focused, and from the focused item otherwise.
            if (gameAction == 1) {
                // Offsets passed to items are made relative to the item's own top edge by
                // subtracting topOf.
                int firstVisible = indexAt(top);
                int itemTop;
                int scrollDelta;
                int current;
                if (focusIndex == -1) {
                    itemTop = topOf(firstVisible);
                    // The last argument tells the item whether it already holds focus.
                    scrollDelta = items[firstVisible].traverse(gameAction, top - itemTop, bottom - itemTop, false);
                    current = firstVisible;
                } else {
                    current = focusIndex;
                    itemTop = topOf(current);
                    scrollDelta = items[current].traverse(gameAction, top - itemTop, bottom - itemTop, true);
                }

                // Integer.MAX_VALUE from an item means it can't move or scroll any further. Any
                // other value is a scroll amount and is returned as it is.
                if (scrollDelta != Integer.MAX_VALUE) {
                    // If nothing had focus, the item that handled the action takes focus, provided
                    // it is focusable.
                    if (focusIndex == -1 && items[current].isFocusable()) {
                        items[current].setFocused(true);
                        focusIndex = current;
                    }
                    return scrollDelta;
                }

                if (current > 0) {
                    // Searches upward from the item above current to the first visible item, and
                    // gives focus to the nearest focusable one.
                    for (int i = current - 1; i >= firstVisible; i--) {
                        if (items[i].isFocusable()) {
                            if (focusIndex != -1) {
                                items[focusIndex].setFocused(false);
                            }
                            items[i].setFocused(true);
                            focusIndex = i;
                            itemTop = topOf(i);
                            scrollDelta = items[i].traverse(gameAction, top - itemTop, bottom - itemTop, false);
                            if (scrollDelta != Integer.MAX_VALUE) {
                                scroll = scrollDelta;
                            }
                            return scroll;
                        }

                    }


                    // No focusable item is above in view, so the top visible item scrolls instead.
                    // Focus is then dropped if the focused item lies below the last item visible
                    // after the viewport bottom moves by scrollDelta.
                    itemTop = topOf(firstVisible);
                    scrollDelta = items[firstVisible].traverse(gameAction, top - itemTop, bottom - itemTop, false);
                    if (scrollDelta != Integer.MAX_VALUE) {
                        int newLastVisible = indexAt(bottom + scrollDelta);
                        if (focusIndex != -1 && focusIndex > newLastVisible) {
                            items[focusIndex].setFocused(false);

                            focusIndex = -1;
                        }
                        return scrollDelta;
                    }


                }
            }

            if (gameAction == 6) {
                // Moving down uses indexPast, so an item that ends exactly at the viewport bottom
                // is passed over in favour of the item below it.
                int lastVisible = indexPast(bottom);
                int itemTop;
                int scrollDelta;
                int current;
                if (focusIndex == -1) {
                    itemTop = topOf(lastVisible);
                    scrollDelta = items[lastVisible].traverse(gameAction, top - itemTop, bottom - itemTop, false);
                    current = lastVisible;
                } else {
                    current = focusIndex;
                    itemTop = topOf(current);
                    scrollDelta = items[current].traverse(gameAction, top - itemTop, bottom - itemTop, true);
                }

                if (scrollDelta != Integer.MAX_VALUE) {
                    if (focusIndex == -1 && items[current].isFocusable()) {
                        items[current].setFocused(true);
                        focusIndex = current;
                    }
                    scroll = scrollDelta;
                } else if (current < itemCount - 1) {

                    // Searches downward from the item after current to the last visible item.
                    for (int i = current + 1; i <= lastVisible; i++) {
                        if (items[i].isFocusable()) {
                            if (focusIndex != -1) {
                                items[focusIndex].setFocused(false);
                            }
                            items[i].setFocused(true);
                            focusIndex = i;
                            itemTop = topOf(i);
                            scrollDelta = items[i].traverse(gameAction, top - itemTop, bottom - itemTop, false);
                            if (scrollDelta != Integer.MAX_VALUE) {
                                scroll = scrollDelta;
                            }
                            return scroll;
                        }

                    }


                    // No focusable item is below in view, so the last visible item scrolls
                    // instead. Focus is dropped if the focused item now lies above the new first
                    // visible item.
                    itemTop = topOf(lastVisible);
                    scrollDelta = items[lastVisible].traverse(gameAction, top - itemTop, bottom - itemTop, false);
                    if (scrollDelta != Integer.MAX_VALUE) {
                        int newFirstVisible = indexAt(top + scrollDelta);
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
        // The result is 0 when there are no items, when the action is neither 1 nor 6, or when
        // nothing could move.
        return scroll;
    }

    void focusSelected() {
        // Reports the focused item to the screen's item listener.
        if (focusIndex >= 0 && focusIndex < items.length) {
            notifyFocusChanged(items[focusIndex]);
        }
    }

    @Override
    void processKey(int keyCode) {
        if (focusIndex != -1) {
            // Game action 8 activates the focused item and reports it, and any other key goes to
            // that item. Every key then reaches the superclass handler, whether or not an item is
            // focused.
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
        // The cast expects the owner to be a HostScreen. When no listener is set, nothing is
        // reported.
        ItemListener listener = ((HostScreen) owner).getItemListener();
        if (listener != null)
            listener.itemSelected(item);
    }

    @Override
    int paintItems(Graphics g) {
        // Each item paints at the current origin and returns its height, and the origin moves down
        // by that height. The final translate undoes the total, so the caller's origin is
        // unchanged. Items of heights 10 and 20 return 30.
        int itemY = 0;
        for (int i = 0; i < itemCount; i++) {
            int h;
            h = items[i].paint(g);
            g.translate(0, h);
            itemY += h;
        }
        g.translate(0, -itemY);
        return itemY;
    }

    @Override
    public void hideNotify() {
        super.hideNotify();

        // Hiding clears the item's focus flag but keeps focusIndex.
        if (focusIndex > -1)
            items[focusIndex].setFocused(false);

    }

    @Override
    void adjustScroll() {
        // Keeps the focused item in view. If its top is above scrollY, the view scrolls up to that
        // top. If its bottom is below the viewport, the view scrolls until the bottoms line up.
        // With a top of 40, a height of 20, a viewport of 50 and scrollY at 0, scrollY becomes 10.
        if (focusIndex >= 0) {
            int focusTop = topOf(focusIndex);
            int focusHeight = items[focusIndex].getHeight();

            if (scrollY > focusTop) {
                scrollY = focusTop;
            } else if (scrollY + viewportHeight < focusTop + focusHeight) {
                scrollY = focusTop + focusHeight - viewportHeight;
            }
        }
    }


    @Override
    Vector getCommands() {
        // The page's commands come first, followed by one command for each GameFlow entry of the
        // focused item, each built for that item. The merge goes into a new vector, so the
        // superclass's vector is never added to.
        Vector itemCommands = super.getCommands();

        if (focusIndex >= 0) {
            Item item = items[focusIndex];
            Vector commands = item.commands;
            if (!commands.isEmpty()) {
                Vector merged = new Vector();
                int cSize = itemCommands.size();
                for (int cIndex = 0; cIndex < cSize; ++cIndex) {
                    merged.add(itemCommands.elementAt(cIndex));
                }
                cSize = commands.size();
                for (int cIndex = 0; cIndex < cSize; ++cIndex) {
                    GameFlow command = (GameFlow) commands.elementAt(cIndex);
                    merged.add(command.createCommand(item));
                }
                itemCommands = merged;
            }
        }
        return itemCommands;
    }


}
