package fb.xml;

import java.util.List;
import java.util.function.Supplier;

/**
 * An XML element that only wraps a list of its owner's members (EventInputs, InternalVars,
 * DataConnections, ...), or, made without a factory, a list of such groups (InterfaceList).
 * It is not written while it holds nothing.
 */
public class Group<T extends FBElement> extends FBElement {
  private final String name;
  private final List<T> list;
  private final Supplier<? extends T> factory;

  public Group(String name, List<T> list, Supplier<? extends T> factory) {
    this.name = name;
    this.list = list;
    this.factory = factory;
  }

  @Override
  public String elementName() {
    return name;
  }

  @Override
  public List<T> getChildren() {
    return list;
  }

  @Override
  public FBElement addChild(String name) {
    if (factory == null) {
      for (T g : list) {
        if (g.elementName().equals(name)) {
          return g;
        }
      }
      return null;
    }
    T t = factory.get();
    if (!t.elementName().equals(name)) {
      return null;
    }
    list.add(t);
    return t;
  }

  boolean isEmpty() {
    for (T t : list) {
      if (factory != null || !((Group<?>) t).isEmpty()) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void write(StringBuilder sb, String indent, int[] line) {
    if (!isEmpty()) {
      super.write(sb, indent, line);
    }
  }
}
