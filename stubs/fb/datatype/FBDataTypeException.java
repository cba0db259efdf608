/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** Thrown for an unknown data type or a literal that does not fit its type. */
public class FBDataTypeException extends Exception {
  public FBDataTypeException(String message) { super(message); }
}
