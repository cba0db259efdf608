/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 64-bit string. */
public class LWORD extends Elementary {
  public long value;

  public LWORD() { }

  public LWORD(long value) { this.value = value; }
}
