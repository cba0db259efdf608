package fb.tools;

import fb.xml.XMLException;

import java.util.SortedSet;
import java.util.TreeSet;

/** The names of the function blocks of one diagram. */
public class FBDContainerImpl implements FBDContainer {
  protected final FBD fbd;

  public FBDContainerImpl(FBD fbd) {
    this.fbd = fbd;
  }

  @Override
  public SortedSet<String> checkAllNames() throws XMLException {
    return addNames(new TreeSet<String>(), fbd.fbs);
  }

  /** Adds the names of the declarations to the set, refusing a duplicate. */
  static SortedSet<String> addNames(SortedSet<String> names, Iterable<? extends Declaration> decls)
      throws XMLException {
    for (Declaration d : decls) {
      if (!names.add(d.getName())) {
        throw new XMLException(d, "Duplicate name: " + d.getName());
      }
    }
    return names;
  }
}
