package fb.tools;

import fb.library.FBLibrary;
import fb.xml.FBElement;
import fb.xml.Group;
import fb.xml.XMLException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

/**
 * A library element: a function block, adapter, data, resource, device or segment type, or a
 * system. It holds the parts that its kinds share: header, interface lists and network.
 */
public class LibraryElement extends Declaration implements FBDContainer {
  /** The library elements loaded so far, looked up first by {@link #get(String)}. */
  public static final List<LibraryElement> LoadedSpecs = new Vector<LibraryElement>();
  private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  public Identification identification;
  public final List<VersionInfo> versions = new Vector<VersionInfo>();
  public Declaration compilerInfo = new Declaration("CompilerInfo");
  protected final NamedList<Event> eventInputs = new NamedList<Event>();
  protected final NamedList<Event> eventOutputs = new NamedList<Event>();
  protected final NamedList<VarDeclaration> varInputs = new NamedList<VarDeclaration>();
  protected final NamedList<VarDeclaration> varOutputs = new NamedList<VarDeclaration>();
  protected final NamedList<VarDeclaration> vars = new NamedList<VarDeclaration>();
  protected final FBNetwork fbNetwork = new FBNetwork();
  protected Service service;

  public LibraryElement() {
    declare("Name", "Comment");
  }

  /** @return the element loaded under that name, else the one the library holds */
  public static LibraryElement get(String name) throws XMLException {
    for (LibraryElement e : LoadedSpecs) {
      if (e.getName().equals(name)) {
        return e;
      }
    }
    LibraryElement e = FBLibrary.load(name);
    LoadedSpecs.add(e);
    return e;
  }

  /** @return as {@link #get(String)}, or null */
  public static LibraryElement getNoException(String name) {
    try {
      return get(name);
    } catch (XMLException e) {
      return null;
    }
  }

  /** Reads a library element of any kind from its XML. */
  public static LibraryElement parseXML(Reader reader) throws SAXException, IOException {
    return (LibraryElement) FBElement.parse(reader, LibraryElement::forElementName);
  }

  private static LibraryElement forElementName(String name) {
    switch (name) {
      case "FBType": return new FBType();
      case "AdapterType": return new AdapterType();
      case "DataType": return new DataType();
      case "ResourceType": return new ResourceType();
      case "DeviceType": return new DeviceType();
      case "System": return new System();
      case "SegmentType": return new SegmentType();
      default: return null;
    }
  }

  /** @return the file suffix of this kind, without the dot */
  public String xmlFileType() {
    return "fbt";
  }

  public NamedList<Event> getEventInputs() {
    return eventInputs;
  }

  public NamedList<Event> getEventOutputs() {
    return eventOutputs;
  }

  public NamedList<VarDeclaration> getVarInputs() {
    return varInputs;
  }

  public NamedList<VarDeclaration> getVarOutputs() {
    return varOutputs;
  }

  /** @return the internal variables */
  public NamedList<VarDeclaration> getVars() {
    return vars;
  }

  /** @return the network, which also holds the plugs and sockets */
  public FBNetwork getFBD() {
    return fbNetwork;
  }

  public FBNetwork getFullFBD() {
    return fbNetwork;
  }

  public Service getService() {
    return service;
  }

  public Identification getIdentification() {
    if (identification == null) {
      identification = new Identification();
    }
    return identification;
  }

  public boolean isAdapterType() {
    return false;
  }

  public boolean isBasicFB() {
    return false;
  }

  /** @return whether this is a function template: an FB type whose Template attribute is a Java expression of its inputs */
  public boolean isTemplate() {
    return !getAttribute("Template").isEmpty();
  }

  /** @return the template split into its input names and the text between them */
  public String[] getTemplate() {
    List<String> parts = new ArrayList<String>();
    String t = getAttribute("Template");
    Matcher m = IDENTIFIER.matcher(t);
    int last = 0;
    while (m.find()) {
      if (varInputs.elementNamed(m.group()) != null) {
        if (m.start() > last) {
          parts.add(t.substring(last, m.start()));
        }
        parts.add(m.group());
        last = m.end();
      }
    }
    if (last < t.length()) {
      parts.add(t.substring(last));
    }
    return parts.toArray(new String[0]);
  }

  /** @return the Identification, VersionInfo and CompilerInfo elements present */
  protected List<FBElement> header() {
    List<FBElement> l = new ArrayList<FBElement>();
    if (identification != null) {
      l.add(identification);
    }
    l.addAll(versions);
    if (compilerInfo.getAttributeCount() > 0 || !compilerInfo.getChildren().isEmpty()) {
      l.add(compilerInfo);
    }
    return l;
  }

