/*
 * Models a function block type that is either basic, written with its ECC and algorithms, or not
 * basic, written with its network when that is non-empty. The basic flag is set by setBasicFB, or
 * by addChild when parsing reaches a BasicFB element; getChildren and writeSource both branch on
 * it. The flag therefore decides what is written to XML and to source text. referringAttributes
 * adds the ECC and algorithm attributes to the inherited list, so the inherited uses and rename
 * also reach transition conditions, action outputs, rungs, algorithm connections and text bodies.
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * A function block type: basic (ECC and algorithms), composite (a network) or a service
 * interface (neither). A function template is an FB type with a Template attribute.
 */
public class FBType extends AdapterType implements RunnableElement {
  public final ECC ecc = new ECC();
  public final NamedList<Algorithm> algorithms = new NamedList<Algorithm>();
  private boolean basic;
  private boolean running;

  {
    // The instance initializer runs for every constructor, so the ECC always points back to the
    // type that owns it.
    ecc.fbType = this;
  }

  @Override
  public String xmlFileType() {
    return "fbt";
  }

  @Override
  public boolean isAdapterType() {
    return false;
  }

  @Override
  protected String keyword() {
    return "FUNCTION_BLOCK";
  }

  /** Writes the interface, then the network or the ECC and algorithms. */
  @Override
  protected void writeSource(FBLineWriter p, String in) {
    super.writeSource(p, in);
    // A type that is not basic stops after the inherited output, so anything held in ecc or
    // algorithms is not written.
    if (!basic) {
      return;
    }
    // Records the line where the ECC starts, before any state line is written.
    ecc.setSrcline(p.getLine());
    writeList(p, in, "EC_STATES", "END_STATES", ecc.states);
    writeList(p, in, "EC_TRANSITIONS", "END_TRANSITIONS", ecc.transitions);
    for (Algorithm a : algorithms) {
      writeLine(p, in + "ALGORITHM ", a, "");
      // The body form is chosen in order: ladder rungs first, then an FBD network, else plain
      // text. Each form is indented two spaces past the ALGORITHM line.
      if (a.getLD() != null) {
        for (Rung r : a.getLD().rungs) {
          writeLine(p, in + "  ", r, ";");
        }
      } else if (a.getFBD() != null) {
        writeNetwork(p, in + "  ", a.getFBD());
      } else {
        // Splitting on \r?\n accepts both CRLF and LF line ends, so "A:=1;\r\nB:=2;" becomes two
        // lines.
        for (String s : a.getText().split("\\r?\\n")) {
          p.println(in + "  " + s);
        }
      }
      p.println(in + "END_ALGORITHM");
    }
  }

  @Override
  public boolean isBasicFB() {
    return basic;
  }

  /** Makes this a basic function block type, which writes its ECC and algorithms. */
  public void setBasicFB(boolean basic) {
    this.basic = basic;
  }

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = header();
    l.add(interfaceList(true));
    if (basic) {
      // A fresh BasicFB is built on each call; it holds no state of its own and only presents this
      // type's vars, ecc and algorithms. A basic type never writes fbNetwork here.
      l.add(new BasicFB());
    } else if (!fbNetwork.isEmpty()) {
      l.add(fbNetwork);
    }
    if (service != null) {
      l.add(service);
    }
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    // Reading a BasicFB element is what makes a parsed type basic.
    if (name.equals("BasicFB")) {
      basic = true;
      return new BasicFB();
    }
    return name.equals("FBNetwork") ? fbNetwork : super.addChild(name);
  }

  /** The BasicFB element: internal variables, ECC and algorithms. */
  private class BasicFB extends FBElement {
    @Override
    public List<? extends FBElement> getChildren() {
      List<FBElement> l = new ArrayList<FBElement>();
      l.add(new Group<VarDeclaration>("InternalVars", vars, VarDeclaration::new));
      l.add(ecc);
      l.addAll(algorithms);
      return l;
    }

    @Override
    public FBElement addChild(String name) {
      switch (name) {
        case "InternalVars":
          // Returns the InternalVars group that getChildren places first, so internal variables
          // read from XML are stored in vars.
          return getChildren().get(0);
        case "ECC":
          return ecc;
        case "Algorithm":
          return add(algorithms, new Algorithm());
        default:
          return null;
      }
    }
  }

  @Override
  protected List<Declaration> namedMembers() {
    List<Declaration> l = super.namedMembers();
    for (Algorithm a : algorithms) {
      // Function blocks inside FBD algorithms must also have names unique within the type.
      if (a.getFBD() != null) {
        l.addAll(a.getFBD().fbs);
      }
    }
    return l;
  }

  @Override
  protected List<Object[]> referringAttributes() {
    List<Object[]> l = super.referringAttributes();
    // Each pair names an element and an attribute whose text may mention an interface event or
    // variable.
    for (ECTransition t : ecc.transitions) {
      l.add(new Object[] {t, "Condition"});
    }
    for (ECState s : ecc.states) {
      for (ECAction a : s.actions) {
        l.add(new Object[] {a, "Output"});
      }
    }
    for (Algorithm a : algorithms) {
      if (a.getLD() != null) {
        for (Rung r : a.getLD().rungs) {
          l.add(new Object[] {r, "Output"});
          l.add(new Object[] {r, "Expression"});
        }
      } else if (a.getFBD() != null) {
        for (Connection c : allConnections(a.getFBD())) {
          l.add(new Object[] {c, "Source"});
          l.add(new Object[] {c, "Destination"});
        }
      } else if (a.body != null) {
        l.add(new Object[] {a.body, "Text"});
      }
    }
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
