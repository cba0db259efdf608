/*
 * A data type element whose kind is set by the single Subtype child the parser creates; a later
 * kind element replaces an earlier one. A structured subtype keeps its members in the inherited
 * varInputs list, and those also serve as the type's named members. toSourceString turns the model
 * into TYPE ... END_TYPE text and records its start line.
 */
package fb.tools;

import fb.xml.FBElement;

import java.util.Collections;
import java.util.List;

/**
 * A data type: directly derived, enumerated, subrange, array or structured. The elements of a
 * structured type are its variable inputs.
 */
public class DataType extends LibraryElement {
  /** The element that gives the kind of the data type, such as EnumeratedType. */
  public class Subtype extends Declaration {
    Subtype(String kind) {
      super(kind);
    }

    public String getBaseType() {
      return getAttribute("BaseType");
    }

    @Override
    public List<? extends FBElement> getChildren() {
      // Structured members live in the outer type's varInputs, so reading and adding go through
      // that list instead of this element's own children.
      return isStructuredType() ? varInputs : super.getChildren();
    }

    @Override
    public FBElement addChild(String name) {
      if (!isStructuredType()) {
        return super.addChild(name);
      }
      if (!name.equals("VarDeclaration")) {
        return null;
      }
      return add(varInputs, new VarDeclaration());
    }
  }

  private Subtype subtype;

  @Override
  public String xmlFileType() {
    return "dtp";
  }

  public Subtype getSubtype() {
    return subtype;
  }

  private boolean is(String kind) {
    return subtype != null && subtype.elementName().equals(kind);
  }

  public boolean isEnumeratedType() {
    return is("EnumeratedType");
  }

  public boolean isStructuredType() {
    return is("StructuredType");
  }

  public boolean isSubrangeType() {
    return is("SubrangeType");
  }

  public boolean isDDType() {
    return is("DirectlyDerivedType");
  }

  /** Writes TYPE name : specification; END_TYPE. */
  @Override
  public String toSourceString() {
    FBLineWriter p = new FBLineWriter().println("TYPE");
    // Records the line after TYPE, which is 2, as where this type was written.
    setSrcline(p.getLine());
    if (isStructuredType()) {
      writeList(p, "  ", getName() + " : STRUCT" + comment(this), "END_STRUCT;", varInputs);
    } else if (subtype != null) {
      String r = "";
      String base = subtype.getBaseType();
      for (FBElement e : subtype.getChildren()) {
        String n = e.getAttribute("Name");
        // Each child contributes its Name, or LowerLimit..UpperLimit when it is unnamed, joined by
        // commas: children named RED and GREEN give RED, GREEN, and one with limits 0 and 9 gives
        // 0..9.
        r += (r.isEmpty() ? "" : ", ")
            + (n.isEmpty() ? e.getAttribute("LowerLimit") + ".." + e.getAttribute("UpperLimit") : n);
      }
      String init = subtype.getAttribute("InitialValue");
      // Enumerated gives (r), subrange gives base (r), directly derived gives just base, and
      // anything else, the array, gives ARRAY [r] OF base.
      p.println("  " + getName() + " : " + (isEnumeratedType() ? "(" + r + ")"
          : isSubrangeType() ? base + " (" + r + ")" : isDDType() ? base : "ARRAY [" + r + "] OF " + base)
          + (init.isEmpty() ? "" : " := " + init) + ';' + comment(this));
    }
    return p.println("END_TYPE").toString();
  }

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = header();
    if (subtype != null) {
      l.add(subtype);
    }
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    switch (name) {
      case "DirectlyDerivedType":
      case "EnumeratedType":
      case "SubrangeType":
      case "ArrayType":
      case "StructuredType":
        return subtype = new Subtype(name);
      default:
        return super.addChild(name);
    }
  }

  @Override
  protected List<Declaration> namedMembers() {
    return Collections.<Declaration>unmodifiableList(varInputs);
  }
}
