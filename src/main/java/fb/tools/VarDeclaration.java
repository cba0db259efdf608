package fb.tools;

/** An input, output or internal variable, or an element of a structured data type. */
public class VarDeclaration extends Instantiation {

  public VarDeclaration() {
    declare("ArraySize", "InitialValue");
  }

  public String getArraySize() {
    return getAttribute("ArraySize");
  }

  public String getInitialValue() {
    return getAttribute("InitialValue");
  }

  /** @return whether the type is a generic one (ANY, ANY_NUM, ...) */
  public boolean isANY() {
    return getType().startsWith("ANY");
  }

  public boolean isARRAY() {
    return !getArraySize().isEmpty();
  }

  /** @return the type, followed by [ArraySize] for an array */
  public String typeString() {
    return isARRAY() ? getType() + '[' + getArraySize() + ']' : getType();
  }
}
