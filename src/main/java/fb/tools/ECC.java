package fb.tools;

import fb.xml.FBElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The execution control chart of a basic function block type. */
public class ECC extends Declaration {
  public final NamedList<ECState> states = new NamedList<ECState>();
  public final List<ECTransition> transitions = new Vector<ECTransition>();
  /** The FB type whose transitions this ECC reads, so that their conditions know the event inputs. */
  FBType fbType;

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = new ArrayList<FBElement>(states);
    l.addAll(transitions);
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    if (name.equals("ECState")) {
      return add(states, new ECState());
    }
    if (name.equals("ECTransition")) {
      ECTransition t = new ECTransition();
      t.setParent(fbType);
      transitions.add(t);
      return t;
    }
    return null;
  }
}
