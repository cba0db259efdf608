package fb.tools;

/** A text writer that counts the lines it has written; print and println chain. */
public class FBLineWriter {
  private final StringBuilder text = new StringBuilder();
  private int line = 1;

  public FBLineWriter print(String s) {
    text.append(s);
    for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1)) {
      line++;
    }
    return this;
  }

  public FBLineWriter print(char c) {
    return print(String.valueOf(c));
  }

  public FBLineWriter println(String s) {
    return print(s).print('\n');
  }

  public FBLineWriter println() {
    return print('\n');
  }

  /** @return the 1-based number of the line being written */
  public int getLine() {
    return line;
  }

  public void reset() {
    text.setLength(0);
    line = 1;
  }

  @Override
  public String toString() {
    return text.toString();
  }
}