  /** @return the InterfaceList, with plugs and sockets if asked */
  protected Group<Group<?>> interfaceList(boolean adapters) {
    List<Group<?>> l = new ArrayList<Group<?>>(Arrays.<Group<?>>asList(
        new Group<Event>("EventInputs", eventInputs, Event::new),
        new Group<Event>("EventOutputs", eventOutputs, Event::new),
        new Group<VarDeclaration>("InputVars", varInputs, VarDeclaration::new),
        new Group<VarDeclaration>("OutputVars", varOutputs, VarDeclaration::new)));
    if (adapters) {
      l.add(new Group<AdapterDeclaration>("Sockets", fbNetwork.sockets, AdapterDeclaration::new));
      l.add(new Group<AdapterDeclaration>("Plugs", fbNetwork.plugs, AdapterDeclaration::new));
    }
    return new Group<Group<?>>("InterfaceList", l, null);
  }

  /** Creates a child of the header, or returns null. */
  protected FBElement addHeaderChild(String name) {
    switch (name) {
      case "Identification":
        return identification = new Identification();
      case "VersionInfo":
        VersionInfo v = new VersionInfo();
        versions.add(v);
        return v;
      case "CompilerInfo":
        return compilerInfo;
      default:
        return null;
    }
  }

  @Override
  public FBElement addChild(String name) {
    return addHeaderChild(name);
  }

  @Override
  public List<? extends FBElement> getChildren() {
    return header();
  }

  /** @return the input and output and internal variables, then the event inputs and outputs */
  private List<List<? extends Declaration>> interfaceLists() {
    return Arrays.<List<? extends Declaration>>asList(varInputs, varOutputs, vars,
        eventInputs, eventOutputs, fbNetwork.sockets, fbNetwork.plugs);
  }

  /** @return the declarations whose names must be unique in this element */
  protected List<Declaration> namedMembers() {
    List<Declaration> l = new ArrayList<Declaration>();
    for (List<? extends Declaration> list : interfaceLists()) {
      l.addAll(list);
    }
    l.addAll(fbNetwork.fbs);
    return l;
  }

  @Override
  public SortedSet<String> checkAllNames() throws XMLException {
    return FBDContainerImpl.addNames(new TreeSet<String>(), namedMembers());
  }

  /** @return the variable of that name, input, output or internal, or null */
  public VarDeclaration anyVarNamed(String name) {
    VarDeclaration v = varInputs.elementNamed(name);
    if (v == null) {
      v = varOutputs.elementNamed(name);
    }
    return v != null ? v : vars.elementNamed(name);
  }

  /** @return the elements, paired with attributes, that may name an interface event or variable */
  protected List<Object[]> referringAttributes() {
    List<Object[]> l = new ArrayList<Object[]>();
    for (Connection c : allConnections(fbNetwork)) {
      l.add(new Object[] {c, "Source"});
      l.add(new Object[] {c, "Destination"});
    }
    for (Event e : eventInputs) {
      for (Event.With w : e.withs) {
        l.add(new Object[] {w, "Var"});
      }
    }
    for (Event e : eventOutputs) {
      for (Event.With w : e.withs) {
        l.add(new Object[] {w, "Var"});
      }
    }
    return l;
  }

  static List<Connection> allConnections(FBD fbd) {
    List<Connection> l = new ArrayList<Connection>();
    for (Group<? extends Connection> g : fbd.groups()) {
      l.addAll(g.getChildren());
    }
    return l;
  }

  /** @return whether any part of this element names the event or variable */
  public boolean uses(Declaration d) {
    for (Object[] ref : referringAttributes()) {
      if (tokens(((FBElement) ref[0]).getAttribute((String) ref[1])).contains(d.getName())) {
        return true;
      }
    }
    return false;
  }

  private static List<String> tokens(String s) {
    List<String> l = new ArrayList<String>();
    Matcher m = IDENTIFIER.matcher(s);
    while (m.find()) {
      if (m.start() == 0 || s.charAt(m.start() - 1) != '.') {
        l.add(m.group());
      }
    }
    return l;
  }

  /** Makes every reference to the event or variable, which was called oldName, follow its new name. */
  public void rename(Declaration d, String oldName) {
    Pattern p = Pattern.compile("(?<![A-Za-z0-9_.])" + Pattern.quote(oldName) + "(?![A-Za-z0-9_])");
    for (Object[] ref : referringAttributes()) {
      FBElement e = (FBElement) ref[0];
      String attribute = (String) ref[1];
      e.setAttribute(attribute, p.matcher(e.getAttribute(attribute))
          .replaceAll(Matcher.quoteReplacement(d.getName())));
    }
  }

  /** Removes the variable from the WITH lists of the events. */
  public void delete(VarDeclaration v) {
    for (Event e : eventInputs) {
      e.removeWith(v.getName());
    }
    for (Event e : eventOutputs) {
      e.removeWith(v.getName());
    }
  }

  /** @return this element in the textual syntax of IEC 61499-1 */
  public String toSourceString() {
    return "";
  }
}
