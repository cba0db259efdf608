package fb.tools;

import fb.xml.FBElement;

import java.util.List;

/** An event input or output, with the variables sampled or updated WITH it. */
public class Event extends Instantiation {
  /** A WITH link to the variable named by its Var attribute. */
  public static class With extends FBElement {
    public With() {
      declare("Var");
    }
  }

  public final NamedList<With> withs = new NamedList<With>();

  @Override
  public List<With> getChildren() {
    return withs;
  }

  @Override
  public FBElement addChild(String name) {
    if (!name.equals("With")) {
      return null;
    }
    return add(withs, new With());
  }

  /** @return the names of the WITH variables, separated by commas */
  public String getWiths() {
    StringBuilder sb = new StringBuilder();
    for (With w : withs) {
      sb.append(sb.length() > 0 ? "," : "").append(w.getAttribute("Var"));
    }
    return sb.toString();
  }

  public int countWiths() {
    return withs.size();
  }

  public boolean containsWith(String var) {
    return indexOfWith(var) >= 0;
  }

  private int indexOfWith(String var) {
    for (int i = 0; i < withs.size(); i++) {
      if (withs.get(i).getAttribute("Var").equals(var)) {
        return i;
      }
    }
    return -1;
  }

  public void addWith(String var) {
    addChild("With").setAttribute("Var", var);
  }

  public void removeWith(String var) {
    int i = indexOfWith(var);
    if (i >= 0) {
      withs.remove(i);
    }
  }
}
