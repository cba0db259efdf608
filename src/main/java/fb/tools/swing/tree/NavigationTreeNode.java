package fb.tools.swing.tree;

import fb.tools.Declaration;
import fb.tools.graphics.FBGraphEditorInterface;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.graphics.FBGraphView;

import java.util.Enumeration;
import java.util.List;
import java.util.function.Function;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of the navigation tree: what selecting it edits, shows and highlights, and what its
 * popup may add or delete.
 */
public class NavigationTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;
    /** The node's text; null for the text of its user object. */
    String label;
    Declaration viewed;
    Object xmlSelector;
    Function<FBGraphPanel, FBGraphEditorInterface> editor;
    /** The list that holds the edited declaration, which Delete removes it from; or null. */
    List<? extends Declaration> owner;
    /** Pairs of a list and a Supplier of a new member, which Add asks for and appends. */
    Object[] additions = {};

    NavigationTreeNode(Object userObject, String label, Declaration viewed,
            Function<FBGraphPanel, FBGraphEditorInterface> editor) {
        super(userObject);
        this.label = label;
        this.viewed = viewed;
        this.editor = editor;
        xmlSelector = userObject;
    }

    /** Adds a child node of the declaration. */
    NavigationTreeNode node(Declaration d, String label, Declaration viewed,
            Function<FBGraphPanel, FBGraphEditorInterface> editor) {
        NavigationTreeNode child = new NavigationTreeNode(d, label, viewed, editor);
        add(child);
        return child;
    }

    /** @return the user object, or the viewed declaration if that is none */
    public Declaration getDeclarationToEdit() {
        return userObject instanceof Declaration ? (Declaration) userObject : viewed;
    }

    public FBGraphView getView(FBGraphPanel canvas) {
        return FBGraphView.forDeclaration(viewed);
    }

    /** @return a new editor of the view, or null */
    public FBGraphEditorInterface getEditor(FBGraphPanel canvas) {
        return editor == null ? null : editor.apply(canvas);
    }

    /** @return the Declaration or the XML text to select, or null */
    public Object getXMLSelector() {
        return xmlSelector;
    }

    /** @return the first node, from this one down, whose user object is o; or null */
    public NavigationTreeNode getNodeForObject(Object o) {
        for (Enumeration<TreeNode> e = preorderEnumeration(); e.hasMoreElements();) {
            NavigationTreeNode node = (NavigationTreeNode) e.nextElement();
            if (node.getUserObject() == o) return node;
        }
        return null;
    }

    @Override
    public String toString() {
        return label != null ? label : String.valueOf(getUserObject());
    }
}
