/* Stand-in for the function block runtime: a small working replacement. */
package fb.xml.mgt;

/** A value for FB.IN, written as a connection from the literal: &lt;Connection Source="value" Destination=".."/&gt;. */
public class FBMParameter extends FBMElement {
  public FBMParameter(String dst, String value) { super("Connection", "Source", value, "Destination", dst); }
}
