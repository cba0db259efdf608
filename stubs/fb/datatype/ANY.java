/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

import java.util.Arrays;
import java.util.List;

/** The root of all data types: an IEC literal in, an IEC literal out. */
public abstract class ANY {
  private static final List<String> ELEMENTARY = Arrays.asList(("BOOL SINT INT DINT LINT USINT UINT UDINT"
      + " ULINT REAL LREAL STRING WSTRING TIME BYTE WORD DWORD LWORD").split(" "));

  /** A new variable of the elementary type with that name, holding its initial value. */
  public static ANY createVar(String typeName) throws FBDataTypeException {
    if (!ELEMENTARY.contains(typeName)) {
      throw new FBDataTypeException("UNSUPPORTED_TYPE: " + typeName);
    }
    try {
      return (ANY) Class.forName("fb.datatype." + typeName).getConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new FBDataTypeException(e.toString());
    }
  }

  /** Letters, digits and single underscores, not starting with a digit nor ending with an underscore. */
  public static boolean isIECidentifier(String s) {
    return s != null && s.matches("(?:[A-Za-z]|_[A-Za-z0-9])(?:_?[A-Za-z0-9])*");
  }

  /** Sets the value from an IEC literal. */
  public abstract void initialize(String iecLiteral) throws FBDataTypeException;

  /** The value as a literal that {@link #initialize} reads back (and Java reads where it can). */
  @Override
  public abstract String toString();

  /** Copies the value of another variable. */
  public void setValue(ANY other) {
    try {
      initialize(other.toString());
    } catch (FBDataTypeException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }
}
