package fb.tools;

import fb.xml.FBElement;

import java.util.List;

/** A function block instance in a network or a function in an FBD, with its parameters. */
public class FB extends Instantiation {
  public final NamedList<Parameter> parameters = new NamedList<Parameter>();

  public FB() {
    declare("x", "y");
  }

  @Override
  public List<? extends FBElement> getChildren() {
    return parameters;
  }

  @Override
  public FBElement addChild(String name) {
    if (!name.equals("Parameter")) {
      return null;
    }
    Parameter p = new Parameter();
    p.parent = this;
    parameters.add(p);
    return p;
  }

  /** Sets the named parameter, adding it if it is missing. */
  public Parameter setParameter(String name, String value) {
    Parameter p = parameters.elementNamed(name);
    if (p == null) {
      p = (Parameter) addChild("Parameter");
      p.setName(name);
    }
    p.setValue(value);
    return p;
  }
}
