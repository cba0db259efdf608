package fb.tools.swing.tree;

import java.awt.AWTEvent;

/**
 * A request or change from the navigation tree: its source is the tree node, its ID one of 2003
 * (edited), 2004 (added), 2005 (deleted), 2010 (run) and 2011 (stop).
 */
public class NavigationEvent extends AWTEvent {
    private static final long serialVersionUID = 1L;

    public NavigationEvent(NavigationTreeNode node, int id) {
        super(node, id);
    }
}
