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

  /** @return the Identification, or an empty one that is not written (so that reading it changes no XML) */
  public Identification getIdentification() {
    return identification != null ? identification : new Identification();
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
        return add(versions, new VersionInfo());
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

  /** @return the input and output and internal variables, the event inputs and outputs, then the sockets and plugs */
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
    for (Event e : events()) {
      for (Event.With w : e.withs) {
        l.add(new Object[] {w, "Var"});
      }
    }
    return l;
  }

  private List<Event> events() {
    List<Event> l = new ArrayList<Event>(eventInputs);
    l.addAll(eventOutputs);
    return l;
  }

  static List<Connection> allConnections(FBD fbd) {
    List<Connection> l = new ArrayList<Connection>();
    for (Group<? extends Connection> g : fbd.groups()) {
      l.addAll(g.getChildren());
    }
    return l;
  }

  /** @return whether any part of this element but a WITH list, which {@link #delete} clears, names the event or variable */
  public boolean uses(Declaration d) {
    for (Object[] ref : referringAttributes()) {
      if (!(ref[0] instanceof Event.With) && tokens(((FBElement) ref[0]).getAttribute((String) ref[1])).contains(d.getName())) {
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
    for (Event e : events()) {
      e.removeWith(v.getName());
    }
  }

  /** @return this element in the textual syntax of IEC 61499-1; records each declaration's line */
  public String toSourceString() {
    FBLineWriter p = new FBLineWriter();
    setSrcline(p.getLine());
    p.println(keyword() + ' ' + getName() + comment(this));
    writeSource(p, "  ");
    return p.println("END_" + keyword()).toString();
  }

  /** @return the keyword of this kind, RESOURCE_TYPE for a ResourceType */
  protected String keyword() {
    return upper(elementName());
  }

  private static String upper(String name) {
    return name.replaceAll("(?<=[a-z])(?=[A-Z])", "_").toUpperCase();
  }

  /** Writes the interface lists and the network. */
  protected void writeSource(FBLineWriter p, String in) {
    writeList(p, in, "EVENT_INPUT", "END_EVENT", eventInputs);
    writeList(p, in, "EVENT_OUTPUT", "END_EVENT", eventOutputs);
    writeList(p, in, "VAR_INPUT", "END_VAR", varInputs);
    writeList(p, in, "VAR_OUTPUT", "END_VAR", varOutputs);
    writeList(p, in, "SOCKETS", "END_SOCKETS", fbNetwork.sockets);
    writeList(p, in, "PLUGS", "END_PLUGS", fbNetwork.plugs);
    writeList(p, in, "VAR", "END_VAR", vars);
    writeNetwork(p, in, fbNetwork);
  }

  /** Writes the non-empty list between its head and end lines, one declaration a line. */
  protected static void writeList(FBLineWriter p, String in, String head, String end,
      List<? extends Declaration> list) {
    if (!list.isEmpty()) {
      p.println(in + head);
      for (Declaration d : list) {
        writeLine(p, in + "  ", d, ";");
      }
      p.println(in + end);
    }
  }

  /** Writes the network's function blocks and connections. */
  protected static void writeNetwork(FBLineWriter p, String in, FBD fbd) {
    fbd.setSrcline(p.getLine());
    writeList(p, in, "FBS", "END_FBS", fbd.fbs);
    for (Group<? extends Connection> g : fbd.groups()) {
      writeList(p, in, upper(g.elementName()), "END_CONNECTIONS", g.getChildren());
    }
  }

  /** Writes the resources, each with its network. */
  protected static void writeResources(FBLineWriter p, String in, List<Resource> resources) {
    for (Resource r : resources) {
      writeLine(p, in + "RESOURCE ", r, "");
      writeNetwork(p, in + "  ", r.fbNetwork);
      p.println(in + "END_RESOURCE");
    }
  }

  /** Writes the declaration's text on a line, which it and its parts (parameters, actions) record. */
  protected static void writeLine(FBLineWriter p, String in, Declaration d, String end) {
    d.setSrcline(p.getLine());
    for (FBElement e : d.getChildren()) {
      if (e instanceof Declaration) {
        ((Declaration) e).setSrcline(d.getSrcline());
      }
    }
    p.println(in + text(d) + end + comment(d));
  }

  static String comment(FBElement e) {
    String c = e.getAttribute("Comment");
    return c.isEmpty() ? "" : " (* " + c + " *)";
  }

  private static String text(Declaration d) {
    if (d instanceof Event) {
      Event e = (Event) d;
      return e.getName() + (e.getType().isEmpty() ? "" : " : " + e.getType())
          + (e.withs.isEmpty() ? "" : " WITH " + e.getWiths().replace(",", ", "));
    }
    if (d instanceof VarDeclaration) {
      VarDeclaration v = (VarDeclaration) d;
      return v.getName() + " : " + v.typeString()
          + (v.getInitialValue().isEmpty() ? "" : " := " + v.getInitialValue());
    }
    StringBuilder sb = new StringBuilder();
    if (d instanceof FB) {
      for (Parameter q : ((FB) d).parameters) {
        sb.append(sb.length() == 0 ? " (" : ", ").append(q.getName()).append(" := ").append(q.getValue());
      }
      return d.getName() + " : " + ((FB) d).getType() + (sb.length() == 0 ? "" : sb + ")");
    }
    if (d instanceof ECState) {
      for (ECAction a : ((ECState) d).actions) {
        sb.append(sb.length() == 0 ? " : " : ", ")
            .append(a.toString().trim());
      }
      return d.getName() + sb;
    }
    if (d instanceof Connection) {
      return ((Connection) d).getSource() + " TO " + ((Connection) d).getDestination();
    }
    if (d instanceof ECTransition) {
      ECTransition t = (ECTransition) d;
      return t.getSource() + " TO " + t.getDestination() + " := " + t.getCondition();
    }
    if (d instanceof Algorithm) {
      return d.getName() + " IN " + ((Algorithm) d).getLanguage() + " :";
    }
    if (d instanceof Mapping) {
      return ((Mapping) d).getSource() + " ON " + ((Mapping) d).getDestination();
    }
    return d.toString();
  }
}
