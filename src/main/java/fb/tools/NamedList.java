package fb.tools;

import fb.xml.FBElement;

import java.util.Vector;

/** A list of elements looked up by their Name attribute. */
public class NamedList<T extends FBElement> extends Vector<T> {
  private static final long serialVersionUID = 1L;

  /** @return the element of that name, or null */
  public T elementNamed(String name) {
    for (T t : this) {
      if (t.getAttribute("Name").equals(name)) {
        return t;
      }
    }
    return null;
  }
}
