package fb.tools.swing.tree;

import java.util.EventListener;

/** Receives the navigation tree's events. */
public interface NavigationListener extends EventListener {
    void handleNavigationEvent(NavigationEvent e);
}
