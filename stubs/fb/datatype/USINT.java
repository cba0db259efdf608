/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 8-bit unsigned integer. */
public class USINT extends Elementary {
  public short value;

  public USINT() { }

  public USINT(short value) { this.value = value; }
}
