package fb.tools.graphics.menus;

import fb.tools.AdapterConnection;
import fb.tools.Connection;
import fb.tools.DataConnection;
import fb.tools.Declaration;
import fb.tools.EventConnection;
import fb.tools.FB;
import fb.tools.FBD;
import fb.tools.FBNetwork;
import fb.tools.Instantiation;
import fb.tools.LibraryElement;
import fb.tools.NamedElement;
import fb.tools.graphics.FBGraphNode;
import fb.tools.graphics.FBGraphPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Lists the pins that a pin of a block (or, with no block, of the element's interface) can be
 * connected to: pins of the diagram's blocks and of the element's interface, of the same kind
 * (event, data, adapter), of the other direction and a fitting type. Choosing one adds the
 * connection to the diagram.
 */
public class ConnectMenu extends JMenu {
  private static final long serialVersionUID = 1L;
  private static final int EVENT = 0, DATA = 1, ADAPTER = 2;
  private final List<Object[]> ends = new ArrayList<>(); // id, pin, source?, kind

  public ConnectMenu(NamedElement pin, FBGraphPanel canvas, LibraryElement libraryElement, FBD fbd, FB fb) {
    super("Connect To");
    Boolean source = null; // for an interface pin: whether its column is the left one, of sources
    if (fb == null) {
      source = ((FBGraphNode) canvas.firstSelectedGraphElement()).side > 0;
      addInterface(libraryElement, fbd);
    } else {
      addBlock(fb, fbd.isPlug(fb));
    }
    Object[] end = null;
    for (Object[] e : ends) {
      end = e[1] == pin && (source == null || source.equals(e[2])) ? e : end;
    }
    if (end == null) {
      return;
    }
    ends.clear();
    List<FB> blocks = new ArrayList<>(fbd.fbs);
    if (fbd instanceof FBNetwork) {
      blocks.addAll(((FBNetwork) fbd).plugs);
      blocks.addAll(((FBNetwork) fbd).sockets);
    }
    for (FB b : blocks) {
      addBlock(b, fbd.isPlug(b));
    }
    addInterface(libraryElement, fbd);
    int kind = (Integer) end[3];
    for (Object[] e : ends) {
      if ((Integer) e[3] != kind || e[2].equals(end[2]) || e[0].equals(end[0]) // an algorithm's output is both
          || !(fbd instanceof FBNetwork || kind == DATA) || !fits((Instantiation) end[1], (Instantiation) e[1], kind)) {
        continue;
      }
      Connection c = kind == EVENT ? new EventConnection() : kind == DATA ? new DataConnection() : new AdapterConnection();
      c.setSource((String) ((Boolean) end[2] ? end : e)[0]);
      c.setDestination((String) ((Boolean) end[2] ? e : end)[0]);
      @SuppressWarnings("unchecked")
      List<Connection> list = (List<Connection>) (kind == DATA ? fbd.dataConnections : kind == EVENT
          ? ((FBNetwork) fbd).eventConnections : ((FBNetwork) fbd).adapterConnections);
      if (!taken(list, c, kind)) {
        add(new JMenuItem((String) e[0])).addActionListener(a -> {
          list.add(c);
          canvas.refresh(c);
          canvas.fireGraphEvent(c, 2004);
        });
      }
    }
  }

  /** Adds the pins of a block; a plug's inputs are sources within the network, and its outputs destinations. */
  private void addBlock(FB b, boolean plug) {
    LibraryElement t = LibraryElement.getNoException(b.getType());
    if (t == null) {
      return;
    }
    String prefix = b.getName() + '.';
    add(prefix, t.getEventOutputs(), !plug, EVENT);
    add(prefix, t.getEventInputs(), plug, EVENT);
    add(prefix, t.getVarOutputs(), !plug, DATA);
    add(prefix, t.getVarInputs(), plug, DATA);
    add(prefix, t.getFullFBD().plugs, true, ADAPTER);
    add(prefix, t.getFullFBD().sockets, false, ADAPTER);
  }

  /** Adds the pins of the element's interface. */
  private void addInterface(LibraryElement libraryElement, FBD fbd) {
    add("", libraryElement.getEventInputs(), true, EVENT);
    add("", libraryElement.getEventOutputs(), false, EVENT);
    add("", libraryElement.getVarInputs(), true, DATA);
    add("", libraryElement.getVarOutputs(), false, DATA);
    if (!(fbd instanceof FBNetwork)) { // an algorithm reads all variables and writes outputs and internal ones
      add("", libraryElement.getVarOutputs(), true, DATA);
      add("", libraryElement.getVars(), true, DATA);
      add("", libraryElement.getVars(), false, DATA);
    }
  }

  private void add(String prefix, List<? extends Declaration> pins, boolean source, int kind) {
    for (Declaration pin : pins) {
      ends.add(new Object[] {prefix + pin.getName(), pin, source, kind});
    }
  }

  private static boolean fits(Instantiation a, Instantiation b, int kind) {
    return kind == EVENT || a.getType().equals(b.getType())
        && a.getAttribute("ArraySize").equals(b.getAttribute("ArraySize"))
        || kind == DATA && (a.getType().startsWith("ANY") || b.getType().startsWith("ANY"));
  }

  /** @return whether the connection exists, or its destination (an adapter's source too) is taken */
  private static boolean taken(List<Connection> list, Connection c, int kind) {
    for (Connection x : list) {
      if (x.equals(c) || kind != EVENT && x.getDestination().equals(c.getDestination())
          || kind == ADAPTER && x.getSource().equals(c.getSource())) {
        return true;
      }
    }
    return false;
  }
}
