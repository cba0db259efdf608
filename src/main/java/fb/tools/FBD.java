/*
 * A function block diagram model: a named list of blocks plus connection groups. groups() pairs
 * each connection list with its XML name, so that child listing, parsing, emptiness checks,
 * removal and renaming all walk the same lists. Subclasses add groups by overriding groups().
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** A function block diagram: function blocks (or functions) and their data connections. */
public class FBD extends Declaration {
  public final NamedList<FB> fbs = new NamedList<FB>();
  public final List<DataConnection> dataConnections = new Vector<DataConnection>();

  /** @return the connection lists with their XML names */
  @SuppressWarnings("unchecked")
  protected List<Group<? extends Connection>> groups() {
    return Arrays.<Group<? extends Connection>>asList(
        new Group<DataConnection>("DataConnections", dataConnections, DataConnection::new));
  }

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = new ArrayList<FBElement>(fbs);
    l.addAll(groups());
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    if (name.equals("FB")) {
      return add(fbs, new FB());
    }
    for (Group<? extends Connection> g : groups()) {
      if (g.elementName().equals(name)) {
        return g;
      }
    }
    return null;
  }

  public boolean isEmpty() {
    for (Group<? extends Connection> g : groups()) {
      if (!g.getChildren().isEmpty()) {
        return false;
      }
    }
    return fbs.isEmpty();
  }

  public boolean isPlug(FB fb) {
    return false;
  }

  /** Removes the function block and every connection to or from it. */
  public void remove(FB fb) {
    fbs.remove(fb);
    for (Group<? extends Connection> g : groups()) {
      for (Iterator<? extends Connection> it = g.getChildren().iterator(); it.hasNext();) {
        Connection c = it.next();
        // Endpoints are matched on the name plus a dot, so removing FB1 leaves FB10.IN alone; a
        // plain interface name without a dot is never matched.
        if (c.getSource().startsWith(fb.getName() + '.') || c.getDestination().startsWith(fb.getName() + '.')) {
          it.remove();
        }
      }
    }
  }

  public void removeConnection(Connection c) {
    for (Group<? extends Connection> g : groups()) {
      // Tries every group, since the caller need not say which list holds the connection. Removal
      // relies on Connection.equals, which compares class, source and destination.
      g.getChildren().remove(c);
    }
  }

  /** Makes the connections of the function block, which was called oldName, follow its new name. */
  public void rename(FB fb, String oldName) {
    // Call this after the block's name has changed; fb.getName() supplies the new prefix.
    for (Group<? extends Connection> g : groups()) {
      for (Connection c : g.getChildren()) {
        if (c.getSource().startsWith(oldName + '.')) {
          // Keeps the pin part: renaming FB1 to MUX turns FB1.OUT into MUX.OUT.
          c.setSource(fb.getName() + c.getSource().substring(oldName.length()));
        }
        if (c.getDestination().startsWith(oldName + '.')) {
          c.setDestination(fb.getName() + c.getDestination().substring(oldName.length()));
        }
      }
    }
  }
}
