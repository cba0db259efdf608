/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 16-bit string. */
public class WORD extends Elementary {
  public int value;

  public WORD() { }

  public WORD(int value) { this.value = value; }
}
