/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 8-bit signed integer. */
public class SINT extends Elementary {
  public byte value;

  public SINT() { }

  public SINT(byte value) { this.value = value; }
}
