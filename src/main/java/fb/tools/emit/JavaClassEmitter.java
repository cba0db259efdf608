/*
 * Generates the Java source of a function block, adapter, data, resource or device type from the
 * type held in spec, printing to p; both come from the base class. Each overridden emit method
 * prints one part of the class. The constructor's statements are first collected in body and then
 * printed inside one try block. Algorithms are rewritten into Java: statements() splits ST text
 * with TOKEN, keeps its place in toks and pos, and tracks open blocks in blocks; expr() turns each
 * expression into Java. toks, pos, blocks and body are instance fields, so an instance translates
 * one text or constructor at a time.
 */
package fb.tools.emit;

import fb.datatype.ANY;
import fb.library.FBLibrary;
import fb.tools.Algorithm;
import fb.tools.DataConnection;
import fb.tools.DataType;
import fb.tools.Declaration;
import fb.tools.DeviceType;
import fb.tools.ECAction;
import fb.tools.ECC;
import fb.tools.ECState;
import fb.tools.ECTransition;
import fb.tools.Event;
import fb.tools.EventConnection;
import fb.tools.FB;
import fb.tools.FBLineWriter;
import fb.tools.FBNetwork;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.tools.NamedList;
import fb.tools.Parameter;
import fb.tools.Resource;
import fb.tools.ResourceType;
import fb.tools.Rung;
import fb.tools.VarDeclaration;
import fb.xml.FBElement;
import fb.xml.XMLException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Produces the Java class of a function block, adapter, data, resource or device type, to run
 * on the function block runtime. ST algorithms and ECC guards are translated token by token.
 */
public class JavaClassEmitter extends FBCodeEmitter {
  /**
   * The order of the alternatives decides the split: comments first, then strings with $ escapes,
   * typed literals such as T#1s, based numbers such as 16#FF, decimals, names, and two-character
   * operators before any single character; "x:=16#FF;" splits into x, :=, 16#FF and ;.
   */
  private static final Pattern TOKEN = Pattern.compile("\\(\\*[\\s\\S]*?\\*\\)|//[^\\n]*"
      + "|/\\*[\\s\\S]*?\\*/|'(?:\\$.|[^'$])*'|\"(?:\\$.|[^\"$])*\"|[A-Za-z_]\\w*#-?[\\w.:#]+"
      + "|\\d[\\d_]*#\\w+|\\d[\\d_]*(?:\\.\\d[\\d_]*)?(?:[eE][+-]?\\d+)?|[A-Za-z_]\\w*"
      + "|:=|<>|<=|>=|\\.\\.|\\*\\*|\\S");
  /**
   * statement() stops a simple statement at any of these tokens, compared in upper case, so the
   * keyword is left for statements() to handle.
   */
  private static final List<String> BLOCK_END = Arrays.asList(";", "ELSE", "ELSIF", "END_IF",
      "END_CASE", "END_FOR", "END_WHILE", "UNTIL", "END_REPEAT");
  /** IEC numeric functions, and the methods of Java's Math that compute them */
  private static final List<String> IEC_MATH = Arrays.asList("ABS", "SQRT", "LN", "LOG", "EXP", "SIN",
      "COS", "TAN", "ASIN", "ACOS", "ATAN", "EXPT", "MIN", "MAX");
  /**
   * Matched to IEC_MATH by index, so LN maps to log, LOG to log10 and EXPT to pow; the two lists
   * must stay the same length and order.
   */
  private static final String[] JAVA_MATH = {"abs", "sqrt", "log", "log10", "exp", "sin", "cos", "tan",
      "asin", "acos", "atan", "pow", "min", "max"};
  /** the casts to Java's number types, integers first */
  private static final List<String> NUMBERS = Arrays.asList("(byte) ", "(short) ", "(int) ", "(long) ",
      "(float) ", "(double) ");
  /** a name that may stand before the parenthesis of a call or the bracket of an array */
  private static final String CALLEE = "(?i)(?!(IF|ELSIF|WHILE|UNTIL|CASE|TO|BY|AND|OR|XOR|NOT|MOD)$)[A-Za-z_]\\w*";
  /**
   * The tokens of the ST text being translated; statements() sets it, and until, forLoop and
   * statement move pos through it.
   */
  private List<String> toks;
  private int pos;
  /**
   * Stack of open block kinds, newest on top; its size sets the indentation, and "CASE0" marks a
   * switch with no label yet, which becomes "CASE" once a label is written.
   */
  private final Deque<String> blocks = new ArrayDeque<String>();
  /**
   * The constructor's statements, gathered by emitConstructor, emitNetwork and parameters and
   * printed at the end.
   */
  private final List<String> body = new ArrayList<String>();

  public JavaClassEmitter() { }

  @Override
  protected void emitCopyright() {
    p.print("/* ");
    super.emitCopyright();
    p.println(" */");
  }

