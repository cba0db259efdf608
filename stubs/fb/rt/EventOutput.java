/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt;

import java.util.Vector;

/** An event output: sends each event on to every event server connected to it. */
public class EventOutput implements EventServer {
  private final Vector<EventServer> servers = new Vector<EventServer>();

  public void connectTo(EventServer s) { servers.add(s); }

  public void deleteConnection(EventServer s) { servers.remove(s); }

  @Override
  public void serviceEvent(EventServer e) {
    for (EventServer s : servers.toArray(new EventServer[0])) {
      s.serviceEvent(this);
    }
  }
}
