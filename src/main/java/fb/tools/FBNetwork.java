package fb.tools;

import fb.xml.Group;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A function block network with event, data and adapter connections. It also holds the plugs
 * and sockets of its type, which the type's InterfaceList writes.
 */
public class FBNetwork extends FBD {
  public final NamedList<AdapterDeclaration> plugs = new NamedList<AdapterDeclaration>();
  public final NamedList<AdapterDeclaration> sockets = new NamedList<AdapterDeclaration>();
  public final List<EventConnection> eventConnections = new Vector<EventConnection>();
  public final List<AdapterConnection> adapterConnections = new Vector<AdapterConnection>();

  @Override
  protected List<Group<? extends Connection>> groups() {
    return Arrays.<Group<? extends Connection>>asList(
        new Group<EventConnection>("EventConnections", eventConnections, EventConnection::new),
        new Group<DataConnection>("DataConnections", dataConnections, DataConnection::new),
        new Group<AdapterConnection>("AdapterConnections", adapterConnections, AdapterConnection::new));
  }

  @Override
  public boolean isPlug(FB fb) {
    return plugs.contains(fb);
  }

  public boolean isSocket(FB fb) {
    return sockets.contains(fb);
  }
}
