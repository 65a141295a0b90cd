/*
 * Container node of the menu tree. It holds children in a fixed array walked up to the first null,
 * lays them out and draws them. It can snap its own rectangle to another node found by id under
 * the root. Each geometry setter stores its value and then re-runs layout, which snaps this panel
 * first and then recurses into each child, so this panel is placed before any child that snaps to
 * it. Drawing visits the children in order: a child that has its own Scroller is drawn through
 * that scroller instead of by its own draw.
 */
package app.menu;

import app.pet.RandomSource;
import app.ui.Graphics;

public class Panel implements Component {
    public boolean visible;
    public Scroller verticalScroller;
    public Scroller horizontalScroller;
    public boolean dirty;
    private String name;
    private int id;
    private int left;
    private int top;
    private int width;
    private int height;
    private int type;
    private Label label;
    private Scroller scroller;
    private int parentId;
    private byte[][] mask;
    /**
     * Snap code using the same 0 to 8 grid as Indicator.draw's align; some codes also adopt the
     * referenced node's width or height. 9, the default, disables snapping.
     */
    private byte alignment;
    private Component[] children;

    public Panel() {
        this.id = -1;
        this.name = "";
        this.visible = true;
        this.type = 0;
        this.scroller = null;
        this.top = 0;
        this.width = 0;
        this.height = 0;
        this.label = new Label();
        this.verticalScroller = null;
        this.horizontalScroller = null;
        this.dirty = false;
        this.left = 0;
        this.alignment = 9;
        // Fixed capacity of 60. The layout and draw loops stop at the first null slot, so children
        // must be packed from index 0 with no gaps.
        this.children = new Component[60];
        this.mask = null;
        this.visible = true;
        this.parentId = -1;
    }

    /**
     * Returns a scroller only when exactly one of vertical or horizontal is set; with both or
     * neither it returns null.
     */
    public Scroller getActiveScroller() {
        Scroller active = null;
        if (this.verticalScroller != null || this.horizontalScroller != null) {
            if (this.verticalScroller == null && this.horizontalScroller != null) {
                active = this.horizontalScroller;
            } else if (this.verticalScroller != null && this.horizontalScroller == null) {
                active = this.verticalScroller;
            }
        }
        return active;
    }

    public void setId(int value) {
        this.id = value;
    }

    @Override
    public void setLeft(int value, Component root) {
        this.left = value;
        // When parentId is positive and alignment is not 9, snapping in layout can overwrite the
        // value just stored.
        layout(root);
    }

    @Override
    public void layout(Component root) {
        // With a null root nothing happens, not even for children.
        if (root != null) {
            // snap to the referenced component; alignment 9 means no snapping
            if (this.parentId > 0 && this.alignment != 9) {
                // A null result from findNode makes the getter calls below throw
                // NullPointerException.
                Component component = RandomSource.findNode(root, this.parentId);
                switch (this.alignment) {
                    case 0: {
                        this.left = component.getLeft();
                        this.top = component.getTop();
                        break;
                    }
                    case 1: {
                        // Centering uses the old width before it is replaced. Example: a
                        // referenced node at left 0 with width 100 and this width 40 give left 30,
                        // then width becomes 100.
                        this.left = component.getLeft() + (component.getWidth() - this.width) / 2;
                        this.top = component.getTop();
                        this.width = component.getWidth();
                        break;
                    }
                    case 2: {
                        this.left = component.getLeft() + (component.getWidth() - this.width);
                        this.top = component.getTop();
                        break;
                    }
                    case 3: {
                        this.left = component.getLeft();
                        // The same pattern applies vertically: top is centered with the old
                        // height, then height is replaced by the referenced node's height.
                        this.top = component.getTop() + (component.getHeight() - this.height) / 2;
                        this.height = component.getHeight();
                        break;
                    }
                    case 4: {
                        // Covers the referenced node exactly, adopting both its size and its
                        // position.
                        this.left = component.getLeft();
                        this.top = component.getTop();
                        this.width = component.getWidth();
                        this.height = component.getHeight();
                        break;
                    }
                    case 5: {
                        // Right edge aligned and vertically centered, computed with the old height
                        // before that height is adopted.
                        this.left = component.getLeft() + (component.getWidth() - this.width);
                        this.top = component.getTop() + (component.getHeight() - this.height) / 2;
                        this.height = component.getHeight();
                        break;
                    }
                    case 6: {
                        this.left = component.getLeft();
                        // Bottom edge aligned. Example: a referenced node with top 50 and height
                        // 200 and this height 40 give top 210.
                        this.top = component.getHeight() - this.height + component.getTop();
                        break;
                    }
                    case 7: {
                        this.left = component.getLeft() + (component.getWidth() - this.width) / 2;
                        // Bottom edge aligned and horizontally centered with the old width, then
                        // the referenced width is adopted.
                        this.top = component.getTop() + (component.getHeight() - this.height);
                        this.width = component.getWidth();
                        break;
                    }
                    case 8: {
                        this.left = component.getLeft() + (component.getWidth() - this.width);
                        this.top = component.getHeight() - this.height + component.getTop();
                        break;
                    }
                }
            }
            // Children are laid out only after this panel has snapped, so any that reference it
            // see its updated rectangle.
            if (this.children != null) {
                for (int i = 0; i < this.children.length && this.children[i] != null; ++i) {
                    this.children[i].layout(root);
                }
            }
        }
    }

