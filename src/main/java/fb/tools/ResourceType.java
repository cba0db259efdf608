/*
 * Models a resource type whose parameters are its variable inputs, alongside an optional function
 * block network.
 */
package fb.tools;

import fb.xml.FBElement;

import java.util.List;

/** A resource type: its parameters (variable inputs) and its function block network. */
public class ResourceType extends LibraryElement {

  @Override
  public String xmlFileType() {
    return "res";
  }

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = header();
    // The parameters follow the header as bare VarDeclaration elements, not inside an
    // InterfaceList.
    l.addAll(varInputs);
    if (!fbNetwork.isEmpty()) {
      l.add(fbNetwork);
    }
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    if (name.equals("VarDeclaration")) {
      return add(varInputs, new VarDeclaration());
    }
    // The network is written only when non-empty but is always returned for reading.
    return name.equals("FBNetwork") ? fbNetwork : super.addChild(name);
  }
}
