package fb.tools;

import fb.xml.FBElement;

/** The service sequences of a function block or adapter type, kept as read. */
public class Service extends FBElement {

  public Service() {
    super("Service");
  }

  /** @return the ServiceSequence of that name, or null */
  public FBElement sequenceNamed(String name) {
    for (FBElement e : getChildren()) {
      if (e.getAttribute("Name").equals(name)) {
        return e;
      }
    }
    return null;
  }

  public boolean isEmpty() {
    return getChildren().isEmpty();
  }

  /** @return the names of the sequences, separated by commas */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (FBElement e : getChildren()) {
      sb.append(sb.length() > 0 ? ", " : "").append(e.getAttribute("Name"));
    }
    return sb.toString();
  }
}
