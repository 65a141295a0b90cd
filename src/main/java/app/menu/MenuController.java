/*
 * Builds a menu tree of panels, text windows and grids from a binary layout, tracks the focused
 * node, and turns key and pointer input into focus moves and events for the Transformer it is
 * given. load parses the bytes into root through readLayers, then focuses the first grid or
 * scroller panel. Focus is kept twice: path holds child indices from root, and pathIds holds the
 * ids along that route. updatePath rebuilds pathIds after each change to path. keyDown acts on the
 * node at path; pointerPressed descends from root through pressPanel, pressScrollers and
 * selectGridAt, and may replay keys through keyDown.
 */
package app.menu;

import app.pet.RandomSource;
import app.ui.Graphics;
import game.Game;

/**
 * Owns the whole tree and the focus state, so all parsing, input and drawing goes through one
 * instance.
 */
public class MenuController {

    /**
     * Top of the tree. reset replaces it with an empty panel whose parent id is -1, which is where
     * buildPath stops climbing.
     */
    private Panel root;
    /**
     * Panel ids a press may enter. pointerPressed sets it to {0, 0}. As the press descends, slot 0
     * is overwritten with the id of the horizontal scroller's focused child and slot 1 with the
     * vertical one's, so only focused branches are hit-tested.
     */
    private int[] focusIds;
    /**
     * Copied into each window as readLayers reads it, so it must be set before load for windows to
     * receive it.
     */
    private TextRenderer renderer;
    /**
     * Every node read by load, in pre-order with root at slot 0; holds at most 200 nodes.
     */
    private Component[] nodes = new Component[200];
    private int nodeCount = 0;
    /**
     * Set to -1 by reset and to 0 by load; refresh passes it on to updateNodes.
     */
    public int focus = -1;
    // key codes reported for the fixed slots at the start of each scroller's page map
    private int[] slotCodes = {0, 1, 2, 3, 5, 6, 7, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
    /**
     * Child indices leading from root to the focused node; updatePath stops reading at the first
     * -1 or at the end of the array.
     */
    public int[] path = null;
    /**
     * Node ids along path with root first, so the last entry is the focused node; updateNodes and
     * paint compare that entry against a panel id.
     */
    public int[] pathIds = null;
    /**
     * Receives every menu event: the id path, a {vertical focus, horizontal focus, action} triple
     * and a {panel id, row, area, code, axis} hit record.
     */
    private Transformer sink;

    /**
     * reset runs here so that root, path and pathIds exist before any load.
     */
    public MenuController(Transformer transformer) {
        sink = transformer;
        reset();
    }

    /**
     * Follows the child indices from position start on and returns the node reached. An empty
     * path returns node itself.
     */
    private Component searchByPath(Component node, int[] indices, int start) {
        if (RandomSource.length(indices) == 0)
            return node;
        // The loop stops one short of the last index so that the final step can be returned
        // directly. Example: indices {1, 2} from start 0 takes child 1 of node, then returns that
        // child's child 2.
        for (int j = RandomSource.length(indices) - 1; start != j; start++)
            node = node.getChildren()[indices[start]];

        return node.getChildren()[indices[start]];
    }

    /**
     * Returns a node's own box, except for a panel with at least one child. That panel's box is
     * the union of its children's boxes, found recursively, so nested panels collapse to the
     * extent of their leaves.
     */
    private Rect2 getBounds(Component node) {
        Rect2 bounds;
        if (node.getType() != 0) {
            bounds = new Rect2(node.getLeft(), node.getTop(), node.getWidth(), node.getHeight());
        } else {
            Panel panel = (Panel) node;
            // A panel with no children array, or an empty first slot, falls back to its own
            // geometry.
            if (panel.getChildren() == null || panel.getChildren()[0] == null)
                bounds = new Rect2(node.getLeft(), node.getTop(), node.getWidth(), node.getHeight());
            else {
                // union of the bounds of all children
                Rect2 childBounds = getBounds(panel.getChildren()[0]);
                int left = childBounds.left;
                int right = childBounds.left + childBounds.width;
                int top = childBounds.top;
                int bottom = childBounds.top + childBounds.height;
                // Children are read up to the array end or the first null slot. Slot 0 is measured
                // again here, which leaves the union unchanged.
                for (int j = 0; j < panel.getChildren().length && panel.getChildren()[j] != null; j++) {
                    childBounds = getBounds(panel.getChildren()[j]);
                    // Example: children at (10, 20, 30, 40) and (5, 50, 10, 10) give left 5, top
                    // 20, right 40 and bottom 60, so the union is (5, 20, 35, 40).
                    if (left > childBounds.left)
                        left = childBounds.left;
                    if (right < childBounds.left + childBounds.width)
                        right = childBounds.left + childBounds.width;
                    if (top > childBounds.top)
                        top = childBounds.top;
                    if (bottom < childBounds.top + childBounds.height)
                        bottom = childBounds.top + childBounds.height;
                }

                // Here left, top, right and bottom hold the min left, min top, max right and max
                // bottom, so the union is built from their differences.
                bounds = new Rect2(left, top, right - left, bottom - top);
            }
        }
        return bounds;
    }

    /**
     * Walks the whole subtree and sets cursorShown on every grid. pointerPressed calls it with
     * false so that no grid cursor stays lit before a press picks one.
     */
    private void setGridHighlights(boolean highlighted, Panel node) {
        for (int i = 0; i != node.getChildren().length && node.getChildren()[i] != null; i++)
            if (node.getChildren()[i].getType() == 0) {
                setGridHighlights(highlighted, (Panel) node.getChildren()[i]);
            } else if (node.getChildren()[i].getType() == 2) {
                ((GridView) node.getChildren()[i]).cursorShown = highlighted;
            }

    }

    /**
     * Reads one panel's block from data starting at pos[0], which every read advances, so fields
     * must be read in exactly this order: key mask, scrollers, then children. A child panel
     * recurses at once, so its whole subtree comes before its next sibling in the stream. imageSet
     * and wideFrames are passed on to every icon's init.
     */
    private void readLayers(byte[] data, int[] pos, Panel parent, int imageSet, boolean wideFrames) {
        // A positive count is followed by four bytes per row. keyDown reads those rows as key,
        // action, step and page. A count of zero or less leaves the mask unset, and keyDown then
        // uses its default map.
        byte maskCount = RandomSource.readByte(data, pos);
        if (maskCount > 0) {
            byte[][] mask = new byte[maskCount][4];
            for (int i = 0; i < maskCount; i++) {
                mask[i][0] = RandomSource.readByte(data, pos);
                mask[i][1] = RandomSource.readByte(data, pos);
                mask[i][2] = RandomSource.readByte(data, pos);
                mask[i][3] = RandomSource.readByte(data, pos);
            }
            parent.setMask(mask);
        }
        // Each scroller record holds orientation, wrap flag, visible count, item count, scroll
        // mode and offset, then an id and a text for each item.
        byte scrollerCount = RandomSource.readByte(data, pos);
        for (int i = 0; i < scrollerCount; i++) {
            byte orientation = RandomSource.readByte(data, pos);
            Scroller scroller = new Scroller(orientation);
            scroller.wrapAround = RandomSource.readByte(data, pos) != 0;
            scroller.visibleCount = RandomSource.readShort(data, pos);
            scroller.itemCount = RandomSource.readShort(data, pos);
            scroller.scrollMode = RandomSource.readByte(data, pos);
            scroller.offset = RandomSource.readByte(data, pos);
            // Item j's id goes into visibleIds[j], so visibleIds must have room for itemCount
            // entries.
            for (int j = 0; j < scroller.itemCount; j++) {
                short id = RandomSource.readShort(data, pos);
                scroller.visibleIds[j] = id;
                short length = RandomSource.readShort(data, pos);
                byte[] text = new byte[length];
                for (int k = 0; k < length; k++) {
                    text[k] = RandomSource.readByte(data, pos);
                }
                scroller.items.addElement(RandomSource.toText(text));
            }
            // The first slotCodes.length slots of the page map are fixed key areas and the rest
            // are one per visible row. Example: visibleCount 4 gives 4 + 19 = 23 slots, and slot
            // 21 is row 2.
            scroller.pageMap = new int[scroller.visibleCount + slotCodes.length][][];
            // Every slot starts as an empty area list, so the hit tests can loop over slots that
            // the data never fills.
            for (int j = 0; j < scroller.pageMap.length; j++) {
                scroller.pageMap[j] = new int[0][];
            }
            // Each area record names a slot and lists its rectangles; a slot listed twice keeps
            // only the later list.
            short areaCount = RandomSource.readShort(data, pos);
            for (int j = 0; j < areaCount; j++) {
                short slot = RandomSource.readShort(data, pos);
                short rectCount = RandomSource.readShort(data, pos);
                // each entry: x, y, width, height, code
                int[][] rects = new int[rectCount][];
                for (int k = 0; k < rectCount; k++) {
                    rects[k] = new int[5];
                    rects[k][0] = RandomSource.readShort(data, pos);
                    rects[k][1] = RandomSource.readShort(data, pos);
                    rects[k][2] = RandomSource.readShort(data, pos);
                    rects[k][3] = RandomSource.readShort(data, pos);
                    rects[k][4] = RandomSource.readShort(data, pos);
                }
                scroller.pageMap[slot] = rects;
            }
            // Orientation 0 fills the vertical scroller and any other value the horizontal one; a
            // second scroller with the same orientation replaces the first.
            if (orientation == 0) {
                parent.verticalScroller = scroller;
            } else {
                parent.horizontalScroller = scroller;
            }
        }
        // Each child starts with a type byte: 0 for Panel, 1 for Window, 2 for GridView. Any other
        // type reads nothing more and leaves its child slot empty.
        short childCount = RandomSource.readShort(data, pos);
        for (int i = 0; i < childCount; i++) {
            byte type = RandomSource.readByte(data, pos);
            if (type == 0) {
                Panel panel = new Panel();
                panel.setType(type);
                panel.setId(RandomSource.readShort(data, pos));
                panel.setLeft(RandomSource.readShort(data, pos), getRoot());
                panel.setTop(RandomSource.readShort(data, pos), getRoot());
                panel.setWidth(RandomSource.readShort(data, pos), getRoot());
                panel.setHeight(RandomSource.readShort(data, pos), getRoot());
                // A child takes a parent scroller when that scroller's visibleIds holds the
                // child's id. The horizontal check runs second, so a child listed by both
                // scrollers gets the horizontal setScroller call last.
                panel.setParentId(parent.getId());
                if (parent.verticalScroller != null) {
                    for (int j = 0; j < parent.verticalScroller.visibleIds.length; j++) {
                        if (parent.verticalScroller.visibleIds[j] == panel.getId()) {
                            panel.setScroller(parent.verticalScroller);
                            break;
                        }
                    }
                }
                if (parent.horizontalScroller != null) {
                    for (int j = 0; j < parent.horizontalScroller.visibleIds.length; j++) {
                        if (parent.horizontalScroller.visibleIds[j] == panel.getId()) {
                            panel.setScroller(parent.horizontalScroller);
                            break;
                        }
                    }
                }
                // The panel is stored in nodes and in the parent's slot i before recursing, so its
                // own subtree follows it in nodes.
                nodes[nodeCount] = panel;
                nodeCount++;
                parent.getChildren()[i] = panel;
                // The nested block is read now because the panel's children follow its header
                // directly in the stream.
                readLayers(data, pos, (Panel) parent.getChildren()[i], imageSet, wideFrames);
            } else if (type == 1) {
                Window window = new Window();
                window.setType(type);
                window.setId(RandomSource.readShort(data, pos));
                window.setLeft(RandomSource.readShort(data, pos), getRoot());
                window.setTop(RandomSource.readShort(data, pos), getRoot());
                window.setWidth(RandomSource.readShort(data, pos), getRoot());
                window.setHeight(RandomSource.readShort(data, pos), getRoot());
                window.refreshLabel();
                window.renderer = renderer;
                // Label text is a short length followed by that many bytes.
                short length = RandomSource.readShort(data, pos);
                byte[] text = new byte[length];
                for (int j = 0; j < length; j++) {
                    text[j] = RandomSource.readByte(data, pos);
                }
                window.getLabel().displayText = RandomSource.toText(text);
                window.getLabel().padding = RandomSource.readByte(data, pos);
                window.getLabel().iconPadding = RandomSource.readByte(data, pos);
                window.getLabel().wrapText = RandomSource.readByte(data, pos) != 0;
                window.getLabel().activeFillColor = RandomSource.readInt(data, pos);
                window.getLabel().activeFrameColor = RandomSource.readInt(data, pos);
                window.getLabel().activeTextColor = RandomSource.readInt(data, pos);
                // A negative sprite id means no icon, but the flags byte is still read so that the
                // following fields line up.
                short imageId = RandomSource.readShort(data, pos);
                byte imageFlags = RandomSource.readByte(data, pos);
                if (imageId < 0) {
                    window.getLabel().activeIcon = null;
                } else {
                    window.getLabel().activeIcon = new Indicator();
                    window.getLabel().activeIcon.mode = imageFlags;
                    window.getLabel().activeIcon.setSpriteId(imageId);
                }
                window.getLabel().inactiveFillColor = RandomSource.readInt(data, pos);
                window.getLabel().inactiveFrameColor = RandomSource.readInt(data, pos);
                window.getLabel().inactiveTextColor = RandomSource.readInt(data, pos);
                short focusImageId = RandomSource.readShort(data, pos);
                byte focusImageFlags = RandomSource.readByte(data, pos);
                if (focusImageId < 0) {
                    window.getLabel().inactiveIcon = null;
                } else {
                    window.getLabel().inactiveIcon = new Indicator();
                    window.getLabel().inactiveIcon.setSpriteId(focusImageId);
                    window.getLabel().inactiveIcon.mode = focusImageFlags;
                }
                // The style byte comes after both icons in the stream, so icon init has to wait
                // until it has been read.
                window.getLabel().style = RandomSource.readByte(data, pos);
                if (window.getLabel().activeIcon != null) {
                    window.getLabel().activeIcon.init(imageSet, wideFrames, window.getLabel().style);
                }
                if (window.getLabel().inactiveIcon != null) {
                    window.getLabel().inactiveIcon.init(imageSet, wideFrames, window.getLabel().style);
                }
                window.setParentId(parent.getId());
                if (parent.verticalScroller != null) {
                    for (int j = 0; j < parent.verticalScroller.visibleIds.length; j++) {
                        if (parent.verticalScroller.visibleIds[j] == window.getId()) {
                            window.setScroller(parent.verticalScroller);
                            break;
                        }
                    }
                }
                if (parent.horizontalScroller != null) {
                    for (int j = 0; j < parent.horizontalScroller.visibleIds.length; j++) {
                        if (parent.horizontalScroller.visibleIds[j] == window.getId()) {
                            window.setScroller(parent.horizontalScroller);
                            break;
                        }
                    }
                }
                nodes[nodeCount] = window;
                nodeCount++;
                parent.getChildren()[i] = window;
                // These two bytes close the window record and must be read after the label block.
                window.textStyle = RandomSource.readByte(data, pos);
                window.textMode = RandomSource.readByte(data, pos);
            } else if (type == 2) {
                // Grid record in order: position, cell size, spacing, total and visible columns
                // and rows, first column and row, cursor offset, wrap and page settings, fill
                // colour, background and cursor sprites, initial cursor, then cells.
                GridView grid = new GridView();
                grid.setId(RandomSource.readShort(data, pos));
                grid.setLeft(RandomSource.readShort(data, pos), getRoot());
                grid.setTop(RandomSource.readShort(data, pos), getRoot());
                grid.setCellWidth(RandomSource.readByte(data, pos));
                grid.setCellHeight(RandomSource.readByte(data, pos));
                grid.setSpacingX(RandomSource.readByte(data, pos));
                grid.setSpacingY(RandomSource.readByte(data, pos));
                grid.setColumns(RandomSource.readByte(data, pos));
                grid.setRows(RandomSource.readByte(data, pos));
                grid.setVisibleColumns(RandomSource.readByte(data, pos));
                grid.setVisibleRows(RandomSource.readByte(data, pos));
                grid.setFirstColumn(RandomSource.readByte(data, pos));
                grid.setFirstRow(RandomSource.readByte(data, pos));
                grid.setCursorOffsetX(RandomSource.readByte(data, pos));
                grid.setCursorOffsetY(RandomSource.readByte(data, pos));
                grid.setWrapRows(RandomSource.readByte(data, pos));
                grid.setWrapColumns(RandomSource.readByte(data, pos));
                grid.setPageColumns(RandomSource.readByte(data, pos));
                grid.setPageRows(RandomSource.readByte(data, pos));
                grid.fillColor = RandomSource.readInt(data, pos);
                short backgroundId = RandomSource.readShort(data, pos);
                byte backgroundFlags = RandomSource.readByte(data, pos);
                // A negative background id means none; the flags byte has been read either way.
                if (backgroundId < 0) {
                    grid.background = null;
                } else {
                    grid.background = new Indicator();
                    grid.background.setSpriteId(backgroundId);
                    grid.background.mode = backgroundFlags;
                    grid.background.init(imageSet, wideFrames, backgroundFlags);
                }
                short cursorId = RandomSource.readShort(data, pos);
                byte cursorFlags = RandomSource.readByte(data, pos);
                if (cursorId < 0) {
                    grid.cursorIcon = null;
                } else {
                    grid.cursorIcon = new Indicator();
                    grid.cursorIcon.setSpriteId(cursorId);
                    grid.cursorIcon.mode = cursorFlags;
                    grid.cursorIcon.init(imageSet, wideFrames, cursorFlags);
                }
                // The cursor is read here but applied only after the cells below exist.
                short cursor = RandomSource.readShort(data, pos);
                byte cellMode = RandomSource.readByte(data, pos);
                // Mode 0 lets the grid build its own cells. Mode 1 starts from empty cells and
                // fills each listed index with a sprite, its mode and up, down, left and right
                // values. Any other mode leaves cells as they were.
                if (cellMode == 0) {
                    grid.cells = grid.buildCells();
                } else if (cellMode == 1) {
                    grid.cells = grid.createEmptyCells(grid.getColumns(), grid.getRows());
                    short cellCount = RandomSource.readShort(data, pos);
                    for (int j = 0; j < cellCount; j++) {
                        short cellIndex = RandomSource.readShort(data, pos);
                        short spriteId = RandomSource.readShort(data, pos);
                        byte spriteMode = RandomSource.readByte(data, pos);
                        short up = RandomSource.readShort(data, pos);
                        short down = RandomSource.readShort(data, pos);
                        short left = RandomSource.readShort(data, pos);
                        short right = RandomSource.readShort(data, pos);
                        // cellIndex indexes cells directly; createEmptyCells sized that array from
                        // the columns and rows read above.
                        grid.cells[cellIndex] = new Frame(spriteId, spriteMode, up, down, left, right);
                    }
                }
                grid.setCursor(cursor);
                grid.setParentId(parent.getId());
                if (parent.verticalScroller != null) {
                    for (int j = 0; j < parent.verticalScroller.visibleIds.length; j++) {
                        if (parent.verticalScroller.visibleIds[j] == grid.getId()) {
                            grid.attachScroller(parent.verticalScroller);
                            break;
                        }
                    }
                }
                if (parent.horizontalScroller != null) {
                    for (int j = 0; j < parent.horizontalScroller.visibleIds.length; j++) {
                        if (parent.horizontalScroller.visibleIds[j] == grid.getId()) {
                            grid.attachScroller(parent.horizontalScroller);
                            break;
                        }
                    }
                }
                nodes[nodeCount] = grid;
                nodeCount++;
                parent.getChildren()[i] = grid;
            }
        }
    }

    /**
     * Hit-tests a press at (x, y) against a panel on the focus chain. It tries the vertical
     * scroller's areas, then the horizontal scroller's only if nothing was handled, then the
     * children in order, and stops at the first handler. It returns false when the panel is not in
     * focusIds.
     */
    private boolean pressScrollers(Panel panel, int x, int y) {
        int row = -1;
        int hitArea = -1;
        int panelId = -1;
        int code = -1;
        int axis = -1;
        boolean found;
        int focusSlot = 0;
        // Linear search for the panel id in focusIds; a panel that is not on the focus chain
        // handles nothing.
        do {
            if (focusSlot == focusIds.length) {
                found = false;
                break;
            }
            if (panel.getId() == focusIds[focusSlot]) {
                found = true;
                break;
            }
            focusSlot++;
        } while (true);
        boolean handled;
        if (!found) {
            handled = false;
        } else {
            // Before descending, the ids of this panel's focused children replace focusIds, so
            // only those children pass the check one level down.
            if (panel.horizontalScroller != null && panel.horizontalScroller.focusIndex != -1)
                focusIds[0] = panel.horizontalScroller.visibleIds[panel.horizontalScroller.focusIndex];
            if (panel.verticalScroller != null && panel.verticalScroller.focusIndex != -1)
                focusIds[1] = panel.verticalScroller.visibleIds[panel.verticalScroller.focusIndex];

            if (panel.verticalScroller != null) {
                Scroller scroller = panel.verticalScroller;
                // The slot loop does not stop on a hit, so later slots can overwrite code. Fixed
                // slots set only code; item slots also record row, panel, area and axis 0.
                for (int slot = 0; slot != scroller.pageMap.length; slot++) {
                    if (slot < slotCodes.length) {
                        for (int area = 0; area != scroller.pageMap[slot].length; area++) {
                            if ((new Rect2(scroller.pageMap[slot][area][0], scroller.pageMap[slot][area][1], scroller.pageMap[slot][area][2], scroller.pageMap[slot][area][3])).contains(x, y)) {
                                // Fixed slot k reports slotCodes[k]; for example, slot 4 reports
                                // 5.
                                code = slotCodes[slot];
                                break;
                            }
                        }
                    } else {
                        for (int area = 0; area != scroller.pageMap[slot].length; area++) {
                            if ((new Rect2(scroller.pageMap[slot][area][0], scroller.pageMap[slot][area][1], scroller.pageMap[slot][area][2], scroller.pageMap[slot][area][3])).contains(x, y)) {
                                // Row is relative to the visible page. Example: with the 19 fixed
                                // slots, slot 21 is row 2.
                                row = slot - slotCodes.length;
                                panelId = panel.getId();
                                code = scroller.pageMap[slot][area][4];
                                axis = 0;
                                hitArea = area;
                                break;
                            }
                            // Once a row has been hit, each later row slot tests only its first
                            // area before this ends its inner loop.
                            if (panelId != -1) {
                                break;
                            }
                        }
                    }
                }
                // With no row hit, path is reset and pathIds is left as it was. A row hit moves
                // focus to the panel and makes the tapped row the focused item. Example:
                // firstIndex 3 and row 2 give focusIndex 5.
                if (panelId == -1) {
                    path = RandomSource.emptyArray(path, 50);
                } else {
                    // buildPath runs from this panel's id, so focus lands on the panel that owns
                    // the scroller, not on the tapped child.
                    path = buildPath(panelId);
                    if (path == null)
                        path = RandomSource.emptyArray(path, 50);
                    updatePath();
                    scroller.focusIndex = scroller.firstIndex + row;
                }
                // A row past the last item is taken as the last item; an empty list keeps focus 0.
                if (scroller.focusIndex > scroller.itemCount - 1) {
                    row = scroller.itemCount - 1;
                    scroller.focusIndex = Math.max(row, 0);
                }
                // The press counts as handled when it found a row, or only a fixed-slot code.
                if (row == -1 && code == -1) {
                    handled = false;
                } else {
                    handled = true;
                    // For a fixed-slot hit, panel id, row and area stay -1, axis is -1, and path
                    // has just been reset.
                    sink.onMenuEvent(path, new int[]{scroller.focusIndex, -1, -1}, new int[]{panelId, row, hitArea, code, axis});
                }
                // vertical scroll bar beside the list
                int inset = scroller.barInset;
                // Rebuilds the same bar geometry as paintScrollBar so that a press on the track
                // lines up with what is drawn.
                Rect2 listBounds = computeLayoutBounds(scroller, this);
                Rect2 track = new Rect2();
                Rect2 thumb = new Rect2();
                if (scroller.barSide == 1 && listBounds.height != 0) {
                    // The bar sits left of the list: its width is barWidth plus a barInset-wide
                    // inset on both sides, less one, with a further barInset-wide gap and one pixel
                    // before the list's left edge.
                    track = new Rect2(
                            listBounds.left - inset - (scroller.barWidth + (inset << 1)) - 1,
                            listBounds.top,
                            scroller.barWidth + (inset << 1) - 1,
                            listBounds.height
                    );
                    // Usable track length is the bar height minus a barInset-wide inset at each
                    // end, plus one. Example: height 105, barInset 2 gives 105 - 4 + 1 = 102.
                    int trackLength = track.height - (inset << 1) + 1;
                    int trackStart = track.top + inset;
                    // Thumb length is the track share per item times visibleCount, plus the
                    // remainder of that division. Example: track length 102, 10 items and 4
                    // visible give 10 * 4 + 2 = 42.
                    int thumbLength = trackLength / scroller.itemCount * scroller.visibleCount + trackLength % scroller.itemCount;
                    // The thumb moves by one per-item share for each hidden leading item; with the
                    // numbers above, firstIndex 3 puts it 30 past trackStart.
                    int thumbStart = trackStart + trackLength / scroller.itemCount * scroller.firstIndex;
                    thumb = new Rect2(inset + track.left, thumbStart, scroller.barWidth, thumbLength);
                } else if (scroller.barSide == 2 && listBounds.height != 0) {
                    // The bar sits right of the list, separated from it by a barInset-wide gap.
                    track = new Rect2(
                            listBounds.left + listBounds.width + inset,
                            listBounds.top,
                            scroller.barWidth + (inset << 1) - 1,
                            listBounds.height
                    );
                    int trackLength = track.height - (inset << 1) + 1;
                    int trackStart = track.top + inset;
                    int thumbLength = trackLength / scroller.itemCount * scroller.visibleCount + trackLength % scroller.itemCount;
                    int thumbStart = trackStart + trackLength / scroller.itemCount * scroller.firstIndex;
                    thumb = new Rect2(inset + track.left, thumbStart, scroller.barWidth, thumbLength);
                }
                // A press on the track above the thumb scrolls back one item, and a press below it
                // scrolls forward one item. firstIndex is clamped to 0 and to itemCount -
                // visibleCount. This runs whether or not an area was hit.
                if (track.contains(x, y)) {
                    if (y < thumb.top) {
                        if (--scroller.firstIndex < 0)
                            scroller.firstIndex = 0;
                    }
                    if (y > thumb.top + thumb.height)
                        if (++scroller.firstIndex > scroller.itemCount - scroller.visibleCount)
                            scroller.firstIndex = scroller.itemCount - scroller.visibleCount;
                }
            } else {
                handled = false;
            }

            // Tried only when the vertical scroller handled nothing. It mirrors that logic with
            // axis 1 and reports the horizontal focus in the event's second slot.
            if (panel.horizontalScroller != null && !handled) {
                Scroller scroller = panel.horizontalScroller;
                for (int slot = 0; slot != scroller.pageMap.length; slot++) {
                    if (slot < slotCodes.length) {
                        for (int area = 0; area != scroller.pageMap[slot].length; area++) {
                            if ((new Rect2(scroller.pageMap[slot][area][0], scroller.pageMap[slot][area][1], scroller.pageMap[slot][area][2], scroller.pageMap[slot][area][3]))
                                    .contains(x, y)) {
                                code = slotCodes[slot];
                                break;
                            }
                        }
                    } else {
                        for (int area = 0; area != scroller.pageMap[slot].length; area++) {
                            if ((new Rect2(scroller.pageMap[slot][area][0], scroller.pageMap[slot][area][1], scroller.pageMap[slot][area][2], scroller.pageMap[slot][area][3]))
                                    .contains(x, y)) {
                                row = slot - slotCodes.length;
                                panelId = panel.getId();
                                code = scroller.pageMap[slot][area][4];
                                axis = 1;
                                hitArea = area;
                                break;
                            }
                            if (panelId != -1) {
                                break;
                            }
                        }
                    }
                }
                if (panelId == -1) {
                    path = RandomSource.emptyArray(path, 50);
                } else {
                    path = buildPath(panelId);
                    if (path == null)
                        path = RandomSource.emptyArray(path, 50);
                    updatePath();
                    scroller.focusIndex = scroller.firstIndex + row;
                }
                if (scroller.focusIndex > scroller.itemCount - 1) {
                    row = scroller.itemCount - 1;
                    scroller.focusIndex = Math.max(row, 0);
                }
                if (row != -1 || code != -1) {
                    handled = true;
                    sink.onMenuEvent(path, new int[]{-1, scroller.focusIndex, -1}, new int[]{panelId, row, hitArea, code, axis});
                }
                // horizontal scroll bar above or below the list
                int inset = scroller.barInset;
                Rect2 listBounds = computeLayoutBounds(scroller, this);
                Rect2 track = new Rect2();
                Rect2 thumb = new Rect2();
                if (scroller.barSide == 1 && listBounds.width != 0) {
                    // The bar sits above the list, separated from it by a barInset-wide gap.
                    track = new Rect2(
                            listBounds.left,
                            listBounds.top - inset - (scroller.barWidth + (inset << 1)),
                            listBounds.width,
                            scroller.barWidth + (inset << 1) - 1
                    );
                    // Same length and thumb arithmetic as the vertical bar, measured along the
                    // width.
                    int trackLength = track.width - (inset << 1) + 1;
                    int trackStart = track.left + inset;
                    int thumbLength = trackLength / scroller.itemCount * scroller.visibleCount + trackLength % scroller.itemCount;
                    int thumbStart = trackStart + trackLength / scroller.itemCount * scroller.firstIndex;
                    thumb = new Rect2(thumbStart, track.top + inset, thumbLength, scroller.barWidth);
                }
                if (scroller.barSide == 2 && listBounds.width != 0) {
                    // The bar sits below the list, separated from it by a barInset-wide gap.
                    track = new Rect2(
                            listBounds.left,
                            listBounds.top + listBounds.height + inset,
                            listBounds.width,
                            scroller.barWidth + (inset << 1) - 1
                    );
                    int trackLength = track.width - (inset << 1) + 1;
                    int trackStart = track.left + inset;
                    int thumbLength = trackLength / scroller.itemCount * scroller.visibleCount + trackLength % scroller.itemCount;
                    int thumbStart = trackStart + trackLength / scroller.itemCount * scroller.firstIndex;
                    thumb = new Rect2(thumbStart, inset + track.top, thumbLength, scroller.barWidth);
                }
                // Horizontal track presses step firstIndex by one with the same clamps, comparing
                // x against the thumb's left and right edges.
                if (track.contains(x, y)) {
                    if (x < thumb.left) {
                        if (--scroller.firstIndex < 0)
                            scroller.firstIndex = 0;
                    }
                    if (x > thumb.left + thumb.width)
                        if (++scroller.firstIndex > scroller.itemCount - scroller.visibleCount)
                            scroller.firstIndex = scroller.itemCount - scroller.visibleCount;
                }
            }
            // With no scroller hit, children are tried in order: panels through pressPanel and
            // grids through selectGridAt, while windows are skipped. The first child that handles
            // the press ends the search.
            if (!handled) {
                for (int i = 0; i != panel.getChildren().length && panel.getChildren()[i] != null; i++) {
                    if (panel.getChildren()[i].getType() == 0) {
                        handled = pressPanel((Panel) panel.getChildren()[i], x, y);
                    } else if (panel.getChildren()[i].getType() == 2) {
                        handled = selectGridAt((GridView) panel.getChildren()[i], x, y);
                    }
                    if (handled) {
                        return handled;
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Moves focus to the first focusable node under node, or under its direct child childId when
     * that is not -1, and marks it. A window node returns false at once. On success, path and
     * pathIds are rebuilt to reach the found node.
     */
    private boolean focusFirst(Component node, int childId, boolean flag) {
        boolean focused = false;
        if (node.getType() != 1) {
            int id = findFocusable(node, childId, true);
            if (id != -1) {
                path = buildPath(id);
                if (path == null)
                    path = RandomSource.emptyArray(path, 50);
                updatePath();
                focused = true;
            }
        }
        return focused;
    }

    /**
     * Returns the id of the first component that can take focus: a grid, or a panel that has a
     * scroller, searching depth first and skipping components whose type is 1. When childId is not
     * -1, only the direct child whose id is childId is searched. When mark is set, the found grid is
     * shown with its cursor, or the found panel is marked dirty.
     */
    private int findFocusable(Component node, int childId, boolean mark) {
        int id;
        // A grid counts as found only when no child id filter is still pending.
        if (node.getType() == 2 && childId == -1) {
            if (mark)
                ((GridView) node).cursorShown = true;
            id = node.getId();
        } else if (((Panel) node).verticalScroller == null && ((Panel) node).horizontalScroller == null || childId != -1) {
            for (int k = 0; k < node.getChildren().length && node.getChildren()[k] != null; k++) {
                if (node.getChildren()[k].getType() != 1 && (childId == -1 || node.getChildren()[k].getId() == childId)) {
                    id = findFocusable(node.getChildren()[k], -1, mark);
                    if (id != -1)
                        return id;
                }
            }
            id = -1;
        } else {
            if (mark)
                ((Panel) node).dirty = true;
            id = node.getId();
        }
        return id;
    }

    /**
     * Handles a press inside an unmasked panel on the focus chain. A tap on a non-focused item
     * with code -1 replays direction keys until the focus reaches it. Other item taps are recorded
     * straight away; action 6 stands for code -1. Masked panels, and presses that hit no item row,
     * fall through to pressScrollers.
     */
    private boolean pressPanel(Panel panel, int x, int y) {
        // A panel with a key mask skips item taps and goes straight to pressScrollers.
        if (panel.getMask() == null) {
            boolean found;
            int focusSlot = 0;
            do {
                if (focusSlot == focusIds.length) {
                    found = false;
                    break;
                }
                if (panel.getId() == focusIds[focusSlot]) {
                    found = true;
                    break;
                }
                focusSlot++;
            } while (true);
            if (!found)
                return false;

            // The focus chain is narrowed here in the same way as in pressScrollers.
            if (panel.horizontalScroller != null && panel.horizontalScroller.focusIndex != -1)
                focusIds[0] = panel.horizontalScroller.visibleIds[panel.horizontalScroller.focusIndex];
            if (panel.verticalScroller != null && panel.verticalScroller.focusIndex != -1)
                focusIds[1] = panel.verticalScroller.visibleIds[panel.verticalScroller.focusIndex];

            if (panel.verticalScroller != null) {
                Scroller scroller = panel.verticalScroller;
                // Only item slots are tested here; fixed key slots are left to pressScrollers.
                for (int slot = 0; slot != scroller.pageMap.length; slot++) {
                    if (slot >= slotCodes.length) {
                        for (int area = 0; area != scroller.pageMap[slot].length; area++) {
                            if ((new Rect2(scroller.pageMap[slot][area][0], scroller.pageMap[slot][area][1], scroller.pageMap[slot][area][2], scroller.pageMap[slot][area][3])).contains(x, y)) {
                                int code = scroller.pageMap[slot][area][4];
                                // target is the absolute item index under the press. Example:
                                // firstIndex 3 and slot 21 give 3 + 2 = 5.
                                int target = scroller.firstIndex + (slot - slotCodes.length);
                                // A tap with code -1 on an unfocused row walks the focus there
                                // with key presses instead of reporting the tap, so the key
                                // handlers send their own events.
                                if (target != scroller.focusIndex && code == -1) {
                                    // move the focus step by step with simulated key presses
                                    int step;
                                    if (target > scroller.focusIndex)
                                        step = 1;
                                    else
                                        step = -1;
                                    // When PurchaseScene.hasSelection is true, the last step is a
                                    // pointer press at a fixed point instead of a key. Example:
                                    // focus 1 and target 4 with a selection give two key presses
                                    // and one pointer press.
                                    boolean pointer = app.pet.PurchaseScene.hasSelection();
                                    int steps = Math.abs(target - scroller.focusIndex);
                                    if (pointer)
                                        steps--;
                                    // keyDown acts on the node at path, which need not be this
                                    // panel. With the default key map, key 1 reaches the vertical
                                    // scroller's scroll and key 0 its scrollBack.
                                    for (int n = 0; n < steps; n++) {
                                        if (step > 0)
                                            keyDown(1);
                                        else
                                            keyDown(0);
                                    }
                                    if (pointer) {
                                        if (step > 0)
                                            Game.current().pointerPressed(101, 237);
                                        else
                                            Game.current().pointerPressed(101, 101);
                                    }
                                    return true;
                                }
                                int id = panel.getId();
                                // Code -1 on the row that already has focus is reported as action
                                // 6, the same action keyDown reports after a successful descent.
                                int action = code == -1 ? 6 : code;
                                sink.onMenuEvent(path, new int[]{scroller.focusIndex, -1, -1}, new int[]{id, target, area, action, 0});
                                return true;
                            }
                        }
                    }
                }
            }
            if (panel.horizontalScroller != null) {
                Scroller scroller = panel.horizontalScroller;
                for (int slot = 0; slot != scroller.pageMap.length; slot++) {
                    if (slot >= slotCodes.length) {
                        for (int area = 0; area != scroller.pageMap[slot].length; area++) {
                            if ((new Rect2(scroller.pageMap[slot][area][0], scroller.pageMap[slot][area][1], scroller.pageMap[slot][area][2], scroller.pageMap[slot][area][3])).contains(x, y)) {
                                int code = scroller.pageMap[slot][area][4];
                                int target = scroller.firstIndex + (slot - slotCodes.length);
                                if (target != scroller.focusIndex && code == -1) {
                                    int step;
                                    if (target > scroller.focusIndex)
                                        step = 1;
                                    else
                                        step = -1;
                                    boolean pointer = app.pet.PurchaseScene.hasSelection();
                                    int steps = Math.abs(target - scroller.focusIndex);
                                    if (pointer)
                                        steps--;
                                    // With the default key map, key 7 is action 5, which climbs to
                                    // the nearest scroller ancestor. Keys 3 and 2 then step the
                                    // horizontal scroller, and key 5 is action 4, which descends
                                    // into the focused child again.
                                    keyDown(7);
                                    for (int n = 0; n < steps; n++) {
                                        if (step > 0)
                                            keyDown(3);
                                        else
                                            keyDown(2);
                                    }
                                    keyDown(5);
                                    if (pointer) {
                                        if (step < 0)
                                            Game.current().pointerPressed(35, 169);
                                        else
                                            Game.current().pointerPressed(165, 169);
                                    }
                                    return true;
                                }
                                int id = panel.getId();
                                int action = code == -1 ? 6 : code;
                                // Horizontal taps report the focus in the event's second slot,
                                // with axis 1.
                                sink.onMenuEvent(path, new int[]{-1, scroller.focusIndex, -1}, new int[]{id, target, area, action, 1});
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Reached for masked panels, for panels without scrollers, and for presses that hit no
        // item row.
        return pressScrollers(panel, x, y);
    }

    /**
     * The path is built by walking up through parent ids until a node whose parent id is -1, which is
     * the root. Each level's child position is written at element 0.
     */
    private int[] buildPath(int id) {
        // Example: a node that is child 2 of a panel that is child 1 of root ends as indices 1, 2
        // after the two prepends.
        int[] indices = RandomSource.emptyArray(null, 50);
        // walk from the node up to the root, prepending each child index
        for (Component node = RandomSource.findNode(root, id);
             node.getParentId() != -1;
             node = RandomSource.findNode(root, node.getParentId())) {
            Component parent = RandomSource.findNode(root, node.getParentId());
            // The child's position is found by id among the leading non-null slots; a node not
            // found there adds no index for that level.
            for (int j = 0; j < parent.getChildren().length && parent.getChildren()[j] != null; j++)
                if (parent.getChildren()[j].getId() == node.getId()) {
                    RandomSource.insertAt(indices, 0, j);
                    break;
                }

        }

        return indices;
    }

    /**
     * Searches pathIds from the parent of the focused node toward root for the nearest panel with
     * a scroller, marks it dirty and moves focus there. The search starts at length minus 2 to
     * skip the focused node itself. It returns false and leaves path alone when no ancestor
     * qualifies.
     */
    private boolean focusAncestor() {
        boolean found = false;
        int id = -1;
        for (int j = RandomSource.length(pathIds) - 2; j >= 0; j--) {
            Component node = RandomSource.findNode(root, pathIds[j]);
            if (((Panel) node).verticalScroller != null || ((Panel) node).horizontalScroller != null) {
                ((Panel) node).dirty = true;
                id = node.getId();
                found = true;
                break;
            }
        }
        if (found) {
            path = buildPath(id);
            if (path == null)
                path = RandomSource.emptyArray(path, 50);
            updatePath();
        }
        return found;
    }

    /**
     * Rebuilds pathIds by walking path from root: entry 0 is the root id, and entry i + 1 is the
     * id reached after i + 1 steps. Example: path 1, 2, -1 gives root, its child 1 and that
     * child's child 2. It must follow each change to path, since events, drawing and focusAncestor
     * read pathIds.
     */
    private void updatePath() {
        pathIds = RandomSource.emptyArray(pathIds, 50);
        int i = 0;
        Component node = root;
        for (pathIds[0] = node.getId(); i < path.length && path[i] != -1; pathIds[++i] = node.getId())
            node = node.getChildren()[path[i]];

    }

    /**
     * The argument goes to findNode as a node id, just as computeLayoutBounds passes visibleIds
     * entries.
     */
    public Component getNodeInfo(int index) {
        return RandomSource.findNode(root, index);
    }

    /**
     * Returns the union box of the scroller's visible items: the first visibleCount ids in
     * visibleIds, or, when visibleIds starts with -1, every id in the first visibleCount rows of
     * itemIndices. With neither, the result is an empty box at the origin. menuController supplies
     * the node lookup, and callers pass this.
     */
    public Rect2 computeLayoutBounds(Scroller scroller, MenuController menuController) {
        int left;
        int right;
        int top;
        int bottom = 0;
        if (scroller.visibleIds[0] != -1) {
            Rect2 firstRect = getBounds(menuController.getNodeInfo(scroller.visibleIds[0]));
            left = firstRect.left;
            right = firstRect.left + firstRect.width;
            top = firstRect.top;
            bottom = firstRect.top + firstRect.height;
            // Slot 0 seeds the box, so the loop starts at 1. Example: items at (0, 0, 50, 20) and
            // (0, 20, 50, 20) give (0, 0, 50, 40).
            for (int slot = 1; slot != scroller.visibleCount; slot++) {
                Rect2 innerRect = getBounds(menuController.getNodeInfo(scroller.visibleIds[slot]));
                if (left > innerRect.left)
                    left = innerRect.left;
                if (right < innerRect.left + innerRect.width)
                    right = innerRect.left + innerRect.width;
                if (top > innerRect.top)
                    top = innerRect.top;
                if (bottom < innerRect.top + innerRect.height)
                    bottom = innerRect.top + innerRect.height;
            }
        } else if (scroller.itemIndices != null) {
            Rect2 firstRect = getBounds(menuController.getNodeInfo(scroller.itemIndices[0][0]));
            left = firstRect.left;
            right = firstRect.left + firstRect.width;
            top = firstRect.top;
            bottom = firstRect.top + firstRect.height;
            // Here the seed is itemIndices[0][0], and the loop visits it again, which does not
            // change the union.
            for (int slot = 0; slot < scroller.visibleCount; slot++)
                for (int idx = 0; idx < scroller.itemIndices[slot].length; idx++) {
                    Rect2 innerRect = getBounds(menuController.getNodeInfo(scroller.itemIndices[slot][idx]));
                    left = left > innerRect.left ? innerRect.left : left;
                    if (right < innerRect.left + innerRect.width)
                        right = innerRect.left + innerRect.width;
                    top = top > innerRect.top ? innerRect.top : top;
                    if (bottom < innerRect.top + innerRect.height)
                        bottom = innerRect.top + innerRect.height;
                }
        } else {
            top = 0;
            right = 0;
            left = 0;
        }
        return new Rect2(left, top, right - left, bottom - top);
    }

    /**
     * Empties the tree: a fresh root with id 0 and parent -1, marked dirty, and focus -1. path is
     * reset with 100 entries, then pathIds is rebuilt from it.
     */
    public final void reset() {
        focus = -1;
        root = new Panel();
        root.dirty = true;
        root.setId((short) 0);
        root.setParentId(-1);
        path = RandomSource.emptyArray(path, 100);
        updatePath();
    }

    /**
     * Redraws each child of panel without Graphics: children owned by a scroller go through that
     * scroller's drawItemAt, and the others through drawLayers. isSelected is true when the last
     * pathIds entry is this panel's id, so it is the same for every child.
     */
    public void updateNodes(Panel panel, boolean refresh, int index) {
        for (int i = 0; i < panel.getChildren().length && panel.getChildren()[i] != null; i++) {
            if (panel.getChildren()[i].getScroller() != null) {
                int count = RandomSource.length(pathIds);
                boolean isSelected;
                if (count > 0)
                    isSelected = pathIds[count - 1] == panel.getId();
                else
                    isSelected = false;
                panel.getChildren()[i].getScroller().drawItemAt(panel.getChildren()[i].getId(), isSelected, pathIds, refresh, root);
            } else {
                panel.getChildren()[i].drawLayers(false, refresh, root, pathIds);
            }
        }
    }

    /**
     * Must be called before load, since readLayers copies renderer into each window as it is read.
     */
    public void setListener(TextRenderer textRenderer) {
        renderer = textRenderer;
    }

    /**
     * Draws the root's active scroll bar first, then each root child with the root and pathIds.
     * Children owned by a scroller go through drawItemLogged.
     */
    public void paint(Graphics g) {
        Panel panel = root;
        paintScrollBar(g, panel);
        for (int i = 0; i < panel.getChildren().length && panel.getChildren()[i] != null; i++) {
            if (panel.getChildren()[i].getScroller() != null) {
                int count = RandomSource.length(pathIds);
                boolean isSelected;
                if (count > 0)
                    isSelected = pathIds[count - 1] == panel.getId();
                else
                    isSelected = false;

                panel.getChildren()[i].getScroller().drawItemLogged(g, panel.getChildren()[i].getId(), isSelected, pathIds, true, root);
            } else {
                panel.getChildren()[i].draw(g, false, true, root, pathIds);
            }
        }

    }

    /**
     * Draws a bar only when the active scroller has more items than it shows. With a visibleCount
     * of zero or more, that also keeps itemCount above zero for the divisions below.
     */
    public void paintScrollBar(Graphics g, Panel panel) {
        Scroller scroller = panel.getActiveScroller();
        if (scroller != null && scroller.visibleCount < scroller.itemCount) {
            int inset = scroller.barInset;
            Rect2 listBounds = computeLayoutBounds(scroller, this);
            Rect2 track = new Rect2();
            Rect2 thumb = new Rect2();
            // An axis of 0 gives a vertical bar and 1 a horizontal bar; barSide 1 or 2 places
            // it before or after the list. With any other combination, or an empty extent, the bar
            // is drawn at an empty rectangle.
            if (scroller.axis == 0) {
                if (scroller.barSide != 0) {
                    if (scroller.barSide == 1 && listBounds.height != 0) {
                        track = new Rect2(
                                listBounds.left - inset - (scroller.barWidth + (inset << 1)) - 1,
                                listBounds.top,
                                scroller.barWidth + (inset << 1) - 1,
                                listBounds.height
                        );
                        // Same arithmetic as pressScrollers. Example: height 60 and barInset 1
                        // give length 59. With 5 items and 2 visible, the thumb is 11 * 2 + 4 = 26
                        // long and starts 11 further for each hidden leading item.
                        int trackLength = track.height - (inset << 1) + 1;
                        int trackStart = track.top + inset;
                        int thumbLength = trackLength / scroller.itemCount * scroller.visibleCount + trackLength % scroller.itemCount;
                        int thumbStart = trackStart + trackLength / scroller.itemCount * scroller.firstIndex;
                        thumb = new Rect2(inset + track.left, thumbStart, scroller.barWidth, thumbLength);
                    } else if (scroller.barSide == 2 && listBounds.height != 0) {
                        // Right of the list, barInset pixels past its right edge.
                        track = new Rect2(
                                listBounds.left + listBounds.width + inset,
                                listBounds.top,
                                scroller.barWidth + (inset << 1) - 1,
                                listBounds.height
                        );
                        int trackLength = track.height - (inset << 1) + 1;
                        int trackStart = track.top + inset;
                        int thumbLength = trackLength / scroller.itemCount * scroller.visibleCount + trackLength % scroller.itemCount;
                        int thumbStart = trackStart + trackLength / scroller.itemCount * scroller.firstIndex;
                        thumb = new Rect2(inset + track.left, thumbStart, scroller.barWidth, thumbLength);
                    }
                }
            } else if (scroller.axis == 1 && scroller.barSide != 0) {
                if (scroller.barSide == 1 && listBounds.width != 0) {
                    // Above the list: the track's top lies barInset plus the bar's full thickness
                    // above listBounds.top.
                    track = new Rect2(
                            listBounds.left,
                            listBounds.top - inset - (scroller.barWidth + (inset << 1)),
                            listBounds.width,
                            scroller.barWidth + (inset << 1) - 1
                    );
                    int trackLength = track.width - (inset << 1) + 1;
                    int trackStart = track.left + inset;
                    int thumbLength = trackLength / scroller.itemCount * scroller.visibleCount + trackLength % scroller.itemCount;
                    int thumbStart = trackStart + trackLength / scroller.itemCount * scroller.firstIndex;
                    thumb = new Rect2(thumbStart, inset + track.top, thumbLength, scroller.barWidth);
                } else if (scroller.barSide == 2 && listBounds.width != 0) {
                    track = new Rect2(
                            listBounds.left,
                            listBounds.top + listBounds.height + inset,
                            listBounds.width,
                            scroller.barWidth + (inset << 1) - 1
                    );
                    int trackLength = track.width - (inset << 1) + 1;
                    int trackStart = track.left + inset;
                    int thumbLength = trackLength / scroller.itemCount * scroller.visibleCount + trackLength % scroller.itemCount;
                    int thumbStart = trackStart + trackLength / scroller.itemCount * scroller.firstIndex;
                    thumb = new Rect2(thumbStart, inset + track.top, thumbLength, scroller.barWidth);
                }
            }
            // track, track border, thumb
            g.setColorRGB(255, 255, 255);
            g.fillRect(track.left, track.top, track.width, track.height);
            g.setColorRGB(245, 222, 179);
            g.drawRect(track.left, track.top, track.width, track.height);
            // The thumb is filled last, so it sits over both the track fill and its outline.
            g.setColorRGB(95, 158, 160);
            g.fillRect(thumb.left, thumb.top, thumb.width, thumb.height);
        }
    }

    /**
     * Parses a menu layout from resource. The header holds two shorts, then the root's type, id and
     * geometry, then the layer data. Data beyond 20000 bytes does not fit the buffer.
     */
    public void load(String resource, int imageSet, boolean wideFrames) {
        // reset runs first, so a second load starts from an empty tree.
        reset();
        byte[] data = new byte[20000];
        // pos is a one-element array so that every reader can advance the shared offset.
        RandomSource.copyInto(data, resource, 0);
        int[] pos = new int[]{0};
        focus = RandomSource.readShort(data, pos);
        focus = 0;
        // The second header short is read only to move pos past it.
        RandomSource.readShort(data, pos);
        byte type = RandomSource.readByte(data, pos);
        root.setType(type);
        short value = RandomSource.readShort(data, pos);
        root.setId(value);
        value = RandomSource.readShort(data, pos);
        root.setLeft(value, getRoot());
        value = RandomSource.readShort(data, pos);
        root.setTop(value, getRoot());
        value = RandomSource.readShort(data, pos);
        root.setWidth(value, getRoot());
        value = RandomSource.readShort(data, pos);
        root.setHeight(value, getRoot());
        // The root takes nodes slot 0, so readLayers appends its descendants from slot 1 on.
        nodes[0] = root;
        nodeCount = 1;
        readLayers(data, pos, root, imageSet, wideFrames);
        path = RandomSource.emptyArray(pathIds, 50);
        // Gives focus to the first grid or scroller panel in the tree and shows or marks it.
        focusFirst(root, -1, true);
    }

    /**
     * A press at (-1, -1) is ignored. Otherwise every grid cursor is hidden, and focusIds restarts
     * at {0, 0}, so the descent enters the root only when its id is 0. pressPanel then reports
     * whether any node handled the press.
     */
    public boolean pointerPressed(int x, int y, int k) {
        boolean handled = false;
        if (x != -1 || y != -1) {
            setGridHighlights(false, root);
            focusIds = new int[]{0, 0};
            handled = pressPanel(root, x, y);
        }
        return handled;
    }

    /**
     * A press inside the grid's box shows its cursor and moves focus to the grid. The cursor moves
     * to the cell under the point when indexAt finds one; a press between cells still counts as a
     * hit.
     */
    public boolean selectGridAt(GridView grid, int x, int y) {
        boolean hit = true;
        if ((new Rect2(grid.getLeft(), grid.getTop(), grid.getWidth(), grid.getHeight())).contains(x, y)) {
            grid.cursorShown = true;
            path = buildPath(grid.getId());
            if (path == null)
                path = RandomSource.emptyArray(path, 50);
            updatePath();
            int cell = grid.indexAt(x, y);
            if (cell != -1)
                grid.setCursor(cell);
        } else {
            hit = false;
        }
        return hit;
    }

    public Panel getRoot() {
        return root;
    }

    /**
     * Routes a key to the node at path. Panels look the key up in their mask or in the default map
     * and run matching rows until one is handled. Grids map keys 0 to 3 to cursor moves, 5 to
     * action 4 and 7 to leaving the grid. Each action reports its event through sink, handled or
     * not.
     */
    public boolean keyDown(int key) {
        int gridEvent[];

        Component node = searchByPath(root, path, 0);
        boolean handled;
        if (node.getType() != 2) {
            Panel panel = (Panel) node;
            byte keyMap[][];
            if (panel.getMask() != null)
                keyMap = panel.getMask();
            else
                // default mapping: key, action, step, page
                keyMap = new byte[][]{{0, 0, 1, -1}, {1, 1, 1, -1}, {2, 2, 1, -1}, {3, 3, 1, -1},
                        {5, 4, -1, -1}, {7, 5, -1, -1}};
            int event[] = new int[3];
            // event holds vertical focus, horizontal focus and action, seeded with each scroller's
            // current focus or -1.
            if (panel.horizontalScroller != null)
                event[1] = panel.horizontalScroller.focusIndex;
            else
                event[1] = -1;
            if (panel.verticalScroller != null)
                event[0] = panel.verticalScroller.focusIndex;
            else
                event[0] = -1;
            boolean matched = false;
            handled = false;
            // Rows are tried in order. A matching row that is not handled lets later rows for the
            // same key run, and the first handled row ends the loop.
            for (int i = 0; i < keyMap.length; i++) {
                if (keyMap[i][0] != key)
                    continue;
                matched = true;
                switch (keyMap[i][1]) {
                    case 0:

                        event[2] = 0;
                        if (panel.verticalScroller != null) {
                            // With a page value, focus at a page start jumps by page instead of
                            // stepping back. Example: page 2 and focusIndex 3 give 3 % 3 == 0, so
                            // scroll(2) runs; focusIndex 4 calls scrollBack with the step.
                            if (keyMap[i][3] != -1 && panel.verticalScroller.focusIndex % (keyMap[i][3] + 1) == 0)
                                panel.verticalScroller.scroll(keyMap[i][3], root);
                            else
                                panel.verticalScroller.scrollBack(keyMap[i][2], root);
                            event[0] = panel.verticalScroller.focusIndex;
                            // Key events carry an all -1 hit record, since no area was pressed.
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                            handled = true;
                        } else {
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                            handled = false;
                        }
                        break;
                    case 1:

                        event[2] = 1;
                        if (panel.verticalScroller != null) {
                            // Mirror rule at a page end. Example: with page 2, focusIndex 5 gives
                            // 6 % 3 == 0, so scrollBack(2) runs; otherwise scroll moves by the
                            // step.
                            if (keyMap[i][3] != -1 && (panel.verticalScroller.focusIndex + 1) % (keyMap[i][3] + 1) == 0)
                                panel.verticalScroller.scrollBack(keyMap[i][3], root);
                            else
                                panel.verticalScroller.scroll(keyMap[i][2], root);
                            event[0] = panel.verticalScroller.focusIndex;
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                            handled = true;
                        } else {
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                            handled = false;
                        }
                        break;
                    case 2:

                        event[2] = 2;
                        if (panel.horizontalScroller != null) {
                            // Horizontal back move, with the same page rule as action 0 applied to
                            // the horizontal scroller.
                            if (keyMap[i][3] != -1 && panel.horizontalScroller.focusIndex % (keyMap[i][3] + 1) == 0)
                                panel.horizontalScroller.scroll(keyMap[i][3], root);
                            else
                                panel.horizontalScroller.scrollBack(keyMap[i][2], root);
                            event[1] = panel.horizontalScroller.focusIndex;
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                            handled = true;
                        } else {
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                            handled = false;
                        }
                        break;
                    case 3:

                        event[2] = 3;
                        if (panel.horizontalScroller != null) {
                            // Horizontal forward move, with the same page rule as action 1.
                            if (keyMap[i][3] != -1 && (panel.horizontalScroller.focusIndex + 1) % (keyMap[i][3] + 1) == 0)
                                panel.horizontalScroller.scrollBack(keyMap[i][3], root);
                            else
                                panel.horizontalScroller.scroll(keyMap[i][2], root);
                            event[1] = panel.horizontalScroller.focusIndex;
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                            handled = true;
                        } else {
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                            handled = false;
                        }
                        break;
                    // Descends into the focused child of the horizontal scroller, then into that
                    // of the vertical one if that fails. Once focusIndex reaches the length
                    // RandomSource.length reports for visibleIds, firstIndex is subtracted to make
                    // it page-relative. Action 6 reports a descent and 4 a failed one.
                    case 4:

                        if (panel.horizontalScroller != null) {
                            if (panel.horizontalScroller.focusIndex >= RandomSource.length(panel.horizontalScroller.visibleIds))
                                handled = focusFirst(panel, panel.horizontalScroller.visibleIds[panel.horizontalScroller.focusIndex - panel.horizontalScroller.firstIndex], true);
                            else
                                handled = focusFirst(panel, panel.horizontalScroller.visibleIds[panel.horizontalScroller.focusIndex], true);
                        } else {
                            handled = false;
                        }
                        if (!handled && panel.verticalScroller != null) {
                            if (panel.verticalScroller.focusIndex >= RandomSource.length(panel.verticalScroller.visibleIds))
                                handled = focusFirst(panel, panel.verticalScroller.visibleIds[panel.verticalScroller.focusIndex - panel.verticalScroller.firstIndex], true);
                            else
                                handled = focusFirst(panel, panel.verticalScroller.visibleIds[panel.verticalScroller.focusIndex], true);
                        }
                        if (handled) {
                            event[2] = 6;
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                        } else {
                            event[2] = 4;
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                        }
                        break;
                    case 5:

                        // Climbs to the nearest scroller ancestor; action 7 reports success and 5
                        // failure.
                        handled = focusAncestor();
                        if (handled) {
                            event[2] = 7;
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                        } else {
                            event[2] = 5;
                            sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                        }
                        break;

                    // Mask rows with an action outside 0 to 5 match the key but are never handled.
                    default:
                        handled = false;
                        break;
                }
                if (handled)
                    break;
            }
            // Keys 14 to 23 with no map row are reported as actions 8 to 17, for example key 14 as
            // 8, and the method returns false.
            if (!matched) {
                switch (key) {
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        event[2] = key - 6;
                        sink.onMenuEvent(pathIds, event, new int[]{-1, -1, -1, -1, -1});
                        return handled;
                    default:
                        return handled;
                }
            }
            return handled;
        }
        // Grids ignore any mask and use fixed keys; key 5 reports action 4 without changing focus.
        GridView gridView = (GridView) node;
        switch (key) {
            case 0:
                // The result of moveCursorByDir becomes the return value, and the event is sent
                // either way.
                handled = gridView.moveCursorByDir((byte) 0);
                gridEvent = new int[]{-1, -1, 0};
                sink.onMenuEvent(pathIds, gridEvent, new int[]{-1, -1, -1, -1, -1});
                break;
            case 1:

                handled = gridView.moveCursorByDir((byte) 1);
                gridEvent = new int[]{-1, -1, 1};
                sink.onMenuEvent(pathIds, gridEvent, new int[]{-1, -1, -1, -1, -1});
                break;
            case 2:

                handled = gridView.moveCursorByDir((byte) 2);
                gridEvent = new int[]{-1, -1, 2};
                sink.onMenuEvent(pathIds, gridEvent, new int[]{-1, -1, -1, -1, -1});
                break;
            case 3:

                handled = gridView.moveCursorByDir((byte) 3);
                gridEvent = new int[]{-1, -1, 3};
                sink.onMenuEvent(pathIds, gridEvent, new int[]{-1, -1, -1, -1, -1});
                break;
            case 5:

                gridEvent = new int[]{-1, -1, 4};
                sink.onMenuEvent(pathIds, gridEvent, new int[]{-1, -1, -1, -1, -1});
                handled = true;
                break;
            case 7:

                // Leaving a grid hides its cursor and reports 7. With no scroller ancestor, the
                // grid keeps focus and 5 is reported.
                handled = focusAncestor();
                if (handled) {
                    gridView.cursorShown = false;
                    gridEvent = new int[]{-1, -1, 7};
                    sink.onMenuEvent(pathIds, gridEvent, new int[]{-1, -1, -1, -1, -1});
                    break;
                }
                gridEvent = new int[]{-1, -1, 5};
                sink.onMenuEvent(pathIds, gridEvent, new int[]{-1, -1, -1, -1, -1});
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Redraws the root's children through updateNodes with refresh set.
     */
    public void refresh() {
        updateNodes(root, true, focus);
    }

    /**
     * Disposes the root and drops the controller's references. load calls reset, which makes a new
     * root and path, but slotCodes, sink and nodes stay null.
     */
    public void release() {
        root.dispose();
        slotCodes = null;
        path = null;
        pathIds = null;
        sink = null;
        focusIds = null;
        nodes = null;
    }
}
