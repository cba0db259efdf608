/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** Double-byte string. */
public class WSTRING extends Elementary {
  public String value = "";

  public WSTRING() { }

  public WSTRING(String value) { this.value = value; }
}
