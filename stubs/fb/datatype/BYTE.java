/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 8-bit string. */
public class BYTE extends Elementary {
  public short value;

  public BYTE() { }

  public BYTE(short value) { this.value = value; }
}
