/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

/** 16-bit signed integer. */
public class INT extends Elementary {
  public short value;

  public INT() { }

  public INT(short value) { this.value = value; }
}
