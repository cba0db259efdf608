/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 32-bit string. */
public class DWORD extends Elementary {
  public long value;

  public DWORD() { }

  public DWORD(long value) { this.value = value; }
}
