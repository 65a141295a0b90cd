/*
 * Page manager kept as a lazily created singleton. It holds loaded MenuController pages in a
 * Hashtable keyed by resource path, a Vector stack in paint order with the top page last, and a
 * parallel Vector of path names. openPage loads a page, or moves the shared dialog page up, and
 * makes it current. removePage drops a page and makes the new top current, and paint draws the
 * stack bottom to top. Several helpers cast a node to Window and query its inactive icon's sprite.
 */
package app.menu;

import app.pet.PurchaseScene;
import app.ui.Graphics;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UiManager {
    private static UiManager instance;
    private Hashtable pagesByName;
    private Vector pageStack;
    private Vector pageNames;
    public MenuController currentPage;
    /**
     * One font instance is shared by every page through setListener in openPage.
     */
    public TextRenderer font;

    private UiManager() {
        this.pagesByName = new Hashtable();
        this.pageStack = new Vector();
        this.pageNames = new Vector();
        (this.font = new TextRenderer(16)).setText("/data/script/fonts_16.mid");
    }

    public static UiManager getInstance() {
        if (UiManager.instance == null) {
            UiManager.instance = new UiManager();
        }
        return UiManager.instance;
    }

    /**
     * Throws unless the node is a Window whose inactiveIcon has a loaded sprite.
     */
    public int getComponentValue(MenuController ui, int id) {
        return ((Window)ui.getNodeInfo(id)).getLabel().inactiveIcon.getSprite().getFrameIndex();
    }

    public void paint(Graphics g) {
        if (this.pageStack != null) {
            // Index 0 paints first, so later pages draw over earlier ones.
            for (int i = 0; i < this.pageStack.size(); ++i) {
                ((MenuController)this.pageStack.elementAt(i)).paint(g);
            }
        }
        // Leaves the clip at the full screen for whatever draws after the pages.
        g.setClip(0, 0, PurchaseScene.getScreenWidth(), PurchaseScene.getScreenHeight());
    }

    public void removePage(String path) {
        // The dialog page at /data/ui/dialog.ui stays in pagesByName and is never released here,
        // so openPage can show it again without reloading. Any other page is removed from the
        // table and released.
        MenuController ui = (MenuController)this.pagesByName.get(path);
        if (ui != null) {
            if (ui.equals(this.currentPage)) {
                this.currentPage = null;
            }
            if (!path.equals("/data/ui/dialog.ui")) {
                this.pagesByName.remove(path);
            }
            this.pageStack.removeElement(ui);
            this.pageNames.removeElement(path);
            if (!path.equals("/data/ui/dialog.ui")) {
                ui.release();
            }
        }
        // The top of the stack becomes current only when both the table and the stack are
        // non-empty; otherwise currentPage keeps its value, which is null if the removed page was
        // current.
        if (this.pagesByName.size() > 0 && this.pageStack.size() > 0) {
            this.currentPage = (MenuController)this.pageStack.lastElement();
        }
    }

    public void openPage(String path, int imageSet, Transformer callback) {
        // A loaded non-dialog page is released and then loaded again from path, ending on top. The
        // loaded dialog page is instead moved to the top as it is, so its callback and imageSet
        // arguments go unused.
        MenuController page = (MenuController)this.pagesByName.get(path);
        if (page != null) {
            if (!path.equals("/data/ui/dialog.ui")) {
                this.pagesByName.remove(path);
            }
            this.pageStack.removeElement(page);
            this.pageNames.removeElement(path);
            if (!path.equals("/data/ui/dialog.ui")) {
                page.release();
                page = null;
            }
            if (path.equals("/data/ui/dialog.ui")) {
                this.pageStack.addElement(page);
                this.currentPage = page;
                this.pageNames.addElement(path);
            }
        }
        if (page == null) {
            (page = new MenuController(callback)).setListener(this.font);
            page.load(path, imageSet, false);
            this.pagesByName.put(path, page);
            this.pageStack.addElement(page);
            this.currentPage = page;
            this.pageNames.addElement(path);
        }
    }

    public boolean isCurrentPageActive(int id) {
        // True only when the node's inactive icon sprite reports both isLastFrame and isFrameDone.
        // It throws if currentPage is null, if the node is not a Window, or if no sprite is
        // loaded.
        return ((Window)this.currentPage.getNodeInfo(id)).getLabel().inactiveIcon.getSprite().isLastFrame() && ((Window)this.currentPage.getNodeInfo(id)).getLabel().inactiveIcon.getSprite().isFrameDone();
    }

    public boolean hasItemAt(MenuController ui, int id, int index) {
        return ((Window)ui.getNodeInfo(id)).getLabel().inactiveIcon.getSprite().isAtFrame(index);
    }

    public void reset() {
        // clearAll leaves currentPage and pageNames as they are, so reset clears currentPage
        // itself.
        if (UiManager.instance != null) {
            UiManager.instance.clearAll();
        }
        this.currentPage = null;
        System.gc();
    }

    public boolean isLastPage(String path) {
        // Compares only with the most recently added path name.
        return this.pageNames.size() > 0 && this.pageNames.lastElement().equals(path);
    }

    public void refreshCurrent() {
        if (this.currentPage != null) {
            this.currentPage.refresh();
        }
    }

    public boolean hasPage(String path) {
        return this.pageNames.size() > 0 && this.pageNames.contains(path);
    }

    public MenuController getPage(String path) {
        return (MenuController)this.pagesByName.get(path);
    }

    public void clearAll() {
        // Releases every page in the table, including the dialog page that removePage keeps.
        Enumeration elements = this.pagesByName.elements();
        while (elements.hasMoreElements()) {
            ((MenuController)elements.nextElement()).release();
        }
        this.pagesByName.clear();
        this.pageStack.removeAllElements();
    }
}
