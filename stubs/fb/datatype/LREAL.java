/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 64-bit real. */
public class LREAL extends Elementary {
  public double value;

  public LREAL() { }

  public LREAL(double value) { this.value = value; }
}
