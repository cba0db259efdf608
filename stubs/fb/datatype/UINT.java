/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 16-bit unsigned integer. */
public class UINT extends Elementary {
  public int value;

  public UINT() { }

  public UINT(int value) { this.value = value; }
}
