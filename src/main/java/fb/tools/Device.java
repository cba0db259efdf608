/*
 * A device instance that adds a list of resources to the parameters it inherits from FB, and keeps
 * a running flag. Its XML children list the parameters first, then the resources.
 */
package fb.tools;

import fb.xml.FBElement;

import java.util.ArrayList;
import java.util.List;

/** A device of a system, with its parameters and resources. */
public class Device extends FB implements RunnableElement {
  public final NamedList<Resource> resources = new NamedList<Resource>();
  private boolean running;

  public NamedList<Resource> getResources() {
    return resources;
  }

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = new ArrayList<FBElement>(parameters);
    l.addAll(resources);
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    if (name.equals("Resource")) {
      // Resources are created here; other names go to FB, which accepts only Parameter.
      return add(resources, new Resource());
    }
    return super.addChild(name);
  }

  @Override
  public void setRunning(boolean running) {
    this.running = running;
  }

  @Override
  public boolean isRunning() {
    return running;
  }
}