  @Override
  protected void emitHeader() {
    // A non-empty header attribute replaces the package line; when it is empty, the package is
    // derived from the type's library path.
    String header = spec.compilerInfo.getAttribute("header");
    if (header.isEmpty()) {
      header = "package " + FBLibrary.getPackage(spec.getName()) + ';';
    }
    p.println(header).println();
    p.println("import fb.datatype.*;").println("import fb.rt.*;").println();
    emitClassDescription();
    // emitClassDescription leaves the class comment open so an override can append to it; it is
    // closed here.
    p.println(" */");
  }

  /** Begins the class comment, which the caller closes. */
  protected void emitClassDescription() {
    p.print("/** ").print(spec.elementName()).print(' ').print(spec.getName()).print(". ");
    p.println(spec.getAttribute("Comment"));
  }

  @Override
  protected void emitClassdef() {
    // Records the output line where the class begins, the same way field() does for each member.
    spec.setJavaLine(p.getLine());
    String base = spec instanceof DeviceType ? "Device" : spec instanceof ResourceType
        ? "Resource" : spec instanceof DataType ? dataBase((DataType) spec) : "FBInstance";
    p.print("public class ").print(spec.getName()).print(" extends ").print(base).println(" {");
  }

  /** @return the class a data type extends: its base type, ARRAY or ANY */
  private static String dataBase(DataType dt) {
    // No subtype, an enumerated type or a structured type gives ANY; an array subtype gives ARRAY;
    // any other subtype extends the class of its base type.
    if (dt.getSubtype() == null || dt.isEnumeratedType() || dt.isStructuredType()) {
      return "ANY";
    }
    return dt.getSubtype().elementName().equals("ArrayType") ? "ARRAY"
        : className(dt.getSubtype().getBaseType());
  }

  @Override
  protected void emitEvents() {
    // A type is composite when its network has FBs; its event inputs are then EventOutputs, which
    // internal connections can forward from, while a basic type's inputs are EventInputs bound to
    // this instance.
    boolean composite = !spec.getFBD().fbs.isEmpty();
    for (Event e : spec.getEventInputs()) {
      field(e, composite ? "public final EventOutput " + e.getName() + " = new EventOutput();"
          : "public final EventServer " + e.getName() + " = new EventInput(this);");
    }
    for (Event e : spec.getEventOutputs()) {
      field(e, "public final EventOutput " + e.getName() + " = new EventOutput();");
    }
  }

  /**
   * Stores the output line on the declaration before printing, so the declaration maps to its Java
   * line.
   */
  private void field(Declaration d, String text) {
    d.setJavaLine(p.getLine());
    p.print("  ").println(text);
  }

  @Override
  protected void emitVars() {
    // Inputs stay non-final because connectIV replaces them; an output fed by an internal
    // connection is non-final and left unset because the constructor assigns it the source's
    // variable; internal vars are final.
    for (VarDeclaration v : spec.getVarInputs()) {
      var("public ", v);
    }
    for (VarDeclaration v : spec.getVarOutputs()) {
      var(feeding(v.getName()) ? "public " : "public final ", v);
    }
    for (VarDeclaration v : spec.getVars()) {
      var("final ", v);
    }
  }

  private void var(String modifiers, VarDeclaration v) {
    // An ARRAY is built from its element type name and size, an ANY-typed variable starts as a
    // WSTRING, and any other variable as a new instance of its class.
    String init = v.isARRAY() ? "new ARRAY(" + quote(v.getType()) + ", " + v.getArraySize() + ')'
        : v.isANY() ? "new WSTRING()" : "new " + className(v.getType()) + "()";
    field(v, modifiers + varClass(v) + ' ' + v.getName() + (feeding(v.getName()) ? ";" : " = " + init + ';'));
  }

  /** @return whether a connection of the network feeds the output variable */
  private boolean feeding(String output) {
    // Only a destination equal to the whole name counts; a destination with a dot names an FB pin
    // and never matches.
    return spec.getFBD().dataConnections.stream().anyMatch(c -> c.getDestination().equals(output));
  }

  private static String varClass(VarDeclaration v) {
    return v.isARRAY() ? "ARRAY" : v.isANY() ? "ANY" : className(v.getType());
  }

  /** @return the class of an FB or data type: an elementary one by its name, else qualified by its library path */
  private static String className(String type) {
    try {
      return ANY.createVar(type).getClass().getSimpleName();
    } catch (Exception e) {
      String pkg = FBLibrary.getPackage(type);
      return pkg.equals("fb.rt") ? type : pkg + '.' + type;
    }
  }

  @Override
  protected void emitFBs() {
    for (FB fb : spec.getFBD().fbs) {
      field(fb, "public final " + className(fb.getType()) + ' ' + fb.getName() + " = new "
          + className(fb.getType()) + "();");
    }
    if (spec instanceof DeviceType) {
      emitResources(((DeviceType) spec).getResources());
    }
  }

  @Override
  protected void emitResources(NamedList<Resource> resources) {
    for (Resource r : resources) {
      field(r, "public final " + className(r.getType()) + ' ' + r.getName() + " = new "
          + className(r.getType()) + "();");
    }
  }

