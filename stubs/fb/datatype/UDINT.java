/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 32-bit unsigned integer. */
public class UDINT extends Elementary {
  public long value;

  public UDINT() { }

  public UDINT(long value) { this.value = value; }
}
