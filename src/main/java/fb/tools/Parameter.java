package fb.tools;

/** A constant value given to an input of a function block, resource or device. */
public class Parameter extends Declaration implements NamedElement {
  FB parent;

  public Parameter() {
    declare("Name", "Value", "Comment");
  }

  public String getValue() {
    return getAttribute("Value");
  }

  public void setValue(String value) {
    setAttribute("Value", value);
  }

  /** @return the function block, resource or device that holds this parameter */
  public FB getParent() {
    return parent;
  }
}