  @Override
  protected void emitConstructor() {
    p.println().print("  public ").print(spec.getName()).println("() {");
    DataType.Subtype sub = spec instanceof DataType ? ((DataType) spec).getSubtype() : null;
    // An array data type passes its element type and size to ARRAY; with UpperLimit 10 and
    // LowerLimit 1 this prints "10 - 1 + 1", which the compiled code evaluates to 10. The range is
    // taken from the subtype's first child.
    if (spec instanceof DataType && dataBase((DataType) spec).equals("ARRAY")) {
      FBElement range = sub.getChildren().get(0);
      p.print("    super(" + quote(sub.getBaseType()) + ", " + range.getAttribute("UpperLimit")
          + " - " + range.getAttribute("LowerLimit") + " + 1);\n");
    }
    // body is cleared because the field is shared across calls.
    body.clear();
    if (sub != null && !sub.getAttribute("InitialValue").isEmpty()) {
      body.add("initialize(" + quote(sub.getAttribute("InitialValue")) + ");");
    }
    List<VarDeclaration> vars = new ArrayList<VarDeclaration>(spec.getVarInputs());
    vars.addAll(spec.getVarOutputs());
    vars.addAll(spec.getVars());
    for (VarDeclaration v : vars) {
      if (!v.getInitialValue().isEmpty()) {
        body.add(v.getName() + ".initialize(" + quote(v.getInitialValue()) + ");");
      }
    }
    // A resource type registers its FBs with its manager; other types pass null, so their FBs are
    // not registered.
    emitNetwork(spec.getFBD(), spec instanceof ResourceType ? "manager" : null, false);
    if (spec instanceof DeviceType) {
      // Each resource is named, added to the device's manager and given its parameters; its
      // network is then emitted with locals true inside a brace block, so FB variables of
      // different resources do not clash.
      for (Resource r : ((DeviceType) spec).getResources()) {
        body.add(r.getName() + ".setName(" + quote(r.getName()) + ");");
        body.add("manager.fbs.add(" + r.getName() + ");");
        parameters(r);
        body.add("{");
        emitNetwork(r.getFBD(), r.getName() + ".manager", true);
        body.add("}");
      }
    }
    // initialize and connectIV may throw checked exceptions, so the statements run inside try and
    // a failure is rethrown as IllegalStateException; without statements, the constructor body is
    // empty.
    if (!body.isEmpty()) {
      p.println("    try {");
      for (String line : body) {
        p.print("      ").println(line);
      }
      p.print("    } catch (Exception e) {\n      throw new IllegalStateException(e);\n    }\n");
    }
    p.println("  }");
  }

  /** Adds to the constructor's body the network's FBs, their parameters and connections. */
  private void emitNetwork(FBNetwork net, String manager, boolean locals) {
    for (FB fb : net.fbs) {
      String n = fb.getName();
      if (locals) {
        body.add(className(fb.getType()) + ' ' + n + " = new " + className(fb.getType()) + "();");
      }
      body.add(n + ".setName(" + quote(n) + ");");
      if (manager != null) {
        body.add(manager + ".fbs.add(" + n + ");");
      }
      parameters(fb);
    }
    for (EventConnection c : net.eventConnections) {
      // A source "A.CNF" and a destination "B.REQ" give
      // A.eoNamed("CNF").connectTo(B.eiNamed("REQ")); a name without a dot is a member of this
      // type.
      body.add(end(c.getSource(), "eoNamed") + ".connectTo(" + end(c.getDestination(), "eiNamed") + ");");
    }
    for (DataConnection c : net.dataConnections) {
      body.add(connect(c));
    }
  }

  /** @return the statement that gives a data connection's destination its source's variable */
  private String connect(DataConnection c) {
    // A destination without a dot is an output of this type: it is assigned the source's variable,
    // cast to the output's class, so both share one object. A destination with a dot is passed to
    // that FB's connectIV with the pin name.
    String dst = c.getDestination();
    int n = dst.indexOf('.');
    String src = end(c.getSource(), "ovNamed");
    return n < 0 ? dst + " = (" + varClass(spec.anyVarNamed(dst)) + ") " + src + ';'
        : dst.substring(0, n) + ".connectIV(" + quote(dst.substring(n + 1)) + ", " + src + ");";
  }

  /**
   * Each parameter value is passed as a literal string to the initialize of the FB's input of that
   * name.
   */
  private void parameters(FB fb) {
    for (Parameter prm : fb.parameters) {
      body.add(fb.getName() + ".ivNamed(" + quote(prm.getName()) + ").initialize("
          + quote(prm.getValue()) + ");");
    }
  }

  /** @return a connection's end: a member of this type, or FB.PIN through the accessor */
  private static String end(String s, String accessor) {
    // "F1.OUT" with accessor ovNamed gives F1.ovNamed("OUT"); "OUT" is returned unchanged.
    int n = s.indexOf('.');
    return n < 0 ? s : s.substring(0, n) + '.' + accessor + '(' + quote(s.substring(n + 1)) + ')';
  }

