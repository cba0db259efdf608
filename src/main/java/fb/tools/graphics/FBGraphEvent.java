package fb.tools.graphics;

import fb.tools.Declaration;

/** A change or request on the canvas, told apart by its id (2000 to 2011); its source is the declaration concerned. */
public class FBGraphEvent {
  private final Declaration source;
  private final int id;
  /** the canvas point the event happened at, 0 if none */
  public final int x, y;

  public FBGraphEvent(Declaration source, int id, int x, int y) {
    this.source = source;
    this.id = id;
    this.x = x;
    this.y = y;
  }

  public int getID() {
    return id;
  }

  public Object getSource() {
    return source;
  }

  public Declaration getDeclaration() {
    return source;
  }
}
