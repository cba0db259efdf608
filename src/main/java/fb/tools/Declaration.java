package fb.tools;

import fb.xml.FBElement;

/**
 * A part of a library element that has a place in its XML, its source text and its Java text.
 */
public class Declaration extends FBElement {
  protected int srcline = -1;
  protected int javaLine = -1;

  public Declaration() { }

  /** An element of the given name that keeps any children, such as CompilerInfo. */
  public Declaration(String tag) {
    super(tag);
  }

  public Declaration copy() {
    return (Declaration) copyElement();
  }

  public String getName() {
    return getAttribute("Name");
  }

  public void setName(String name) {
    setAttribute("Name", name);
  }

  public float getX() {
    return coordinate("x");
  }

  public float getY() {
    return coordinate("y");
  }

  private float coordinate(String name) {
    try {
      return Float.parseFloat(getAttribute(name));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public void setX(float x) {
    setAttribute("x", format(x));
  }

  public void setY(float y) {
    setAttribute("y", format(y));
  }

  private static String format(float f) {
    return f == Math.rint(f) ? String.valueOf((long) f) : String.valueOf(f);
  }

  /** @return the 1-based line of the source text where this was last written, or -1 */
  public int getSrcline() {
    return srcline;
  }

  public void setSrcline(int line) {
    srcline = line;
  }

  /** @return the 1-based line of the Java text where this was last written, or -1 */
  public int getJavaLine() {
    return javaLine;
  }

  public void setJavaLine(int line) {
    javaLine = line;
  }

  @Override
  public String toString() {
    String name = getName();
    return name.isEmpty() ? elementName() : name;
  }
}