  @Override
  protected void emitAccessors() {
    // Each accessor returns the member whose name matches and otherwise defers to super, so names
    // not declared here are resolved by the runtime base class.
    emitNamed("EventServer", "eiNamed", spec.getEventInputs());
    emitNamed("EventOutput", "eoNamed", spec.getEventOutputs());
    emitNamed("ANY", "ivNamed", spec.getVarInputs());
    emitNamed("ANY", "ovNamed", spec.getVarOutputs());
    if (spec.getVarInputs().isEmpty()) {
      return;
    }
    p.print("\n  @Override\n  public void connectIV(String ivName, ANY newIV) throws FBRManagementException {\n");
    // For each input, the override checks the class exactly (for an ANY input, only that the value
    // is not null), replaces the field, and then re-emits each internal connection whose source is
    // this input, so inner FBs receive the new object instead of the old one.
    for (VarDeclaration v : spec.getVarInputs()) {
      String n = v.getName();
      String c = varClass(v);
      p.print("""
              if (ivName.equals(%s)) {
                if (%s) {
                  throw FBRManagementException.TYPE_MISMATCH;
                }
                %s = (%s) newIV;
          """.formatted(quote(n), v.isANY() ? "newIV == null" : "newIV.getClass() != " + c + ".class", n, c));
      for (DataConnection dc : spec.getFBD().dataConnections) {
        if (dc.getSource().equals(n)) {
          p.print("      ").println(connect(dc));
        }
      }
      p.println("      return;").println("    }");
    }
    // Names that are not inputs of this type fall through to super.connectIV.
    p.println("    super.connectIV(ivName, newIV);").println("  }");
  }

  private void emitNamed(String type, String method, List<? extends Declaration> list) {
    if (list.isEmpty()) {
      return;
    }
    p.print("\n  @Override\n  public " + type + ' ' + method + "(String s) {\n");
    for (Declaration d : list) {
      p.print("    if (s.equals(" + quote(d.getName()) + ")) return " + d.getName() + ";\n");
    }
    p.print("    return super." + method + "(s);\n  }\n");
  }

  @Override
  protected void emitStart() {
    emitStartStopKillReset("start");
  }

  @Override
  protected void emitStop() {
    emitStartStopKillReset("stop");
  }

  @Override
  protected void emitKill() {
    emitStartStopKillReset("kill");
  }

  @Override
  protected void emitReset() {
    emitStartStopKillReset("reset");
  }

  /** A composite FB type passes start, stop, kill and reset on to its FBs. */
  protected void emitStartStopKillReset(String methodName) {
    // Only FB types whose network has FBs get an override, which calls the same method on each FB
    // in network order.
    if (!(spec instanceof FBType) || spec.getFBD().fbs.isEmpty()) {
      return;
    }
    p.print("\n  @Override\n  public void " + methodName + "() {\n");
    for (FB fb : spec.getFBD().fbs) {
      p.print("    " + fb.getName() + '.' + methodName + "();\n");
    }
    p.println("  }");
  }

  @Override
  protected void emit(ECC ecc) {
    // Only basic FBs with states get an ECC; ecState starts at the first state listed.
    if (!spec.isBasicFB() || ecc.states.isEmpty()) {
      return;
    }
    p.print("""

          private String ecState = %s;

          /** Takes the first transition out of the state whose condition holds. */
          private boolean ecTransition(EventServer e) {
        """.formatted(quote(ecc.states.get(0).getName())));
    // Transitions are tested in list order, so the first one whose condition holds wins. For "REQ
    // & X > 3", where REQ is an event input, the guard becomes e == REQ and the translated rest. A
    // head that names no event makes the whole condition an expression, and the condition "1"
    // always holds.
    for (ECTransition t : ecc.transitions) {
      String c = t.getCondition().trim();
      int n = c.indexOf('&');
      String head = (n < 0 ? c : c.substring(0, n)).trim();
      String cond = spec.getEventInputs().elementNamed(head) == null ? c.equals("1") ? ""
          : " && " + expr(c) : " && e == " + head + (n < 0 ? "" : " && (" + expr(c.substring(n + 1)) + ')');
      t.setJavaLine(p.getLine());
      p.print("""
              if (ecState.equals(%s)%s) {
                state_%s();
                return true;
              }
          """.formatted(quote(t.getSource()), cond, t.getDestination()));
    }
    p.println("    return false;").println("  }");
    for (ECState s : ecc.states) {
      p.println();
      s.setJavaLine(p.getLine());
      // Entering a state sets ecState first, then runs each action's algorithm and fires its
      // output event, in the order the actions are listed.
      p.print("  private void state_" + s.getName() + "() {\n    ecState = " + quote(s.getName()) + ";\n");
      for (ECAction a : s.actions) {
        if (!a.getAlgorithm().isEmpty()) {
          p.print("    alg_" + a.getAlgorithm() + "();\n");
        }
        if (!a.getOutput().isEmpty()) {
          p.print("    " + a.getOutput() + ".serviceEvent(" + a.getOutput() + ");\n");
        }
      }
      p.println("  }");
    }
  }

