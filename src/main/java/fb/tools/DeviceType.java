/*
 * A device type element that extends the resource type model with a resource list, and writes its
 * inputs, resources and network as source text. The resources are slotted into the inherited child
 * order and counted among its named members.
 */
package fb.tools;

import fb.xml.FBElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A device type: its parameters, its resources and the data connections of its network from
 * the parameters to the resources' parameters.
 */
public class DeviceType extends ResourceType {
  private final NamedList<Resource> resources = new NamedList<Resource>();

  @Override
  public String xmlFileType() {
    return "dev";
  }

  public NamedList<Resource> getResources() {
    return resources;
  }

  @Override
  protected void writeSource(FBLineWriter p, String in) {
    writeList(p, in, "VAR_INPUT", "END_VAR", varInputs);
    writeResources(p, in, resources);
    writeNetwork(p, in, fbNetwork);
  }

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = new ArrayList<FBElement>(super.getChildren());
    // Inserts the resources right after the header and the variable inputs, so with a 3-element
    // header and 2 inputs they start at index 5.
    l.addAll(header().size() + varInputs.size(), resources);
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    if (name.equals("Resource")) {
      return add(resources, new Resource());
    }
    return super.addChild(name);
  }

  @Override
  protected List<Declaration> namedMembers() {
    List<Declaration> l = new ArrayList<Declaration>(varInputs);
    l.addAll(resources);
    return l;
  }
}
