/*
 * Models a system made of applications, devices and mappings, with Segment and Link elements kept
 * as generic elements so they are written back. writeSource replaces the inherited output with
 * application networks, then devices with their resources, then mappings. getChildren follows a
 * similar order in XML: header, applications, devices, mappings, then the kept elements. Only
 * application and device names are checked for uniqueness, and the running flag is only stored.
 */
package fb.tools;

import fb.xml.FBElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** A system: its applications, devices with their resources, and the mappings between them. */
public class System extends LibraryElement implements RunnableElement {
  public final NamedList<Application> applications = new NamedList<Application>();
  public final NamedList<Device> devices = new NamedList<Device>();
  public final List<Mapping> mappings = new Vector<Mapping>();
  /**
   * Segment and Link elements, kept as read and written after the mappings.
   */
  private final List<FBElement> others = new Vector<FBElement>();
  private boolean running;

  @Override
  public String xmlFileType() {
    return "sys";
  }

  public Device deviceNamed(String name) {
    return devices.elementNamed(name);
  }

  @Override
  protected void writeSource(FBLineWriter p, String in) {
    // The inherited writeSource is not called, so no interface lists or top-level network appear
    // in a system's source.
    for (Application a : applications) {
      writeLine(p, in + "APPLICATION ", a, "");
      writeNetwork(p, in + "  ", a.fbNetwork);
      p.println(in + "END_APPLICATION");
    }
    for (Device d : devices) {
      writeLine(p, in + "DEVICE ", d, "");
      writeResources(p, in + "  ", d.resources);
      p.println(in + "END_DEVICE");
    }
    for (Mapping m : mappings) {
      writeLine(p, in + "MAPPING ", m, ";");
    }
  }

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = header();
    l.addAll(applications);
    l.addAll(devices);
    l.addAll(mappings);
    l.addAll(others);
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    switch (name) {
      case "Application":
        return add(applications, new Application());
      case "Device":
        return add(devices, new Device());
      case "Mapping":
        return add(mappings, new Mapping());
      case "Segment":
      case "Link":
        // The element keeps the name it was read with, so a Segment stays a Segment when written.
        return add(others, new FBElement(name));
      default:
        return super.addChild(name);
    }
  }

  @Override
  protected List<Declaration> namedMembers() {
    // Only applications and devices must have unique names; inherited interface lists are not
    // checked.
    List<Declaration> l = new ArrayList<Declaration>(applications);
    l.addAll(devices);
    return l;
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