  /** A structured or enumerated data type reads and writes its IEC literal. */
  @Override
  protected void emitInitialize() {
    // Runs only for structured and enumerated data types: dataBase gives ANY for them, and a type
    // without a subtype is excluded.
    if (!(spec instanceof DataType) || ((DataType) spec).getSubtype() == null
        || !dataBase((DataType) spec).equals("ANY")) {
      return;
    }
    StringBuilder b = new StringBuilder();
    if (((DataType) spec).isStructuredType()) {
      for (VarDeclaration v : spec.getVarInputs()) {
        // For members A and B, b becomes  + "A:=" + A + ",B:=" + B, which the template below turns
        // into "(" + "A:=" + A + ",B:=" + B + ")".
        b.append(b.length() > 0 ? " + \"," : " + \"").append(v.getName() + ":=\" + " + v.getName());
      }
      // The generated initialize splits only at commas followed by a name and :=, so a comma
      // inside a member's value is kept; its backslashes are doubled twice because the text passes
      // through this text block and then the generated Java string. Each member is found by
      // reflection as a public field.
      p.print("""

            @Override
            public void initialize(String s) throws FBDataTypeException {
              String t = s.trim();
              if (!t.startsWith("(") || !t.endsWith(")")) {
                throw new FBDataTypeException("INVALID_OBJECT: " + s);
              }
              for (String a : t.substring(1, t.length() - 1).split(",(?=\\\\s*\\\\w+\\\\s*:=)")) {
                String[] nv = a.split(":=", 2);
                try {
                  ((ANY) getClass().getField(nv[0].trim()).get(this)).initialize(nv[1]);
                } catch (ReflectiveOperationException | RuntimeException e) {
                  throw new FBDataTypeException("INVALID_OBJECT: " + s);
                }
              }
            }

            @Override
            public String toString() {
              return "("%s + ")";
            }
          """.formatted(b));
      return;
    }
    // For an enumerated type, b lists the quoted value names; value starts as the first one, and
    // initialize accepts an optional TypeName# prefix, so COLOR#RED is read as RED and must appear
    // in VALUES.
    for (FBElement v : ((DataType) spec).getSubtype().getChildren()) {
      b.append(b.length() > 0 ? ", " : "").append(quote(v.getAttribute("Name")));
    }
    p.print("""

          public String value = %s;
          private static final String[] VALUES = {%s};

          @Override
          public void initialize(String s) throws FBDataTypeException {
            String t = s.trim().replaceFirst("^%s#", "");
            if (!java.util.Arrays.asList(VALUES).contains(t)) {
              throw new FBDataTypeException("INVALID_OBJECT: " + s);
            }
            value = t;
          }

          @Override
          public String toString() {
            return value;
          }
        """.formatted(b.toString().split(",")[0], b, spec.getName()));
  }

  @Override
  protected void emitDefaultServiceEvent() {
    // A basic FB keeps taking transitions until none holds; e is set to null after the first one,
    // so later steps can take only transitions that have no event guard.
    p.println().println("  @Override").println("  public void serviceEvent(EventServer e) {");
    if (spec.isBasicFB()) {
      p.println("    while (ecTransition(e)) {").println("      e = null;").println("    }");
    } else {
      for (Event e : spec.getEventInputs()) {
        p.print("    if (e == ").print(e.getName()).print(") service_").print(e.getName()).println("();");
      }
    }
    p.println("  }");
  }

  @Override
  protected void emitService(Event e) {
    p.println().print("  /** Services the ").print(e.getName()).println(" event. */");
    p.print("  protected void service_").print(e.getName()).println("() {");
    p.println("    // TODO: set the outputs and fire the output events").println("  }");
  }

  @Override
  protected void emit(Algorithm a) {
    p.println();
    a.setJavaLine(p.getLine());
    p.print("  private void alg_").print(a.getName()).println("() {");
    if (a.getFBD() != null) {
      FBLineWriter w = new FBLineWriter();
      try {
        new FBDEmitter().emit(a.getFBD(), w, (FBType) spec);
        p.print(w.toString());
      } catch (XMLException e) {
        p.print("    throw new UnsupportedOperationException(").print(quote(e.getMessage())).println(");");
      }
    } else if (a.getLD() != null) {
      for (Rung r : a.getLD().rungs) {
        statements(r.getOutput() + " := " + r.getExpression() + ';');
      }
    } else if (a.getLanguage().equals("ST")) {
      statements(a.getText());
    } else {
      String prefix = a.getLanguage().equalsIgnoreCase("Java") ? "    " : "    // ";
      for (String line : a.getText().split("\n")) {
        p.print(prefix).println(line.trim());
      }
    }
    p.println("  }");
  }

  @Override
  protected void emitTrailer() {
    p.println("}");
  }

  /** @return the string as a Java literal */
  private static String quote(String s) {
    // Backslashes are escaped first so the backslashes added for quotes and newlines are not
    // doubled; a"b becomes "a\"b".
    return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
  }

  /** @return the Java type of the value of an IEC type, followed by a cast to it, or "" */
  private static String cast(String type) {
    // The cast is built from the type of the value field of the IEC type's class. A derived data
    // type recurses into its base type, and any other type gives "". getName gives
    // "java.lang.String" for strings, which convert compares against.
    try {
      return "(" + ANY.createVar(type).getClass().getField("value").getType().getName() + ") ";
    } catch (Exception e) {
      LibraryElement dt = LibraryElement.getNoException(type);
      return dt instanceof DataType && ((DataType) dt).getSubtype() != null
          && !((DataType) dt).getSubtype().getBaseType().isEmpty()
          ? cast(((DataType) dt).getSubtype().getBaseType()) : "";
    }
  }

