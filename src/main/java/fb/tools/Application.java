/*
 * An application element holding one function block network. The network is created with the
 * application and is returned both as its only child and when the parser asks for FBNetwork.
 */
package fb.tools;

import fb.xml.FBElement;

import java.util.Collections;
import java.util.List;

/** An application of a system: a function block network. */
public class Application extends Declaration implements NamedElement {
  public final FBNetwork fbNetwork = new FBNetwork();

  public Application() {
    declare("Name", "Comment");
  }

  public FBNetwork getFBD() {
    return fbNetwork;
  }

  @Override
  public List<? extends FBElement> getChildren() {
    return Collections.singletonList(fbNetwork);
  }

  @Override
  public FBElement addChild(String name) {
    return name.equals("FBNetwork") ? fbNetwork : null;
  }
}
