/*
 * An ECC state element with a name, a comment and an x, y position. Its only children are its
 * ordered ECAction list, and other child names return null.
 */
package fb.tools;

import fb.xml.FBElement;

import java.util.List;
import java.util.Vector;

/** A state of an ECC with its actions. */
public class ECState extends Declaration implements NamedElement {
  public final List<ECAction> actions = new Vector<ECAction>();

  public ECState() {
    declare("Name", "Comment", "x", "y");
  }

  @Override
  public List<ECAction> getChildren() {
    return actions;
  }

  @Override
  public FBElement addChild(String name) {
    if (!name.equals("ECAction")) {
      return null;
    }
    return add(actions, new ECAction());
  }
}
