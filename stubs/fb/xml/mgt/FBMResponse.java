/* Stand-in for the function block runtime: a small working replacement. */
package fb.xml.mgt;

/** The answer to a request: its ID and a reason, empty on success. */
public class FBMResponse {
  private String id = "";
  private String reason = "";

  public String getID() { return id; }

  public void setID(String id) { this.id = id; }

  public String getReason() { return reason; }

  public void setReason(String reason) { this.reason = reason; }

  public String toXMLString() {
    return "<Response ID=\"" + FBMElement.escape(id) + '"'
        + (reason.isEmpty() ? "" : " Reason=\"" + FBMElement.escape(reason) + '"') + "/>";
  }
}
