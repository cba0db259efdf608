/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 64-bit signed integer. */
public class LINT extends Elementary {
  public long value;

  public LINT() { }

  public LINT(long value) { this.value = value; }
}
