/*
 * Leaf node of the menu tree that owns a Label and paints it into its own rectangle. Like Panel,
 * it can snap its rectangle to another node found by id under the root, and each geometry setter
 * re-runs that snap. draw paints the label, using the highlighted flag to pick active or inactive
 * colors, and drawLayers advances the matching icon's animation. refreshLabel pushes the current
 * rectangle into the label and resets its text offsets. Its layout does not recurse into children.
 */
package app.menu;

import app.pet.RandomSource;
import app.ui.Graphics;

public class Window implements Component {
    /**
     * textStyle and textMode are handed unchanged to Label.paint on every draw; both default to
     * -1.
     */
    public byte textStyle;
    public byte textMode;
    /**
     * Package-private and left null by the constructor; passed to Label.paint as it is.
     */
    TextRenderer renderer;
    private boolean visible;
    private String name;
    private int id;
    private int left;
    private int top;
    private int width;
    private int height;
    private int type;
    private Label label;
    private int parentId;
    private Scroller scroller;
    private Component[] children;
    private byte alignment;

    public Window() {
        this.textStyle = -1;
        this.textMode = -1;
        this.id = -1;
        this.name = "";
        this.visible = true;
        // Defaults to type 1, where Panel defaults to 0.
        this.type = 1;
        this.scroller = null;
        this.top = 0;
        this.width = 0;
        this.height = 0;
        this.label = new Label();
        this.left = 0;
        this.parentId = -1;
        this.alignment = 9;
        // A window built here has no child array, so getChildren returns null and tree walkers
        // must check for null.
        this.children = null;
        this.visible = true;
    }

    /**
     * Needed when the label must see new geometry outside paint. It also resets the text offset,
     * for example 120 by 24 giving -60, -24, and clears the ready flags. It throws once dispose
     * has nulled the label.
     */
    public void refreshLabel() {
        Rect2 r = new Rect2(this.left, this.top, this.width, this.height);
        this.label.setBounds(r);
        this.label.resetLayout();
    }

    public void setId(int value) {
        this.id = value;
    }

    @Override
    public void setLeft(int value, Component root) {
        this.left = value;
        this.layout(root);
    }

    @Override
    public void layout(Component root) {
        // snap to the referenced component; alignment 9 means no snapping
        if (root != null && this.parentId > 0 && this.alignment != 9) {
            // A null result from findNode makes the getter calls below throw NullPointerException.
            Component component = RandomSource.findNode(root, this.parentId);
            switch (this.alignment) {
                case 0: {
                    this.left = component.getLeft();
                    this.top = component.getTop();
                    break;
                }
                case 1: {
                    // Centering uses the old width before it is replaced. Example: a referenced
                    // node at left 10 with width 200 and this width 50 give left 85.
                    this.left = component.getLeft() + (component.getWidth() - this.width) / 2;
                    this.top = component.getTop();
                    this.width = component.getWidth();
                    break;
                }
                case 2: {
                    // Right-aligned with the top edge matched. Example: a referenced node at left
                    // 10 with width 200 and this width 50 give left 160.
                    this.left = component.getLeft() + (component.getWidth() - this.width);
                    this.top = component.getTop();
                    break;
                }
                case 3: {
                    this.left = component.getLeft();
                    // Vertical centering with the old height, after which the referenced node's
                    // height is adopted.
                    this.top = component.getTop() + (component.getHeight() - this.height) / 2;
                    this.height = component.getHeight();
                    break;
                }
                case 4: {
                    // Takes the referenced node's full rectangle.
                    this.left = component.getLeft();
                    this.top = component.getTop();
                    this.width = component.getWidth();
                    this.height = component.getHeight();
                    break;
                }
                case 5: {
                    // Right edge aligned and vertically centered with the old height before that
                    // height is adopted.
                    this.left = component.getLeft() + (component.getWidth() - this.width);
                    this.top = component.getTop() + (component.getHeight() - this.height) / 2;
                    this.height = component.getHeight();
                    break;
                }
                case 6: {
                    this.left = component.getLeft();
                    // Bottom-left corner aligned. Example: a referenced node at top 0 with height
                    // 300 and this height 20 give top 280.
                    this.top = component.getHeight() - this.height + component.getTop();
                    break;
                }
                case 7: {
                    this.left = component.getLeft() + (component.getWidth() - this.width) / 2;
                    // Bottom edge aligned and centered with the old width, then the referenced
                    // width is adopted.
                    this.top = component.getTop() + (component.getHeight() - this.height);
                    this.width = component.getWidth();
                    break;
                }
                case 8: {
                    // Bottom-right corner aligned; width and height stay unchanged.
                    this.left = component.getLeft() + (component.getWidth() - this.width);
                    this.top = component.getHeight() - this.height + component.getTop();
                    break;
                }
            }
        }
    }

    @Override
    public void setLabel(Label value) {
        this.label = value;
    }

    public void setScroller(Scroller value) {
        this.scroller = value;
    }

    @Override
    public void draw(Graphics g, boolean highlighted, boolean selected, Component root, int[] data) {
        // The first flag picks the label's active or inactive colors.
        if (this.visible && this.label != null) {
            // The current rectangle is passed on every draw, so the label's bounds follow layout
            // changes without a call to refreshLabel.
            this.label.paint(g, this.left, this.top, this.width, this.height, highlighted, this.textStyle, this.textMode, this.renderer);
        }
    }

    @Override
    public void setVisible(boolean value) {
        this.visible = value;
    }

    @Override
    public void drawLayers(boolean highlighted, boolean selected, Component root, int[] data) {
        // Runs even when the window is hidden; only the icon matching the highlighted flag
        // advances.
        if (this.label != null) {
            this.label.updateAnimation(highlighted);
        }
    }

    public void setType(int value) {
        this.type = value;
    }

    @Override
    public void setTop(int value, Component root) {
        this.top = value;
        this.layout(root);
    }

    public void setParentId(int value) {
        this.parentId = value;
    }

    @Override
    public int getId() {
        return this.id;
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

    @Override
    public Scroller getScroller() {
        return this.scroller;
    }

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

    @Override
    public void dispose() {
        if (this.children != null) {
            for (int i = 0; i < this.children.length; ++i) {
                if (this.children[i] != null) {
                    this.children[i].dispose();
                }
                this.children[i] = null;
            }
            this.children = null;
        }
        if (this.scroller != null) {
            this.scroller = null;
        }
        if (this.label != null) {
            this.label.dispose();
            this.label = null;
        }
        if (this.renderer != null) {
            this.renderer = null;
        }
    }
}