  private static List<String> tokenize(String text) {
    List<String> l = new ArrayList<String>();
    Matcher m = TOKEN.matcher(text);
    while (m.find()) {
      // (?s) lets a comment that spans lines match, so comments are dropped however long they are.
      if (!m.group().matches("(?s)\\(\\*.*|//.*|/\\*.*")) {
        l.add(m.group());
      }
    }
    return l;
  }

  /** Writes ST statements as Java statements. */
  private void statements(String st) {
    toks = tokenize(st);
    pos = 0;
    blocks.clear();
    while (pos < toks.size()) {
      // Keywords are matched in upper case, so ST keywords are case-insensitive.
      String u = toks.get(pos++).toUpperCase();
      if (u.equals("IF")) {
        open("if (" + until("THEN") + ") {", "IF");
      } else if (u.equals("ELSIF")) {
        // ELSIF and ELSE are written one level out so they line up with their if.
        line(blocks.size() - 1, "} else if (" + until("THEN") + ") {");
      } else if (u.equals("ELSE")) {
        // Inside a CASE, ELSE ends the previous label with break and opens default:.
        if (blocks.peek().startsWith("CASE")) {
          line(blocks.size(), "break;");
          line(blocks.size() - 1, "default:");
        } else {
          line(blocks.size() - 1, "} else {");
        }
      } else if (u.equals("CASE")) {
        // The selector is cast to int for Java's switch; "CASE0" stops the first label from
        // writing a break.
        open("switch ((int) (" + until("OF") + ")) {", "CASE0");
      } else if (u.equals("WHILE")) {
        open("while (" + until("DO") + ") {", "WHILE");
      } else if (u.equals("REPEAT")) {
        open("do {", "REPEAT");
      } else if (u.equals("UNTIL")) {
        // until consumes END_REPEAT here, so the END_ branch never sees it and never pops twice.
        blocks.pop();
        line(blocks.size(), "} while (!(" + until("END_REPEAT") + "));");
      } else if (u.equals("FOR")) {
        forLoop();
      } else if (u.startsWith("END_")) {
        blocks.pop();
        line(blocks.size(), "}");
      } else if (u.equals("EXIT") || u.equals("RETURN")) {
        line(blocks.size(), u.equals("EXIT") ? "break;" : "return;");
      } else if (!u.equals(";")) {
        // Steps back so statement() starts at the token just read.
        pos--;
        statement();
      }
    }
  }

  private void open(String text, String block) {
    line(blocks.size(), text);
    blocks.push(block);
  }

  /**
   * Indents four spaces for the method body plus two for each open block.
   */
  private void line(int depth, String text) {
    p.print("    ");
    for (int i = 0; i < depth; i++) {
      p.print("  ");
    }
    p.println(text);
  }

  /** @return the Java expression of the tokens up to the keyword, which is passed */
  private String until(String keyword) {
    // The keyword is skipped too; when the keyword is missing, the expression runs to the end of
    // the tokens.
    int start = pos;
    while (pos < toks.size() && !toks.get(pos).equalsIgnoreCase(keyword)) {
      pos++;
    }
    return expr(toks.subList(start, pos++));
  }

  /**
   * In FOR i := 1 TO 10 BY 2 DO, the start bound is the tokens after :=, the end bound runs from
   * TO to BY, and the step from BY to DO. This gives for (i.value = (int) (1); (2) > 0 ? i.value
   * <= (10) : i.value >= (10); i.value += (2)), with the cast taken from i's type. Without BY, the
   * loop uses <= and ++.
   */
  private void forLoop() {
    int start = pos;
    String v = expr(toks.subList(pos, pos + 1));
    String cast = cast(spec.anyVarNamed(toks.get(pos)).getType());
    int to = start;
    int by = -1;
    while (pos < toks.size() && !toks.get(pos).equalsIgnoreCase("DO")) {
      to = toks.get(pos).equalsIgnoreCase("TO") ? pos : to;
      by = toks.get(pos).equalsIgnoreCase("BY") ? pos : by;
      pos++;
    }
    String a = expr(toks.subList(start + 2, to));
    String b = "(" + expr(toks.subList(to + 1, by < 0 ? pos : by)) + ')';
    String s = by < 0 ? null : "(" + expr(toks.subList(by + 1, pos)) + ')';
    pos++;
    open("for (" + v + " = " + cast + '(' + a + "); " + (s == null ? v + " <= " + b + "; " + v + "++"
        : s + " > 0 ? " + v + " <= " + b + " : " + v + " >= " + b + "; " + v + " += " + s) + ") {", "FOR");
  }

