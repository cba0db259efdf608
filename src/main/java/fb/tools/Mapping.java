package fb.tools;

/** The mapping of an application's function block ("App.FB") to a resource ("Device.Resource.FB"). */
public class Mapping extends Declaration {

  public Mapping() {
    declare("From", "To");
  }

  public String getSource() {
    return getAttribute("From");
  }

  public String getDestination() {
    return getAttribute("To");
  }

  @Override
  public String toString() {
    return getSource() + " -> " + getDestination();
  }
}
