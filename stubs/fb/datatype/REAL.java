/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 32-bit real. */
public class REAL extends Elementary {
  public float value;

  public REAL() { }

  public REAL(float value) { this.value = value; }
}