  /** Writes a case label, an assignment or a call. */
  private void statement() {
    // A single ":" token marks a case label; := is its own token, so an assignment does not stop
    // the scan.
    int start = pos;
    while (pos < toks.size() && !BLOCK_END.contains(toks.get(pos).toUpperCase())
        && !toks.get(pos).equals(":")) {
      pos++;
    }
    List<String> st = toks.subList(start, pos);
    if (pos < toks.size() && toks.get(pos).equals(":")) {
      pos++;
      // A label after an earlier label ends that label's code with break.
      if (blocks.peek().equals("CASE")) {
        line(blocks.size(), "break;");
      }
      StringBuilder b = new StringBuilder();
      // Labels are joined and split on commas, and each range is expanded value by value, so
      // "1,3..5" gives case 1: case 3: case 4: case 5:; literal() reads typed literals such as
      // 16#FF, and its L suffix is removed.
      for (String label : String.join("", st).split(",")) {
        String[] range = label.split("\\.\\.");
        long hi = Long.parseLong(literal(range[range.length - 1].trim()).replace("L", ""));
        for (long k = Long.parseLong(literal(range[0].trim()).replace("L", "")); k <= hi; k++) {
          b.append("case ").append(k).append(": ");
        }
      }
      blocks.pop();
      blocks.push("CASE");
      line(blocks.size() - 1, b.toString().trim());
      return;
    }
    // A statement without := is a call, written as an expression statement.
    int eq = st.indexOf(":=");
    if (eq < 0) {
      line(blocks.size(), expr(st) + ';');
      return;
    }
    // The cast uses the type of the target: the variable's own type, or for X.M, the type of input
    // M of X's data type. This converts the right-hand value to the Java type of the value field.
    VarDeclaration v = spec.anyVarNamed(st.get(0));
    String type = v == null ? "" : v.getType();
    if (v != null && eq > 2 && st.get(1).equals(".")) {
      LibraryElement dt = LibraryElement.getNoException(type);
      VarDeclaration member = dt == null ? null : dt.getVarInputs().elementNamed(st.get(2));
      type = member == null ? "" : member.getType();
    }
    line(blocks.size(), expr(st.subList(0, eq)) + " = " + cast(type) + '('
        + expr(st.subList(eq + 1, st.size())) + ");");
  }

  private String expr(String text) {
    return expr(tokenize(text));
  }

  /** @return the Java form of an ST expression: variables as X.value, IEC operators as Java's */
  private String expr(List<String> t) {
    // Works on a copy because the ** rewrite inserts tokens. x ** 2 + 1 becomes EXPT ( x , 2 ) +
    // 1. In a ** b ** c, the second pass finds EXPT(a, b) as its left operand, giving EXPT(EXPT(a,
    // b), c).
    t = new ArrayList<String>(t);
    for (int i = t.indexOf("**"); i > 0; i = t.indexOf("**")) { // a ** b as EXPT(a, b), left to right
      int to = operand(t, i + 1, 1);
      int from = operand(t, i - 1, -1);
      t.set(i, ",");
      t.add(Math.min(to + 1, t.size()), ")"); // an unclosed bracket ends with the text
      t.addAll(Math.max(from, 0), Arrays.asList("EXPT", "("));
    }
    StringBuilder b = new StringBuilder();
    Deque<String> closers = new ArrayDeque<String>();
    for (int i = 0; i < t.size(); i++) {
      String x = t.get(i);
      String u = x.toUpperCase();
      String next = i + 1 < t.size() ? t.get(i + 1) : "";
      // A name right after a dot is a member and is not looked up as a variable.
      VarDeclaration v = i > 0 && t.get(i - 1).equals(".") ? null : spec.anyVarNamed(x);
      String j;
      // arr[i] becomes ((CLS) arr.value[(int) (i)]).value; the closing part is pushed and written
      // at the matching ], and the [ itself is skipped.
      if (v != null && v.isARRAY() && next.equals("[")) {
        j = "((" + className(v.getType()) + ") " + x + ".value[(int) (";
        closers.push(")]).value");
        i++;
      } else if (v != null) {
        // A member chain such as x.y.z is joined and then read through .value.
        StringBuilder s = new StringBuilder(x);
        for (; i + 2 < t.size() && t.get(i + 1).equals("."); i += 2) {
          s.append('.').append(t.get(i + 2));
        }
        j = s.append(".value").toString();
      } else if (x.equals("]") && !closers.isEmpty()) {
        j = closers.pop();
      } else if (u.equals("NOT")) {
        VarDeclaration w = spec.anyVarNamed(next);
        // NOT becomes bitwise ~ when it is followed by a variable whose value is not boolean, and
        // ! otherwise.
        j = w != null && !cast(w.getType()).equals("(boolean) ") ? "~" : "!";
      } else if (next.equals("(") && IEC_MATH.contains(u)) {
        j = "Math." + JAVA_MATH[IEC_MATH.indexOf(u)];
      } else if (next.equals("(") && (u.matches("\\w+_TO_\\w+") || u.equals("TRUNC"))) {
        int end = operand(t, i + 1, 1);
        String a = '(' + expr(t.subList(i + 2, end)) + ')';
        j = u.equals("TRUNC") ? "(long) " + a
            : convert(cast(u.substring(0, u.indexOf("_TO_"))), cast(u.substring(u.indexOf("_TO_") + 4)), a);
        j = j == null ? x + ' ' + a : j;
        i = end;
      } else {
        // AND and & map to the non-short-circuit &, which works for both booleans and integers,
        // and = maps to ==.
        int k = Arrays.asList("AND", "&", "OR", "XOR", "MOD", "=", "<>", "TRUE", "FALSE").indexOf(u);
        j = k >= 0 ? new String[] {"&", "&", "|", "^", "%", "==", "!=", "true", "false"}[k]
            : literal(x);
      }
      // No space is written after ( [ ! or ~, before ) or a comma, or before the part that closes
      // an array index.
      if (b.length() > 0 && "([!~".indexOf(b.charAt(b.length() - 1)) < 0 && !x.equals(")")
          && !x.equals(",") && !(x.equals("]") && j.startsWith(")"))) {
        b.append(' ');
      }
      b.append(j);
    }
    return b.toString();
  }

