package fb.tools;

/** A connection from a source to a destination, written "FB.PIN" or a plain interface name. */
public class Connection extends Declaration {

  public Connection() {
    declare("Source", "Destination", "Comment", "dx1", "dx2", "dy");
  }

  @Override
  public String elementName() {
    return "Connection";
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

  /** @return the function block part of the source */
  public String getSrc() {
    return blockOf(getSource());
  }

  /** @return the function block part of the destination */
  public String getDst() {
    return blockOf(getDestination());
  }

  private static String blockOf(String s) {
    int n = s.indexOf('.');
    return n < 0 ? s : s.substring(0, n);
  }

  public String keyword() {
    return getClass().getSimpleName();
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass()
        && ((Connection) o).getSource().equals(getSource())
        && ((Connection) o).getDestination().equals(getDestination());
  }

  @Override
  public int hashCode() {
    return getSource().hashCode() * 31 + getDestination().hashCode();
  }

  @Override
  public String toString() {
    return getSource() + " -> " + getDestination();
  }
}
