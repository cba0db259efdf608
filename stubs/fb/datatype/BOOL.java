/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** Boolean. */
public class BOOL extends Elementary {
  public boolean value;

  public BOOL() { }

  public BOOL(boolean value) { this.value = value; }
}
