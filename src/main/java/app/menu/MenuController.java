package app.menu;

import app.pet.RandomSource;
import app.ui.Graphics;
import game.Game;

public class MenuController {

    private Panel root;
    private int[] focusIds;
    private TextRenderer listener;
    private Component[] nodes = new Component[200];
    private int nodeCount = 0;
    public int focus = -1;
    // key codes reported for the fixed slots at the start of each scroller's page map
    private int[] slotCodes = {0, 1, 2, 3, 5, 6, 7, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
    public int[] path = null;
    public int[] pathIds = null;
    private Transformer sink;

    public MenuController(Transformer transformer) {
        sink = transformer;
        reset();
    }

    /**
     * Follows the child indices in ai starting at position i and returns the node reached. An
     * empty path returns v itself.
     */
    private Component searchByPath(Component v, int[] ai, int i) {
        if (RandomSource.length(ai) == 0)
            return v;
        for (int j = RandomSource.length(ai) - 1; i != j; i++)
            v = v.getChildren()[ai[i]];

        return v.getChildren()[ai[i]];
    }

    /**
     * For a panel, getBounds returns the union of its children's bounds, taken recursively; other
     * components and panels without children return their own rectangle. Children are scanned up
     * to the first null slot.
     */
    private Rect2 getBounds(Component v) {
        Rect2 rect2;
        if (v.getType() != 0) {
            rect2 = new Rect2(v.getLeft(), v.getTop(), v.getWidth(), v.getHeight());
        } else {
            Panel v2 = (Panel) v;
            if (v2.getChildren() == null || v2.getChildren()[0] == null)
                rect2 = new Rect2(v.getLeft(), v.getTop(), v.getWidth(), v.getHeight());
            else {
                // union of the bounds of all children
                Rect2 rect3 = getBounds(v2.getChildren()[0]);
                int k = rect3.left;
                int width = rect3.left + rect3.width;
                int height = rect3.top;
                int w = rect3.top + rect3.height;
                for (int j = 0; j < v2.getChildren().length && v2.getChildren()[j] != null; j++) {
                    rect3 = getBounds(v2.getChildren()[j]);
                    if (k > rect3.left)
                        k = rect3.left;
                    if (width < rect3.left + rect3.width)
                        width = rect3.left + rect3.width;
                    if (height > rect3.top)
                        height = rect3.top;
                    if (w < rect3.top + rect3.height)
                        w = rect3.top + rect3.height;
                }

                // Here k, height, width and w hold the min left, min top, max right and max
                // bottom, so the union is built from their differences.
                rect2 = new Rect2(k, height, width - k, w - height);
            }
        }
        return rect2;
    }

    private void resetDrawed(boolean flag, Panel node) {
        for (int i = 0; i != node.getChildren().length && node.getChildren()[i] != null; i++)
            if (node.getChildren()[i].getType() == 0) {
                resetDrawed(flag, (Panel) node.getChildren()[i]);
            } else if (node.getChildren()[i].getType() == 2) {
                ((GridView) node.getChildren()[i]).hasForeground = flag;
            }

    }

    private void readLayers(byte[] data, int[] pos, Panel parent, int imageSet, boolean flag) {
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
        byte scrollerCount = RandomSource.readByte(data, pos);
        for (int i = 0; i < scrollerCount; i++) {
            byte orientation = RandomSource.readByte(data, pos);
            Scroller scroller = new Scroller(orientation);
            scroller.wrapAround = RandomSource.readByte(data, pos) != 0;
            scroller.visibleCount = RandomSource.readShort(data, pos);
            scroller.itemCount = RandomSource.readShort(data, pos);
            scroller.scrollMode = RandomSource.readByte(data, pos);
            scroller.offset = RandomSource.readByte(data, pos);
            for (int j = 0; j < scroller.itemCount; j++) {
                short id = RandomSource.readShort(data, pos);
                // itemCount must not exceed the capacity of visibleIds, or this store throws.
                scroller.visibleIds[j] = id;
                short length = RandomSource.readShort(data, pos);
                byte[] text = new byte[length];
                for (int k = 0; k < length; k++) {
                    text[k] = RandomSource.readByte(data, pos);
                }
                scroller.items.addElement(RandomSource.toText(text));
            }
            // The first slotCodes.length slots hold fixed key areas; the slots after them map one
            // to one onto the visible item positions. Every slot starts as an empty array so
            // hit-testing can walk them without null checks.
            scroller.pageMap = new int[scroller.visibleCount + slotCodes.length][][];
            for (int j = 0; j < scroller.pageMap.length; j++) {
                scroller.pageMap[j] = new int[0][];
            }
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
                // Slot numbers come from the data and must lie below visibleCount +
                // slotCodes.length, or this store throws.
                scroller.pageMap[slot] = rects;
            }
            if (orientation == 0) {
                parent.primaryBackground = scroller;
            } else {
                parent.secondaryBackground = scroller;
            }
        }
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
                panel.setParentId(parent.getId());
                // A child is owned by whichever scroller lists its id; when both list it, the
                // horizontal scroller wins because it is assigned last.
                if (parent.primaryBackground != null) {
                    for (int j = 0; j < parent.primaryBackground.visibleIds.length; j++) {
                        if (parent.primaryBackground.visibleIds[j] == panel.getId()) {
                            panel.setBackground(parent.primaryBackground);
                            break;
                        }
                    }
                }
                if (parent.secondaryBackground != null) {
                    for (int j = 0; j < parent.secondaryBackground.visibleIds.length; j++) {
                        if (parent.secondaryBackground.visibleIds[j] == panel.getId()) {
                            panel.setBackground(parent.secondaryBackground);
                            break;
                        }
                    }
                }
                nodes[nodeCount] = panel;
                nodeCount++;
                // Children are stored at their read position, so the data's child count must fit
                // the parent's child array.
                parent.getChildren()[i] = panel;
                // Recursion consumes the whole subtree before the next sibling is read, so the
                // byte layout is depth first.
                readLayers(data, pos, (Panel) parent.getChildren()[i], imageSet, flag);
            } else if (type == 1) {
                Window window = new Window();
                window.setType(type);
                window.setId(RandomSource.readShort(data, pos));
                window.setLeft(RandomSource.readShort(data, pos), getRoot());
                window.setTop(RandomSource.readShort(data, pos), getRoot());
                window.setWidth(RandomSource.readShort(data, pos), getRoot());
                window.setHeight(RandomSource.readShort(data, pos), getRoot());
                window.refreshLabel();
                window.renderer = listener;
                short length = RandomSource.readShort(data, pos);
                byte[] text = new byte[length];
                for (int j = 0; j < length; j++) {
                    text[j] = RandomSource.readByte(data, pos);
                }
                window.getLabel().displayText = RandomSource.toText(text);
                window.getLabel().padding = RandomSource.readByte(data, pos);
                window.getLabel().iconPadding = RandomSource.readByte(data, pos);
                window.getLabel().wrapText = RandomSource.readByte(data, pos) != 0;
                window.getLabel().normalColor = RandomSource.readInt(data, pos);
                window.getLabel().hoverColor = RandomSource.readInt(data, pos);
                window.getLabel().pressedColor = RandomSource.readInt(data, pos);
                short imageId = RandomSource.readShort(data, pos);
                byte imageFlags = RandomSource.readByte(data, pos);
                if (imageId < 0) {
                    window.getLabel().normalIcon = null;
                } else {
                    window.getLabel().normalIcon = new Indicator();
                    window.getLabel().normalIcon.mode = imageFlags;
                    window.getLabel().normalIcon.setSpriteId(imageId);
                }
                window.getLabel().inactiveColor = RandomSource.readInt(data, pos);
                window.getLabel().inactiveHoverColor = RandomSource.readInt(data, pos);
                window.getLabel().inactiveAccent = RandomSource.readInt(data, pos);
                short focusImageId = RandomSource.readShort(data, pos);
                byte focusImageFlags = RandomSource.readByte(data, pos);
                if (focusImageId < 0) {
                    window.getLabel().pressedIcon = null;
                } else {
                    window.getLabel().pressedIcon = new Indicator();
                    window.getLabel().pressedIcon.setSpriteId(focusImageId);
                    window.getLabel().pressedIcon.mode = focusImageFlags;
                }
                window.getLabel().style = RandomSource.readByte(data, pos);
                // Images are loaded only after imageFlags is read, because the load takes those
                // flags.
                if (window.getLabel().normalIcon != null) {
                    window.getLabel().normalIcon.init(imageSet, flag, window.getLabel().style);
                }
                if (window.getLabel().pressedIcon != null) {
                    window.getLabel().pressedIcon.init(imageSet, flag, window.getLabel().style);
                }
                window.setParentId(parent.getId());
                if (parent.primaryBackground != null) {
                    for (int j = 0; j < parent.primaryBackground.visibleIds.length; j++) {
                        if (parent.primaryBackground.visibleIds[j] == window.getId()) {
                            window.setBackground(parent.primaryBackground);
                            break;
                        }
                    }
                }
                if (parent.secondaryBackground != null) {
                    for (int j = 0; j < parent.secondaryBackground.visibleIds.length; j++) {
                        if (parent.secondaryBackground.visibleIds[j] == window.getId()) {
                            window.setBackground(parent.secondaryBackground);
                            break;
                        }
                    }
                }
                nodes[nodeCount] = window;
                nodeCount++;
                parent.getChildren()[i] = window;
                window.textAlign = RandomSource.readByte(data, pos);
                window.textStyle = RandomSource.readByte(data, pos);
            } else if (type == 2) {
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
                grid.setPaddingTop(RandomSource.readByte(data, pos));
                grid.setPaddingLeft(RandomSource.readByte(data, pos));
                grid.setFirstRowWrap(RandomSource.readByte(data, pos));
                grid.setLastRowWrap(RandomSource.readByte(data, pos));
                grid.setLastColumnWrap(RandomSource.readByte(data, pos));
                grid.setColumnWrap(RandomSource.readByte(data, pos));
                grid.fillColor = RandomSource.readInt(data, pos);
                short backgroundId = RandomSource.readShort(data, pos);
                byte backgroundFlags = RandomSource.readByte(data, pos);
                if (backgroundId < 0) {
                    grid.background = null;
                } else {
                    grid.background = new Indicator();
                    grid.background.setSpriteId(backgroundId);
                    grid.background.mode = backgroundFlags;
                    grid.background.init(imageSet, flag, backgroundFlags);
                }
                short cursorId = RandomSource.readShort(data, pos);
                byte cursorFlags = RandomSource.readByte(data, pos);
                if (cursorId < 0) {
                    grid.foreground = null;
                } else {
                    grid.foreground = new Indicator();
                    grid.foreground.setSpriteId(cursorId);
                    grid.foreground.mode = cursorFlags;
                    grid.foreground.init(imageSet, flag, cursorFlags);
                }
                short cursor = RandomSource.readShort(data, pos);
                byte cellMode = RandomSource.readByte(data, pos);
                // Mode 0 uses default cells; mode 1 reads a sparse list of cells addressed by
                // index. Any other mode leaves cells unset and reads no further cell bytes.
                if (cellMode == 0) {
                    grid.cells = grid.buildCells();
                } else if (cellMode == 1) {
                    grid.cells = grid.createEmptyCells(grid.getColumns(), grid.getRows());
                    short cellCount = RandomSource.readShort(data, pos);
                    for (int j = 0; j < cellCount; j++) {
                        short cellIndex = RandomSource.readShort(data, pos);
                        short c6 = RandomSource.readShort(data, pos);
                        byte b7 = RandomSource.readByte(data, pos);
                        short c7 = RandomSource.readShort(data, pos);
                        short c8 = RandomSource.readShort(data, pos);
                        short c9 = RandomSource.readShort(data, pos);
                        short c10 = RandomSource.readShort(data, pos);
                        grid.cells[cellIndex] = new Frame(c6, b7, c7, c8, c9, c10);
                    }
                }
                grid.setCursor(cursor);
                grid.setParentId(parent.getId());
                if (parent.primaryBackground != null) {
                    for (int j = 0; j < parent.primaryBackground.visibleIds.length; j++) {
                        if (parent.primaryBackground.visibleIds[j] == grid.getId()) {
                            grid.attachScroller(parent.primaryBackground);
                            break;
                        }
                    }
                }
                if (parent.secondaryBackground != null) {
                    for (int j = 0; j < parent.secondaryBackground.visibleIds.length; j++) {
                        if (parent.secondaryBackground.visibleIds[j] == grid.getId()) {
                            grid.attachScroller(parent.secondaryBackground);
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
     * Hit-tests a press at (i, j) against a panel on the focus chain. It tries the vertical
     * scroller's areas, then the horizontal scroller's only if nothing was handled, then the
     * children in order, and stops at the first handler. It returns false when the panel is not in
     * focusIds.
     */
    private boolean setSubTile(Panel v, int i, int j) {
        int l = -1;
        int i1 = -1;
        int k = -1;
        int j1 = -1;
        int byte0 = -1;
        boolean found;
        int k1 = 0;
        do {
            if (k1 == focusIds.length) {
                found = false;
                break;
            }
            if (v.getId() == focusIds[k1]) {
                found = true;
                break;
            }
            k1++;
        } while (true);
        boolean flag;
        if (!found) {
            flag = false;
        } else {
            // The focused item ids are written into focusIds before the scroller checks, so a
            // descendant on the focus chain matches when the children are searched.
            if (v.secondaryBackground != null && v.secondaryBackground.focusIndex != -1)
                focusIds[0] = v.secondaryBackground.visibleIds[v.secondaryBackground.focusIndex];
            if (v.primaryBackground != null && v.primaryBackground.focusIndex != -1)
                focusIds[1] = v.primaryBackground.visibleIds[v.primaryBackground.focusIndex];

            if (v.primaryBackground != null) {
                Scroller m = v.primaryBackground;
                for (int i2 = 0; i2 != m.pageMap.length; i2++) {
                    // A fixed slot yields only its key code; it sets no item, so no path is
                    // rebuilt for it.
                    if (i2 < slotCodes.length) {
                        for (int l1 = 0; l1 != m.pageMap[i2].length; l1++) {
                            if ((new Rect2(m.pageMap[i2][l1][0], m.pageMap[i2][l1][1], m.pageMap[i2][l1][2], m.pageMap[i2][l1][3])).contains(i, j)) {
                                j1 = slotCodes[i2];
                                break;
                            }
                        }
                    } else {
                        for (int l1 = 0; l1 != m.pageMap[i2].length; l1++) {
                            if ((new Rect2(m.pageMap[i2][l1][0], m.pageMap[i2][l1][1], m.pageMap[i2][l1][2], m.pageMap[i2][l1][3])).contains(i, j)) {
                                l = i2 - slotCodes.length;
                                k = v.getId();
                                j1 = m.pageMap[i2][l1][4];
                                byte0 = 0;
                                i1 = l1;
                                break;
                            }
                            if (k != -1) {
                                break;
                            }
                        }
                    }
                }
                if (k == -1) {
                    path = RandomSource.resize(path, 50);
                } else {
                    path = buildPath(k);
                    if (path == null)
                        path = RandomSource.resize(path, 50);
                    updatePath();
                    // The tapped row is offset by the first visible row to give the absolute item
                    // index.
                    m.focusIndex = m.firstIndex + l;
                }
                // A row past the last item is taken as the last item; an empty list keeps focus 0.
                if (m.focusIndex > m.itemCount - 1) {
                    l = m.itemCount - 1;
                    m.focusIndex = Math.max(l, 0);
                }
                // Nothing is recorded unless an item row or a fixed key area was hit.
                if (l == -1 && j1 == -1) {
                    flag = false;
                } else {
                    flag = true;
                    sink.transform(path, new int[]{m.focusIndex, -1, -1}, new int[]{k, l, i1, j1, byte0});
                }
                // vertical scroll bar beside the list
                int k2 = m.columns;
                Rect2 rect = computeLayoutBounds(m, this);
                Rect2 rect1 = new Rect2();
                Rect2 rect2 = new Rect2();
                if (m.gapSize == 1 && rect.height != 0) {
                    // The bar sits left of the list: its width is pageSize plus a columns-wide
                    // inset on both sides, less one, with a further columns-wide gap and one pixel
                    // before the list's left edge.
                    rect1 = new Rect2(
                            rect.left - k2 - (m.pageSize + (k2 << 1)) - 1,
                            rect.top,
                            m.pageSize + (k2 << 1) - 1,
                            rect.height
                    );
                    // Usable track length is the bar height minus a columns-wide inset at each
                    // end, plus one. Example: height 105, columns 2 gives 105 - 4 + 1 = 102.
                    int l2 = rect1.height - (k2 << 1) + 1;
                    int i3 = rect1.top + k2;
                    // Thumb length is the track length scaled by visibleCount/itemCount using
                    // integer division, plus the remainder so the thumb fills out rounding.
                    // Example: track 101, 10 items, 4 visible gives 101/10*4 + 101%10 = 40 + 1 =
                    // 41. An itemCount of zero would throw ArithmeticException here.
                    int k3 = l2 / m.itemCount * m.visibleCount + l2 % m.itemCount;
                    // Thumb start moves by whole track-per-item steps for each item scrolled past.
                    // Example: track 101, 10 items, firstIndex 3 puts the thumb 10*3 = 30 below
                    // the track top.
                    int i4 = i3 + l2 / m.itemCount * m.firstIndex;
                    rect2 = new Rect2(k2 + rect1.left, i4, m.pageSize, k3);
                } else if (m.gapSize == 2 && rect.height != 0) {
                    // The bar sits right of the list, separated from it by a columns-wide gap.
                    rect1 = new Rect2(
                            rect.left + rect.width + k2,
                            rect.top,
                            m.pageSize + (k2 << 1) - 1,
                            rect.height
                    );
                    int l2 = rect1.height - (k2 << 1) + 1;
                    int i3 = rect1.top + k2;
                    int k3 = l2 / m.itemCount * m.visibleCount + l2 % m.itemCount;
                    int i4 = i3 + l2 / m.itemCount * m.firstIndex;
                    rect2 = new Rect2(k2 + rect1.left, i4, m.pageSize, k3);
                }
                // A press on the track outside the thumb pages one item towards the press;
                // firstIndex stays within 0 and itemCount - visibleCount.
                if (rect1.contains(i, j)) {
                    if (j < rect2.top) {
                        if (--m.firstIndex < 0)
                            m.firstIndex = 0;
                    }
                    if (j > rect2.top + rect2.height)
                        if (++m.firstIndex > m.itemCount - m.visibleCount)
                            m.firstIndex = m.itemCount - m.visibleCount;
                }
            } else {
                flag = false;
            }

            if (v.secondaryBackground != null && !flag) {
                Scroller m = v.secondaryBackground;
                for (int j2 = 0; j2 != m.pageMap.length; j2++) {
                    if (j2 < slotCodes.length) {
                        for (int i3 = 0; i3 != m.pageMap[j2].length; i3++) {
                            if ((new Rect2(m.pageMap[j2][i3][0], m.pageMap[j2][i3][1], m.pageMap[j2][i3][2], m.pageMap[j2][i3][3]))
                                    .contains(i, j)) {
                                j1 = slotCodes[j2];
                                break;
                            }
                        }
                    } else {
                        for (int i3 = 0; i3 != m.pageMap[j2].length; i3++) {
                            if ((new Rect2(m.pageMap[j2][i3][0], m.pageMap[j2][i3][1], m.pageMap[j2][i3][2], m.pageMap[j2][i3][3]))
                                    .contains(i, j)) {
                                l = j2 - slotCodes.length;
                                k = v.getId();
                                j1 = m.pageMap[j2][i3][4];
                                byte0 = 1;
                                i1 = i3;
                                break;
                            }
                            if (k != -1) {
                                break;
                            }
                        }
                    }
                }
                if (k == -1) {
                    path = RandomSource.resize(path, 50);
                } else {
                    path = buildPath(k);
                    if (path == null)
                        path = RandomSource.resize(path, 50);
                    updatePath();
                    m.focusIndex = m.firstIndex + l;
                }
                if (m.focusIndex > m.itemCount - 1) {
                    l = m.itemCount - 1;
                    m.focusIndex = Math.max(l, 0);
                }
                if (l != -1 || j1 != -1) {
                    flag = true;
                    sink.transform(path, new int[]{-1, m.focusIndex, -1}, new int[]{k, l, i1, j1, byte0});
                }
                // horizontal scroll bar above or below the list
                int k2 = m.columns;
                Rect2 rect = computeLayoutBounds(m, this);
                Rect2 rect1 = new Rect2();
                Rect2 rect2 = new Rect2();
                if (m.gapSize == 1 && rect.width != 0) {
                    // The bar sits above the list, separated from it by a columns-wide gap.
                    rect1 = new Rect2(
                            rect.left,
                            rect.top - k2 - (m.pageSize + (k2 << 1)),
                            rect.width,
                            m.pageSize + (k2 << 1) - 1
                    );
                    int l2 = rect1.width - (k2 << 1) + 1;
                    int i3 = rect1.left + k2;
                    int k3 = l2 / m.itemCount * m.visibleCount + l2 % m.itemCount;
                    int i4 = i3 + l2 / m.itemCount * m.firstIndex;
                    rect2 = new Rect2(i4, rect1.top + k2, k3, m.pageSize);
                }
                if (m.gapSize == 2 && rect.width != 0) {
                    // The bar sits below the list, separated from it by a columns-wide gap.
                    rect1 = new Rect2(
                            rect.left,
                            rect.top + rect.height + k2,
                            rect.width,
                            m.pageSize + (k2 << 1) - 1
                    );
                    int l2 = rect1.width - (k2 << 1) + 1;
                    int i3 = rect1.left + k2;
                    int k3 = l2 / m.itemCount * m.visibleCount + l2 % m.itemCount;
                    int i4 = i3 + l2 / m.itemCount * m.firstIndex;
                    rect2 = new Rect2(i4, k2 + rect1.top, k3, m.pageSize);
                }
                // A press on the track outside the thumb pages one item towards the press;
                // firstIndex stays within 0 and itemCount - visibleCount.
                if (rect1.contains(i, j)) {
                    if (i < rect2.left) {
                        if (--m.firstIndex < 0)
                            m.firstIndex = 0;
                    }
                    if (i > rect2.left + rect2.width)
                        if (++m.firstIndex > m.itemCount - m.visibleCount)
                            m.firstIndex = m.itemCount - m.visibleCount;
                }
            }
            if (!flag) {
                for (int i10 = 0; i10 != v.getChildren().length && v.getChildren()[i10] != null; i10++) {
                    if (v.getChildren()[i10].getType() == 0) {
                        flag = setSubNode((Panel) v.getChildren()[i10], i, j);
                    } else if (v.getChildren()[i10].getType() == 2) {
                        flag = selectGridAt((GridView) v.getChildren()[i10], i, j);
                    }
                    if (flag) {
                        return flag;
                    }
                }
            }
        }
        return flag;
    }

    private boolean setMission(Component v, int i, boolean flag) {
        boolean flag1 = false;
        if (v.getType() != 1) {
            int j = findFocusable(v, i, true);
            if (j != -1) {
                path = buildPath(j);
                if (path == null)
                    path = RandomSource.resize(path, 50);
                updatePath();
                flag1 = true;
            }
        }
        return flag1;
    }

    /**
     * Returns the id of the first component that can take focus: a grid, or a panel that has a
     * scroller, searching depth first and skipping components whose type is 1. When i is not -1,
     * only the direct child whose id is i is searched. When flag is set, the found grid is marked
     * foreground, or the found panel is marked dirty.
     */
    private int findFocusable(Component v, int i, boolean flag) {
        int j;
        if (v.getType() == 2 && i == -1) {
            if (flag)
                ((GridView) v).hasForeground = true;
            j = v.getId();
        } else if (((Panel) v).primaryBackground == null && ((Panel) v).secondaryBackground == null || i != -1) {
            for (int k = 0; k < v.getChildren().length && v.getChildren()[k] != null; k++) {
                if (v.getChildren()[k].getType() != 1 && (i == -1 || v.getChildren()[k].getId() == i)) {
                    j = findFocusable(v.getChildren()[k], -1, flag);
                    if (j != -1)
                        return j;
                }
            }
            j = -1;
        } else {
            if (flag)
                ((Panel) v).dirty = true;
            j = v.getId();
        }
        return j;
    }

    /**
     * Handles a press inside an unmasked panel on the focus chain. A tap on a non-focused item
     * with code -1 replays direction keys until the focus reaches it. Other item taps are recorded
     * straight away; action 6 stands for code -1. Masked panels, and presses that hit no item row,
     * fall through to setSubTile.
     */
    private boolean setSubNode(Panel v, int i, int j) {
        if (v.getMask() == null) {
            boolean found;
            int k1 = 0;
            do {
                if (k1 == focusIds.length) {
                    found = false;
                    break;
                }
                if (v.getId() == focusIds[k1]) {
                    found = true;
                    break;
                }
                k1++;
            } while (true);
            if (!found)
                return false;

            if (v.secondaryBackground != null && v.secondaryBackground.focusIndex != -1)
                focusIds[0] = v.secondaryBackground.visibleIds[v.secondaryBackground.focusIndex];
            if (v.primaryBackground != null && v.primaryBackground.focusIndex != -1)
                focusIds[1] = v.primaryBackground.visibleIds[v.primaryBackground.focusIndex];

            if (v.primaryBackground != null) {
                Scroller m = v.primaryBackground;
                for (int i2 = 0; i2 != m.pageMap.length; i2++) {
                    if (i2 >= slotCodes.length) {
                        for (int l1 = 0; l1 != m.pageMap[i2].length; l1++) {
                            if ((new Rect2(m.pageMap[i2][l1][0], m.pageMap[i2][l1][1], m.pageMap[i2][l1][2], m.pageMap[i2][l1][3])).contains(i, j)) {
                                int code = m.pageMap[i2][l1][4];
                                int target = m.firstIndex + (i2 - slotCodes.length);
                                if (target != m.focusIndex && code == -1) {
                                    // move the focus step by step with simulated key presses
                                    int step;
                                    if (target > m.focusIndex)
                                        step = 1;
                                    else
                                        step = -1;
                                    boolean pointer = app.pet.PurchaseScene.hasSelection();
                                    // In pointer mode one step fewer is stepped by keys and the
                                    // last step is a press at a fixed screen point, so the total
                                    // movement matches the row distance.
                                    int abs = Math.abs(target - m.focusIndex);
                                    if (pointer)
                                        abs--;
                                    for (int n = 0; n < abs; n++) {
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
                                int id = v.getId();
                                int action = code == -1 ? 6 : code;
                                sink.transform(path, new int[]{m.focusIndex, -1, -1}, new int[]{id, target, l1, action, 0});
                                return true;
                            }
                        }
                    }
                }
            }
            if (v.secondaryBackground != null) {
                Scroller m = v.secondaryBackground;
                for (int i2 = 0; i2 != m.pageMap.length; i2++) {
                    if (i2 >= slotCodes.length) {
                        for (int l1 = 0; l1 != m.pageMap[i2].length; l1++) {
                            if ((new Rect2(m.pageMap[i2][l1][0], m.pageMap[i2][l1][1], m.pageMap[i2][l1][2], m.pageMap[i2][l1][3])).contains(i, j)) {
                                int code = m.pageMap[i2][l1][4];
                                int target = m.firstIndex + (i2 - slotCodes.length);
                                if (target != m.focusIndex && code == -1) {
                                    int step;
                                    if (target > m.focusIndex)
                                        step = 1;
                                    else
                                        step = -1;
                                    boolean pointer = app.pet.PurchaseScene.hasSelection();
                                    int abs = Math.abs(target - m.focusIndex);
                                    if (pointer)
                                        abs--;
                                    // Key 7 and key 5 bracket the horizontal stepping; these are
                                    // the keys the default mapping gives actions 5 and 4.
                                    keyDown(7);
                                    for (int n = 0; n < abs; n++) {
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
                                int id = v.getId();
                                int action = code == -1 ? 6 : code;
                                sink.transform(path, new int[]{-1, m.focusIndex, -1}, new int[]{id, target, l1, action, 1});
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return setSubTile(v, i, j);
    }

    /**
     * The path is built by walking up through parent ids until a node whose parent id is -1, which is
     * the root. Each level's child position is written at element 0.
     */
    private int[] buildPath(int i) {
        int[] ai = RandomSource.resize(null, 50);
        // walk from the node up to the root, prepending each child index
        for (Component v = RandomSource.findNode(root, i);
             v.getParentId() != -1;
             v = RandomSource.findNode(root, v.getParentId())) {
            Component v2 = RandomSource.findNode(root, v.getParentId());
            for (int j = 0; j < v2.getChildren().length && v2.getChildren()[j] != null; j++)
                if (v2.getChildren()[j].getId() == v.getId()) {
                    RandomSource.setElement(ai, 0, j);
                    break;
                }

        }

        return ai;
    }

    /**
     * Moves focus to the nearest ancestor on pathIds, excluding the current node, that has a
     * scroller. It returns false and keeps the path when no such ancestor exists.
     */
    private boolean focusAncestor() {
        boolean flag = false;
        int i = -1;
        for (int j = RandomSource.length(pathIds) - 2; j >= 0; j--) {
            Component v = RandomSource.findNode(root, pathIds[j]);
            if (((Panel) v).primaryBackground != null || ((Panel) v).secondaryBackground != null) {
                ((Panel) v).dirty = true;
                i = v.getId();
                flag = true;
                break;
            }
        }
        if (flag) {
            path = buildPath(i);
            if (path == null)
                path = RandomSource.resize(path, 50);
            updatePath();
        }
        return flag;
    }

    /**
     * Rebuilds pathIds from path: element 0 is the root id, and each following element is the id
     * of the child that the next path index selects. path must end with -1 or run out.
     */
    private void updatePath() {
        pathIds = RandomSource.resize(pathIds, 50);
        int i = 0;
        Component v = root;
        for (pathIds[0] = v.getId(); i < path.length && path[i] != -1; pathIds[++i] = v.getId())
            v = v.getChildren()[path[i]];

    }

    public Component getNodeInfo(int index) {
        return RandomSource.findNode(root, index);
    }

    /**
     * Returns the box around the items a scroller shows. It uses visibleIds when the first one is
     * set, otherwise itemIndices, and an empty box at the origin when neither is available.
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
            // This loop assumes visibleCount is at least 1; with 0 it never reaches its end and
            // reads past visibleIds.
            for (int code = 1; code != scroller.visibleCount; code++) {
                Rect2 innerRect = getBounds(menuController.getNodeInfo(scroller.visibleIds[code]));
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
            for (int code = 0; code < scroller.visibleCount; code++)
                for (int idx = 0; idx < scroller.itemIndices[code].length; idx++) {
                    Rect2 innerRect = getBounds(menuController.getNodeInfo(scroller.itemIndices[code][idx]));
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
     * Starts from a fresh root with id 0 and parent index -1; buildPath relies on that -1 to stop
     * at the root.
     */
    public final void reset() {
        focus = -1;
        root = new Panel();
        root.dirty = true;
        root.setId((short) 0);
        root.setParentId(-1);
        path = RandomSource.resize(path, 100);
        updatePath();
    }

    public void updateNodes(Panel v, boolean flag, int index) {
        for (int i = 0; i < v.getChildren().length && v.getChildren()[i] != null; i++) {
            if (v.getChildren()[i].getBackground() != null) {
                int n = RandomSource.length(pathIds);
                boolean rp;
                if (n > 0)
                    rp = pathIds[n - 1] == v.getId();
                else
                    rp = false;
                v.getChildren()[i].getBackground().drawItemAt(v.getChildren()[i].getId(), rp, pathIds, flag, root);
            } else {
                v.getChildren()[i].drawLayers(false, flag, root, pathIds);
            }
        }
    }

    public void setListener(TextRenderer textRenderer) {
        listener = textRenderer;
    }

    public void paint(Graphics g) {
        Panel v = root;
        paintScrollBar(g, v);
        for (int i = 0; i < v.getChildren().length && v.getChildren()[i] != null; i++) {
            if (v.getChildren()[i].getBackground() != null) {
                int n = RandomSource.length(pathIds);
                boolean rp;
                if (n > 0)
                    rp = pathIds[n - 1] == v.getId();
                else
                    rp = false;

                v.getChildren()[i].getBackground().drawItemLogged(g, v.getChildren()[i].getId(), rp, pathIds, true, root);
            } else {
                v.getChildren()[i].draw(g, false, true, root, pathIds);
            }
        }

    }

    public void paintScrollBar(Graphics g, Panel v) {
        Scroller m = v.getActiveBackground();
        if (m != null && m.visibleCount < m.itemCount) {
            int k2 = m.columns;
            Rect2 rect = computeLayoutBounds(m, this);
            Rect2 rect1 = new Rect2();
            Rect2 rect2 = new Rect2();
            // A capacity of 0 gives a vertical bar and 1 a horizontal bar; gapSize 1 or 2 places
            // it before or after the list. With any other combination, or an empty extent, the bar
            // is drawn at an empty rectangle.
            if (m.capacity == 0) {
                if (m.gapSize != 0) {
                    if (m.gapSize == 1 && rect.height != 0) {
                        rect1 = new Rect2(
                                rect.left - k2 - (m.pageSize + (k2 << 1)) - 1,
                                rect.top,
                                m.pageSize + (k2 << 1) - 1,
                                rect.height
                        );
                        int l2 = rect1.height - (k2 << 1) + 1;
                        int i3 = rect1.top + k2;
                        int k3 = l2 / m.itemCount * m.visibleCount + l2 % m.itemCount;
                        int i4 = i3 + l2 / m.itemCount * m.firstIndex;
                        rect2 = new Rect2(k2 + rect1.left, i4, m.pageSize, k3);
                    } else if (m.gapSize == 2 && rect.height != 0) {
                        rect1 = new Rect2(
                                rect.left + rect.width + k2,
                                rect.top,
                                m.pageSize + (k2 << 1) - 1,
                                rect.height
                        );
                        int l2 = rect1.height - (k2 << 1) + 1;
                        int i3 = rect1.top + k2;
                        int k3 = l2 / m.itemCount * m.visibleCount + l2 % m.itemCount;
                        int i4 = i3 + l2 / m.itemCount * m.firstIndex;
                        rect2 = new Rect2(k2 + rect1.left, i4, m.pageSize, k3);
                    }
                }
            } else if (m.capacity == 1 && m.gapSize != 0) {
                if (m.gapSize == 1 && rect.width != 0) {
                    rect1 = new Rect2(
                            rect.left,
                            rect.top - k2 - (m.pageSize + (k2 << 1)),
                            rect.width,
                            m.pageSize + (k2 << 1) - 1
                    );
                    int l2 = rect1.width - (k2 << 1) + 1;
                    int i3 = rect1.left + k2;
                    int k3 = l2 / m.itemCount * m.visibleCount + l2 % m.itemCount;
                    int i4 = i3 + l2 / m.itemCount * m.firstIndex;
                    rect2 = new Rect2(i4, k2 + rect1.top, k3, m.pageSize);
                } else if (m.gapSize == 2 && rect.width != 0) {
                    rect1 = new Rect2(
                            rect.left,
                            rect.top + rect.height + k2,
                            rect.width,
                            m.pageSize + (k2 << 1) - 1
                    );
                    int l2 = rect1.width - (k2 << 1) + 1;
                    int i3 = rect1.left + k2;
                    int k3 = l2 / m.itemCount * m.visibleCount + l2 % m.itemCount;
                    int i4 = i3 + l2 / m.itemCount * m.firstIndex;
                    rect2 = new Rect2(i4, k2 + rect1.top, k3, m.pageSize);
                }
            }
            // track, track border, thumb
            g.setColorRGB(255, 255, 255);
            g.fillRect(rect1.left, rect1.top, rect1.width, rect1.height);
            g.setColorRGB(245, 222, 179);
            g.drawRect(rect1.left, rect1.top, rect1.width, rect1.height);
            g.setColorRGB(95, 158, 160);
            g.fillRect(rect2.left, rect2.top, rect2.width, rect2.height);
        }
    }

    /**
     * Parses a menu layout from s. The header holds two shorts, then the root's type, id and
     * geometry, then the layer data. Data beyond 20000 bytes does not fit the buffer.
     */
    public void load(String s, int i, boolean flag) {
        reset();
        byte[] abyte0 = new byte[20000];
        RandomSource.copyInto(abyte0, s, 0);
        int[] aindex = new int[]{0};
        focus = RandomSource.readShort(abyte0, aindex);
        // The focus value read from the data is overwritten, so a load always starts with focus 0;
        // the read still has to happen to advance the position.
        focus = 0;
        RandomSource.readShort(abyte0, aindex);
        byte byte0 = RandomSource.readByte(abyte0, aindex);
        root.setType(byte0);
        short word0 = RandomSource.readShort(abyte0, aindex);
        root.setId(word0);
        word0 = RandomSource.readShort(abyte0, aindex);
        root.setLeft(word0, getRoot());
        word0 = RandomSource.readShort(abyte0, aindex);
        root.setTop(word0, getRoot());
        word0 = RandomSource.readShort(abyte0, aindex);
        root.setWidth(word0, getRoot());
        word0 = RandomSource.readShort(abyte0, aindex);
        root.setHeight(word0, getRoot());
        nodes[0] = root;
        // The root takes slot 0, and nodes read from the layers follow from slot 1.
        nodeCount = 1;
        readLayers(abyte0, aindex, root, i, flag);
        path = RandomSource.resize(pathIds, 50);
        // After parsing, focus goes to the first focusable component.
        setMission(root, -1, true);
    }

    /**
     * A press at (-1, -1) is ignored. Otherwise all grid highlights are cleared, the focus chain
     * is seeded with the root id 0, and hit-testing starts at the root.
     */
    public boolean pointerPressed(int i, int j, int k) {
        boolean flag = false;
        if (i != -1 || j != -1) {
            resetDrawed(false, root);
            focusIds = new int[]{0, 0};
            flag = setSubNode(root, i, j);
        }
        return flag;
    }

    public boolean selectGridAt(GridView gv, int i, int j) {
        boolean flag = true;
        if ((new Rect2(gv.getLeft(), gv.getTop(), gv.getWidth(), gv.getHeight())).contains(i, j)) {
            gv.hasForeground = true;
            path = buildPath(gv.getId());
            if (path == null)
                path = RandomSource.resize(path, 50);
            updatePath();
            int k = gv.indexAt(i, j);
            if (k != -1)
                gv.setCursor(k);
        } else {
            flag = false;
        }
        return flag;
    }

    public Panel getRoot() {
        return root;
    }

    /**
     * Keys go to the component at the current path. Panels map keys through their mask, or the
     * default table when there is none. A grid handles keys 0 to 3 as cursor moves, key 5 as a
     * select, and key 7 as back.
     */
    public boolean keyDown(int key) {
        int ai[];

        Component v = searchByPath(root, path, 0);
        boolean flag;
        if (v.getType() != 2) {
            Panel v2 = (Panel) v;
            byte aword0[][];
            if (v2.getMask() != null)
                aword0 = v2.getMask();
            else
                // default mapping: key, action, step, page
                aword0 = new byte[][]{{0, 0, 1, -1}, {1, 1, 1, -1}, {2, 2, 1, -1}, {3, 3, 1, -1},
                        {5, 4, -1, -1}, {7, 5, -1, -1}};
            int ai1[] = new int[3];
            if (v2.secondaryBackground != null)
                ai1[1] = v2.secondaryBackground.focusIndex;
            else
                ai1[1] = -1;
            if (v2.primaryBackground != null)
                ai1[0] = v2.primaryBackground.focusIndex;
            else
                ai1[0] = -1;
            boolean matched = false;
            flag = false;
            for (int i = 0; i < aword0.length; i++) {
                if (aword0[i][0] != key)
                    continue;
                matched = true;
                switch (aword0[i][1]) {
                    case 0: // '\000'

                        ai1[2] = 0;
                        if (v2.primaryBackground != null) {
                            // Each mask row reads key, action, step and page. With a page value,
                            // moving past a page boundary jumps a whole page instead of stepping.
                            if (aword0[i][3] != -1 && v2.primaryBackground.focusIndex % (aword0[i][3] + 1) == 0)
                                v2.primaryBackground.scroll(aword0[i][3], root);
                            else
                                v2.primaryBackground.scrollBack(aword0[i][2], root);
                            ai1[0] = v2.primaryBackground.focusIndex;
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                            flag = true;
                        } else {
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                            flag = false;
                        }
                        break;
                    case 1: // '\001'

                        ai1[2] = 1;
                        if (v2.primaryBackground != null) {
                            if (aword0[i][3] != -1 && (v2.primaryBackground.focusIndex + 1) % (aword0[i][3] + 1) == 0)
                                v2.primaryBackground.scrollBack(aword0[i][3], root);
                            else
                                v2.primaryBackground.scroll(aword0[i][2], root);
                            ai1[0] = v2.primaryBackground.focusIndex;
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                            flag = true;
                        } else {
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                            flag = false;
                        }
                        break;
                    case 2: // '\002'

                        ai1[2] = 2;
                        if (v2.secondaryBackground != null) {
                            if (aword0[i][3] != -1 && v2.secondaryBackground.focusIndex % (aword0[i][3] + 1) == 0)
                                v2.secondaryBackground.scroll(aword0[i][3], root);
                            else
                                v2.secondaryBackground.scrollBack(aword0[i][2], root);
                            ai1[1] = v2.secondaryBackground.focusIndex;
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                            flag = true;
                        } else {
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                            flag = false;
                        }
                        break;
                    case 3: // '\003'

                        ai1[2] = 3;
                        if (v2.secondaryBackground != null) {
                            if (aword0[i][3] != -1 && (v2.secondaryBackground.focusIndex + 1) % (aword0[i][3] + 1) == 0)
                                v2.secondaryBackground.scrollBack(aword0[i][3], root);
                            else
                                v2.secondaryBackground.scroll(aword0[i][2], root);
                            ai1[1] = v2.secondaryBackground.focusIndex;
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                            flag = true;
                        } else {
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                            flag = false;
                        }
                        break;
                    case 4: // '\004'

                        if (v2.secondaryBackground != null) {
                            // A focus index beyond the visible id table is made relative to the
                            // first visible item.
                            if (v2.secondaryBackground.focusIndex >= RandomSource.length(v2.secondaryBackground.visibleIds))
                                flag = setMission(v2, v2.secondaryBackground.visibleIds[v2.secondaryBackground.focusIndex - v2.secondaryBackground.firstIndex], true);
                            else
                                flag = setMission(v2, v2.secondaryBackground.visibleIds[v2.secondaryBackground.focusIndex], true);
                        } else {
                            flag = false;
                        }
                        if (!flag && v2.primaryBackground != null) {
                            if (v2.primaryBackground.focusIndex >= RandomSource.length(v2.primaryBackground.visibleIds))
                                flag = setMission(v2, v2.primaryBackground.visibleIds[v2.primaryBackground.focusIndex - v2.primaryBackground.firstIndex], true);
                            else
                                flag = setMission(v2, v2.primaryBackground.visibleIds[v2.primaryBackground.focusIndex], true);
                        }
                        if (flag) {
                            ai1[2] = 6;
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                        } else {
                            ai1[2] = 4;
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                        }
                        break;
                    case 5: // '\005'

                        flag = focusAncestor();
                        if (flag) {
                            ai1[2] = 7;
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                        } else {
                            ai1[2] = 5;
                            sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                        }
                        break;

                    default:
                        flag = false;
                        break;
                }
                if (flag)
                    break;
            }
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
                        // Keys 14 to 23 with no mapping are recorded as actions 8 to 17.
                        ai1[2] = key - 6;
                        sink.transform(pathIds, ai1, new int[]{-1, -1, -1, -1, -1});
                        return flag;
                    default:
                        return flag;
                }
            }
            return flag;
        }
        GridView gridView = (GridView) v;
        switch (key) {
            case 0: // '\000'
                flag = gridView.moveCursorByDir((byte) 0);
                ai = new int[]{-1, -1, 0};
                sink.transform(pathIds, ai, new int[]{-1, -1, -1, -1, -1});
                break;
            case 1: // '\001'

                flag = gridView.moveCursorByDir((byte) 1);
                ai = new int[]{-1, -1, 1};
                sink.transform(pathIds, ai, new int[]{-1, -1, -1, -1, -1});
                break;
            case 2: // '\002'

                flag = gridView.moveCursorByDir((byte) 2);
                ai = new int[]{-1, -1, 2};
                sink.transform(pathIds, ai, new int[]{-1, -1, -1, -1, -1});
                break;
            case 3: // '\003'

                flag = gridView.moveCursorByDir((byte) 3);
                ai = new int[]{-1, -1, 3};
                sink.transform(pathIds, ai, new int[]{-1, -1, -1, -1, -1});
                break;
            case 5: // '\005'

                ai = new int[]{-1, -1, 4};
                sink.transform(pathIds, ai, new int[]{-1, -1, -1, -1, -1});
                flag = true;
                break;
            case 7: // '\007'

                // Back out of a grid drops its highlight only when an ancestor took the focus.
                flag = focusAncestor();
                if (flag) {
                    gridView.hasForeground = false;
                    ai = new int[]{-1, -1, 7};
                    sink.transform(pathIds, ai, new int[]{-1, -1, -1, -1, -1});
                    break;
                }
                ai = new int[]{-1, -1, 5};
                sink.transform(pathIds, ai, new int[]{-1, -1, -1, -1, -1});
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    public void refresh() {
        updateNodes(root, true, focus);
    }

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
