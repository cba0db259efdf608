package fb.tools;

/** A transition of an ECC; its condition is an event input, a guard, both joined by "&amp;", or 1. */
public class ECTransition extends Declaration {
  private FBType parent;

  public ECTransition() {
    declare("Source", "Destination", "Condition", "Comment", "x", "y");
  }

  public String getSource() {
    return getAttribute("Source");
  }

  public void setSource(String source) {
    setAttribute("Source", source);
  }

  public String getDestination() {
    return getAttribute("Destination");
  }

  public void setDestination(String destination) {
    setAttribute("Destination", destination);
  }

  public String getCondition() {
    return getAttribute("Condition");
  }

  /** Sets the condition from an event ("1" for none) and a guard ("" for none). */
  public void setCondition(String[] eventAndGuard) {
    String event = eventAndGuard[0].trim();
    String guard = eventAndGuard.length > 1 ? eventAndGuard[1].trim() : "";
    setAttribute("Condition", guard.isEmpty() ? event
        : event.isEmpty() || event.equals("1") ? guard : event + " & " + guard);
  }

  /** @return the event and the guard of the condition ("1" and "" where there is none) */
  public String[] getConditionParts() {
    String c = getCondition();
    int n = c.indexOf('&');
    String head = (n < 0 ? c : c.substring(0, n)).trim();
    boolean isEvent = parent != null && parent.getEventInputs().elementNamed(head) != null;
    if (n < 0) {
      return isEvent || c.isEmpty() ? new String[] {c.isEmpty() ? "1" : c, ""} : new String[] {"1", c};
    }
    return isEvent ? new String[] {head, c.substring(n + 1).trim()} : new String[] {"1", c};
  }

  public FBType getParent() {
    return parent;
  }

  public void setParent(FBType parent) {
    this.parent = parent;
  }

  @Override
  public String toString() {
    return getCondition();
  }
}
