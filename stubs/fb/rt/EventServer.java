/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt;

/** Anything that an event can be sent to. */
public interface EventServer {
  /** @param e the event server that sends the event */
  void serviceEvent(EventServer e);
}
