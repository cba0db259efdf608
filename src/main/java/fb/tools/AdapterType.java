/*
 * An adapter type element (file type adp, keyword ADAPTER). It builds its XML children from the
 * inherited header, the interface list and an optional service, and creates those sections when
 * the parser asks for them.
 */
package fb.tools;

import fb.xml.FBElement;

import java.util.List;

/** An adapter type: an interface of events and variables, and its service. */
public class AdapterType extends LibraryElement {

  @Override
  public String xmlFileType() {
    return "adp";
  }

  @Override
  protected String keyword() {
    return "ADAPTER";
  }

  @Override
  public boolean isAdapterType() {
    return true;
  }

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = header();
    l.add(interfaceList(false));
    // A type with no Service element writes none.
    if (service != null) {
      l.add(service);
    }
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    if (name.equals("InterfaceList")) {
      return interfaceList(true);
    }
    if (name.equals("Service")) {
      return service = new Service();
    }
    return super.addChild(name);
  }
}
