/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 64-bit unsigned integer. */
public class ULINT extends Elementary {
  public long value;

  public ULINT() { }

  public ULINT(long value) { this.value = value; }
}
