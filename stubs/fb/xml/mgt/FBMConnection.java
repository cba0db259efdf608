/* Stand-in for the function block runtime: a small working replacement. */
package fb.xml.mgt;

/** A connection FB.OUT to FB.IN: &lt;Connection Source=".." Destination=".."/&gt;. */
public class FBMConnection extends FBMElement {
  public FBMConnection(String src, String dst) { super("Connection", "Source", src, "Destination", dst); }
}