  /** @return the index of the other end of the operand that ends (dir -1) or begins (dir 1) at k */
  private static int operand(List<String> t, int k, int dir) {
    // Forward from a name, the scan first moves past any .member chain, then onto a following ( or
    // [.
    while (dir > 0 && k + 2 < t.size() && t.get(k + 1).equals(".")) {
      k += 2;
    }
    k += dir > 0 && k + 1 < t.size() && t.get(k).matches(CALLEE) && "([".contains(t.get(k + 1)) ? 1 : 0;
    // Bracket depth is counted until it returns to zero; for a plain operand the depth is already
    // zero, so k stays on it, while for f(x) k ends on the ")".
    for (int depth = 0; k >= 0 && k < t.size(); k += dir) {
      depth += dir * ("([".contains(t.get(k)) ? 1 : ")]".contains(t.get(k)) ? -1 : 0);
      if (depth <= 0) {
        break;
      }
    }
    // Going backward, once the bracket group is passed the scan steps onto the called name and
    // back over any .member chain, so the operand starts at its first name.
    k -= dir < 0 && k > 0 && "([".contains(t.get(k)) && t.get(k - 1).matches(CALLEE) ? 1 : 0;
    while (dir < 0 && k > 1 && t.get(k - 1).equals(".")) {
      k -= 2;
    }
    return k;
  }

  /** @return the Java form of the IEC conversion of a between the types of two casts, or null */
  private static String convert(String from, String to, String a) {
    // In NUMBERS, indexes below 4 are the integer casts, which decides between Long and Double
    // parsing and whether rounding is needed.
    int f = NUMBERS.indexOf(from);
    int k = NUMBERS.indexOf(to);
    boolean bool = from.equals("(boolean) ");
    // Numbers and booleans become strings, and a boolean gives "TRUE" or "FALSE". Strings are
    // parsed into numbers or booleans. A boolean becomes 1 or 0, and a number becomes a boolean by
    // comparing it with 0. Any other pair gives null.
    if (to.equals("(java.lang.String) ") && (f >= 0 || bool || from.equals(to))) {
      return bool ? "(" + a + " ? \"TRUE\" : \"FALSE\")" : "String.valueOf " + a;
    } else if (from.equals("(java.lang.String) ")) {
      return k >= 0 ? to + (k < 4 ? "Long.parseLong " : "Double.parseDouble ") + a
          : to.equals("(boolean) ") ? "Boolean.parseBoolean " + a : null;
    } else if (bool && k >= 0) {
      return to + "(" + a + " ? 1 : 0)";
    } else if (f >= 0 && to.equals("(boolean) ")) {
      return "(" + a + " != 0)";
    } // a real becomes the nearest integer, the even one from halfway
    // With an int target, REAL_TO_INT(x) gives (int) Math.rint (x.value) when x's value is a
    // float; a conversion between two integer types is just the cast.
    return f < 0 || k < 0 ? null : to + (f > 3 && k < 4 ? "Math.rint " : "") + a;
  }

  /** @return the Java form of an ST literal; other tokens as they are */
  private static String literal(String x) {
    // The quotes are removed, the $ escapes undone, and the text quoted again as a Java literal.
    if (x.startsWith("'") || x.startsWith("\"")) {
      return quote(x.substring(1, x.length() - 1).replace("$'", "'").replace("$\"", "\"")
          .replace("$N", "\n").replace("$n", "\n").replace("$$", "$"));
    }
    int h = x.indexOf('#');
    if (h < 0) {
      return x;
    }
    try {
      // A literal that starts with a digit, such as 16#FF, is read as LINT, and T# as TIME. The
      // parsed value is then printed with an L or F suffix as its Java type needs. If any step
      // throws, the token is returned unchanged.
      String type = Character.isDigit(x.charAt(0)) ? "LINT" : x.substring(0, h).toUpperCase();
      ANY var = ANY.createVar(type.equals("T") ? "TIME" : type);
      var.initialize(x);
      Object o = var.getClass().getField("value").get(var);
      return o instanceof String ? quote((String) o) : o instanceof Long ? o + "L"
          : o instanceof Float ? o + "F" : String.valueOf(o);
    } catch (Exception e) {
      return x;
    }
  }
}
