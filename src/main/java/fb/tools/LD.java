/*
 * Holds a ladder diagram algorithm as an ordered list of rungs, which are both its XML children
 * and the rungs written to source.
 */
package fb.tools;

import fb.xml.FBElement;

import java.util.List;
import java.util.Vector;

/** A ladder diagram algorithm: a list of rungs. */
public class LD extends Declaration {
  public final List<Rung> rungs = new Vector<Rung>();

  @Override
  public List<Rung> getChildren() {
    return rungs;
  }

  @Override
  public FBElement addChild(String name) {
    // Any child other than Rung is refused with null.
    if (!name.equals("Rung")) {
      return null;
    }
    return add(rungs, new Rung());
  }
}