    @Override
    public void setLabel(Label value) {
        this.label = value;
    }

    @Override
    public void setVisible(boolean value) {
        this.visible = value;
    }

    @Override
    public void draw(Graphics g, boolean highlighted, boolean selected, Component root, int[] data) {
        // A hidden panel skips all its children, whatever their own visible flags.
        if (this.visible) {
            // Children that have a scroller are drawn by that Scroller instead of by their own
            // draw.
            for (int i = 0; i < this.children.length && this.children[i] != null; ++i) {
                if (this.children[i].getScroller() != null) {
                    // The entry at index length(data) - 1 is compared with this panel's id, not
                    // the child's. For example, if length returns 2, data[1] must equal this
                    // panel's id for the child to count as selected.
                    int count = RandomSource.length(data);
                    boolean isSelected = false;
                    if (count > 0) {
                        --count;
                        if (data[count] == this.getId()) {
                            isSelected = true;
                        }
                    } else {
                        isSelected = false;
                    }
                    // The scroller receives the child's id with root, the path and the outer
                    // selected flag; highlighted is not passed on.
                    this.children[i].getScroller().drawItemLogged(g, this.children[i].getId(), isSelected, data, selected, root);
                } else {
                    this.children[i].draw(g, highlighted, selected, root, data);
                }
            }
        }
    }

    @Override
    public void drawLayers(boolean highlighted, boolean selected, Component root, int[] data) {
        // Same selection rule as draw, without a Graphics; drawItemAt is called for scrolled
        // children.
        for (int i = 0; i < this.children.length && this.children[i] != null; ++i) {
            if (this.children[i].getScroller() != null) {
                int count = RandomSource.length(data);
                boolean isSelected = false;
                if (count > 0) {
                    --count;
                    if (data[count] == this.getId()) {
                        isSelected = true;
                    }
                } else {
                    isSelected = false;
                }
                // Unlike draw, this pass does not check visible, so hidden panels still run it for
                // their children.
                this.children[i].getScroller().drawItemAt(this.children[i].getId(), isSelected, data, selected, root);
            } else {
                this.children[i].drawLayers(highlighted, selected, root, data);
            }
        }
    }

    public void setMask(byte[][] value) {
        this.mask = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    @Override
    public void setTop(int value, Component root) {
        this.top = value;
        this.layout(root);
    }

    public byte[][] getMask() {
        return this.mask;
    }

    @Override
    public int getId() {
        return this.id;
    }

    public void setParentId(int value) {
        this.parentId = value;
    }

    @Override
    public void setWidth(int value, Component root) {
        this.width = value;
        this.layout(root);
    }

    @Override
    public int getLeft() {
        return this.left;
    }

    @Override
    public void setHeight(int value, Component root) {
        this.height = value;
        this.layout(root);
    }

    @Override
    public int getTop() {
        return this.top;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    public void setScroller(Scroller value) {
        this.scroller = value;
    }

    @Override
    public Scroller getScroller() {
        return this.scroller;
    }

    /**
     * Returns the panel's own array rather than a copy, so writes into its slots change what
     * layout, draw and dispose visit.
     */
    @Override
    public Component[] getChildren() {
        return this.children;
    }

    @Override
    public Label getLabel() {
        return this.label;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public int getParentId() {
        return this.parentId;
    }

    /**
     * Releases the vertical and horizontal scrollers, then children recursively, then the label;
     * children becomes null, so later draw or layout calls on a disposed panel fail.
     */
    @Override
    public void dispose() {
        if (this.horizontalScroller != null) {
            this.horizontalScroller.release();
            this.horizontalScroller = null;
        }
        if (this.verticalScroller != null) {
            this.verticalScroller.release();
            this.verticalScroller = null;
        }
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                if (this.children[i] != null) {
                    this.children[i].dispose();
                }
                // Every slot is cleared, including those past the first null, unlike the draw and
                // layout walks.
                this.children[i] = null;
            }
            this.children = null;
        }
        // The shared scroller is only unlinked, not released, since other owners may hold it.
        if (this.scroller != null) {
            this.scroller = null;
        }
        if (this.mask != null) {
            this.mask = null;
        }
        if (this.label != null) {
            this.label.dispose();
            this.label = null;
        }
    }
}
