/*
 * Builds its tree with LibraryElementNode.forLibraryElement and shows a popup on a popup trigger
 * over a node, whose items run or stop the root element, edit it or a member, add a new member to
 * one of the node's addition lists, or delete a member from its owner list. After each change a
 * fresh tree is built from the element and merged into the live nodes by sync, which keeps the
 * nodes whose user objects are the same instances. A NavigationEvent with a numeric id then goes
 * to each registered NavigationListener.
 */
package fb.tools.swing.tree;

import fb.tools.Algorithm;
import fb.tools.Declaration;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.tools.Mapping;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.swing.LibraryElementPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The navigation tree of a library element. Its node popup runs or stops an FB type or system,
 * and edits, adds or deletes members; each is told to the navigation listeners.
 */
public class LibraryElementNavigator extends JTree {
    private static final long serialVersionUID = 1L;

    public LibraryElementNavigator(LibraryElement element) {
        super(LibraryElementNode.forLibraryElement(element));
        // Popup triggers arrive on press on some platforms and on release on others, so both go to
        // popup, which ignores events that are not triggers.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });
    }

    public void addNavigationListener(NavigationListener l) {
        listenerList.add(NavigationListener.class, l);
    }

    private void fire(NavigationTreeNode node, int id) {
        NavigationEvent e = new NavigationEvent(node, id);
        // Every listener receives the same event object.
        for (NavigationListener l : getListeners(NavigationListener.class)) {
            l.handleNavigationEvent(e);
        }
    }

    public void expandAll() {
        // getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
        // expansions and ends with the whole tree open.
        for (int i = 0; i < getRowCount(); i++) expandRow(i);
    }

    /**
     * All three just resync the whole tree; the declaration passed in is not used.
     */
    public void elementEdited(Declaration d) {
        update();
    }

    public void elementAdded(Declaration d) {
        update();
    }

    public void elementDeleted(Declaration d) {
        update();
    }

    private NavigationTreeNode root() {
        return (NavigationTreeNode) getModel().getRoot();
    }

    /** Brings the nodes in line with the element, keeping those whose user objects remain. */
    private void update() {
        sync(root(), LibraryElementNode.forLibraryElement((LibraryElement) root().getUserObject()));
        expandAll();
        // If the selected node was removed, the first row, the root, is selected so that the tree
        // keeps a selection.
        if (getSelectionCount() == 0) setSelectionRow(0);
    }

    /**
     * Walks fresh's children in order; for child i it searches old's children from index i on for
     * the identical user object. No match inserts the fresh node at i; a match has the old
     * children before it removed, bringing it to i, and is synced in turn. Example: old A B C,
     * fresh A C D: A is kept, B removed so C moves to 1, D inserted at 2.
     */
    private void sync(NavigationTreeNode old, NavigationTreeNode fresh) {
        DefaultTreeModel model = (DefaultTreeModel) getModel();
        // Refreshes the node's display, since its text may come from a declaration that was just
        // edited.
        model.nodeChanged(old);
        // Copied to a list because inserting a fresh child into old takes it out of fresh, which
        // would shift fresh's child indices.
        List<TreeNode> kids = Collections.list(fresh.children());
        for (int i = 0; i < kids.size(); i++) {
            NavigationTreeNode f = (NavigationTreeNode) kids.get(i), o = null;
            for (int j = i; j < old.getChildCount() && o == null; j++) {
                // Identity rather than equals, so a new but equal declaration still counts as a
                // new node.
                if (((NavigationTreeNode) old.getChildAt(j)).getUserObject() == f.getUserObject()) {
                    o = (NavigationTreeNode) old.getChildAt(j);
                }
            }
            if (o == null) {
                model.insertNodeInto(f, old, i);
                continue;
            }
            while (old.getChildAt(i) != o) model.removeNodeFromParent((MutableTreeNode) old.getChildAt(i));
            sync(o, f);
        }
        // Old children left past the fresh count had no match and are removed from the end.
        while (old.getChildCount() > kids.size()) {
            model.removeNodeFromParent((MutableTreeNode) old.getChildAt(kids.size()));
        }
    }

