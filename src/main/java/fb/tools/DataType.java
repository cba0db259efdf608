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
      VarDeclaration v = new VarDeclaration();
      varInputs.add(v);
      return v;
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
