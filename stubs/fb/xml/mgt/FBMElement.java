/* Stand-in for the function block runtime: a small working replacement. */
package fb.xml.mgt;

/** The object of a management request, written as one empty XML element with attributes. */
public abstract class FBMElement {
  private final String tag;
  private final String[] attributes;

  /** @param nameValues attribute names and values, alternating */
  protected FBMElement(String tag, String... nameValues) {
    this.tag = tag;
    attributes = nameValues;
  }

  public String getAttribute(String name) {
    for (int i = 0; i < attributes.length; i += 2) {
      if (attributes[i].equals(name)) {
        return attributes[i + 1];
      }
    }
    return null;
  }

  public String toXMLString() {
    StringBuilder b = new StringBuilder("<").append(tag);
    for (int i = 0; i < attributes.length; i += 2) {
      b.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
    }
    return b.append("/>").toString();
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
