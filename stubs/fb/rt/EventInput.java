/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt;

/** An event input: passes each event to its function block. */
public class EventInput implements EventServer {
  private final FBInstance fb;

  public EventInput(FBInstance fb) { this.fb = fb; }

  @Override
  public void serviceEvent(EventServer e) { fb.serviceEvent(this); }
}
