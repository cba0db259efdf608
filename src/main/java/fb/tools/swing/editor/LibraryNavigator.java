package fb.tools.swing.editor;

import fb.library.FBLibrary;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The library tree: the folders and element names of the file library (src)
 * and of the zip library (fbrt.jar). A leaf's user object is the element's
 * name, which can be dragged as a String.
 */
public class LibraryNavigator extends JTree {
	public LibraryNavigator() {
		setRootVisible(false);
		setShowsRootHandles(true);
		setTransferHandler(new TransferHandler() {
			public int getSourceActions(JComponent c) {
				return COPY;
			}

			protected Transferable createTransferable(JComponent c) {
				Object node = getLastSelectedPathComponent();
				return node == null ? null : new StringSelection(node.toString());
			}
		});
		updateModel(null);
	}

	/**
	 * @return the node of the selected element, or null where a folder or
	 *         nothing is selected
	 */
	public Object getLastSelectedPathComponent() {
		Object node = super.getLastSelectedPathComponent();
		return node == null || ((DefaultMutableTreeNode) node).getAllowsChildren() ? null : node;
	}

	/**
	 * Rebuild the tree from the libraries and select the named element.
	 */
	public void updateModel(String name) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Library");
		addLibrary(root, "src", FBLibrary.getFileLibrary());
		addLibrary(root, "fbrt.jar", FBLibrary.getZipLibrary());
		setModel(new DefaultTreeModel(root));
		for (int i = root.getChildCount() - 1; i >= 0; --i)
			expandRow(i);
		selectPathTo(name);
	}

	/** Add the library's elements under a node named title, sorted by path. */
	private static void addLibrary(DefaultMutableTreeNode root, String title, FBLibrary library) {
		if (library == null || library.getIndex().isEmpty())
			return;
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(title);
		root.add(top);
		Map<String, String> byPath = new TreeMap<String, String>();
		for (String name : library.getIndex().stringPropertyNames())
			byPath.put(library.getIndex().getProperty(name), name);
		for (Map.Entry<String, String> e : byPath.entrySet()) {
			DefaultMutableTreeNode node = top;
			String[] folders = e.getKey().split("/");
			for (int i = 0; i < folders.length - 1; ++i)
				node = folder(node, folders[i]);
			node.add(new DefaultMutableTreeNode(e.getValue(), false));
		}
	}

	/** @return the child folder of that name, added if missing */
	private static DefaultMutableTreeNode folder(DefaultMutableTreeNode parent, String name) {
		for (int i = 0; i < parent.getChildCount(); ++i) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
			if (child.getAllowsChildren() && child.getUserObject().equals(name))
				return child;
		}
		DefaultMutableTreeNode child = new DefaultMutableTreeNode(name);
		parent.add(child);
		return child;
	}

	/**
	 * Select and show the leaf of the named element, if the tree holds it.
	 */
	public void selectPathTo(String name) {
		Enumeration<?> nodes = ((DefaultMutableTreeNode) getModel().getRoot()).depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (!node.getAllowsChildren() && node.getUserObject().equals(name)) {
				TreePath path = new TreePath(node.getPath());
				setSelectionPath(path);
				scrollPathToVisible(path);
				return;
			}
		}
	}
}