    /** Shows the popup of the node under a popup trigger. */
    private void popup(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (!e.isPopupTrigger() || path == null) return;
        // The node is selected first so it is the selection while its popup is open.
        setSelectionPath(path);
        NavigationTreeNode node = (NavigationTreeNode) path.getLastPathComponent();
        Object o = node.getUserObject();
        JPopupMenu menu = new JPopupMenu();
        if (node.isRoot() && (o instanceof FBType || o instanceof fb.tools.System)) {
            item(menu, "Run", () -> fire(node, 2010));
        }
        if (node.isRoot() && o instanceof fb.tools.System) item(menu, "Stop", () -> fire(node, 2011));
        // Edit is offered on the root and on members with an owner list; grouping nodes without an
        // owner get none.
        if (node.isRoot() || node.owner != null) item(menu, "Edit", () -> edit(node));
        // additions holds pairs: a list at the even index and a supplier of new members right
        // after it, giving one Add item per pair.
        for (int i = 0; i < node.additions.length; i += 2) {
            @SuppressWarnings("unchecked")
            List<Declaration> list = (List<Declaration>) node.additions[i];
            @SuppressWarnings("unchecked")
            Declaration d = ((Supplier<Declaration>) node.additions[i + 1]).get();
            item(menu, "Add " + d.elementName(), () -> {
                if (!edit(d)) return;
                list.add(d);
                elementAdded(d);
                // After the resync the new member's node is looked up so listeners receive it; the
                // root is sent instead if none is found.
                NavigationTreeNode added = root().getNodeForObject(d);
                fire(added != null ? added : root(), 2004);
            });
        }
        if (node.owner != null) item(menu, "Delete", () -> delete(node));
        if (menu.getComponentCount() > 0) menu.show(this, e.getX(), e.getY());
    }

    private static void item(JPopupMenu menu, String text, Runnable action) {
        menu.add(new JMenuItem(text)).addActionListener(e -> action.run());
    }

    /** @return whether the user changed the declaration */
    private boolean edit(Declaration d) {
        EditDialog dialog = new EditDialog(this, "Edit " + d.elementName(), d, null);
        dialog.showCentered();
        return dialog.wasUpdated();
    }

    /**
     * Edits the node's declaration, and a text algorithm's text after it. A mapping whose
     * destination or source changed is told to the canvas as graph event 2008 or 2009.
     */
    private void edit(NavigationTreeNode node) {
        Declaration d = node.getDeclarationToEdit();
        // Read before editing so that changes to a mapping's endpoints can be detected afterwards.
        String from = d.getAttribute("From"), to = d.getAttribute("To");
        boolean updated = edit(d);
        if (d instanceof Algorithm) {
            Algorithm a = (Algorithm) d;
            // A text algorithm, one with a body and neither LD nor FBD, gets a second dialog for
            // that body; an update in either dialog counts.
            if (a.body != null && a.getLD() == null && a.getFBD() == null) updated |= edit(a.body);
        }
        if (!updated) return;
        elementEdited(d);
        fire(node, 2003);
        if (d instanceof Mapping) {
            // Requires the tree to sit inside a LibraryElementPanel, whose canvas receives the
            // mapping events.
            FBGraphPanel canvas = ((LibraryElementPanel) SwingUtilities.getAncestorOfClass(
                    LibraryElementPanel.class, this)).canvas;
            if (!to.equals(d.getAttribute("To"))) canvas.fireGraphEvent(d, 2008);
            if (!from.equals(d.getAttribute("From"))) canvas.fireGraphEvent(d, 2009);
        }
    }

    private void delete(NavigationTreeNode node) {
        Declaration d = node.getDeclarationToEdit();
        if (JOptionPane.showConfirmDialog(this, "Delete " + d + '?', "Delete " + d.elementName(),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
        // Removed from the owner list before the resync, so the node leaves the tree while
        // listeners are still given that node.
        node.owner.remove(d);
        elementDeleted(d);
        fire(node, 2005);
    }
}
