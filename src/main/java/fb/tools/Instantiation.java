package fb.tools;

/** A named and typed declaration: an event, a variable or a function block instance. */
public class Instantiation extends Declaration implements NamedElement {

  public Instantiation() {
    declare("Name", "Type", "Comment");
  }

  public String getType() {
    return getAttribute("Type");
  }

  public void setType(String type) {
    setAttribute("Type", type);
  }
}
