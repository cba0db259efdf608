/* Stand-in for the function block runtime: a small working replacement. */
package fb.xml.mgt;

/** A management request: an ID, an action (CREATE, WRITE, START, ...) and its object (or null). */
public class FBMRequest {
  private final String id;
  private final String action;
  private final FBMElement object;

  public FBMRequest(String id, String action, FBMElement object) {
    this.id = id;
    this.action = action;
    this.object = object;
  }

  public String getID() { return id; }

  public String getAction() { return action; }

  public FBMElement getObject() { return object; }

  public String toXMLString() {
    String head = "<Request ID=\"" + FBMElement.escape(id) + "\" Action=\"" + FBMElement.escape(action) + '"';
    return object == null ? head + "/>" : head + '>' + object.toXMLString() + "</Request>";
  }
}
