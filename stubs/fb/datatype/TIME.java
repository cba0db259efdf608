/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** Duration in milliseconds. */
public class TIME extends Elementary {
  public long value;

  public TIME() { }

  public TIME(long value) { this.value = value; }
}
