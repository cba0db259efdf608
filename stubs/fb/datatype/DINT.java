/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 32-bit signed integer. */
public class DINT extends Elementary {
  public int value;

  public DINT() { }

  public DINT(int value) { this.value = value; }
}
