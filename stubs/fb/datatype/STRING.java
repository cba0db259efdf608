/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** Single-byte string. */
public class STRING extends Elementary {
  public String value = "";

  public STRING() { }

  public STRING(String value) { this.value = value; }
}
