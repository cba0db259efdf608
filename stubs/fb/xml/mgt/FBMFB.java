/* Stand-in for the function block runtime: a small working replacement. */
package fb.xml.mgt;

/** A function block instance: &lt;FB Name=".." Type=".."/&gt;. */
public class FBMFB extends FBMElement {
  public FBMFB(String name, String type) { super("FB", "Name", name, "Type", type); }
}
