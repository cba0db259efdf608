package fb.tools;

import fb.xml.FBElement;

import java.util.ArrayList;
import java.util.List;

/** A resource of a device type or of a system's device, with its function block network. */
public class Resource extends FB {
  public final FBNetwork fbNetwork = new FBNetwork();

  public FBNetwork getFBD() {
    return fbNetwork;
  }

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = new ArrayList<FBElement>(parameters);
    if (!fbNetwork.isEmpty()) {
      l.add(fbNetwork);
    }
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    return name.equals("FBNetwork") ? fbNetwork : super.addChild(name);
  }
}
