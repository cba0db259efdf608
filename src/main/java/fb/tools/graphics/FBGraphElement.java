package fb.tools.graphics;

import fb.tools.Declaration;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/** Something drawn on the canvas for a declaration of the model: a node or an edge. */
public abstract class FBGraphElement {
  static final Color SELECTED = Color.BLUE;

  /** the model object this element shows */
  public Declaration decl;
  protected final Rectangle bounds = new Rectangle();
  /** pixels per model unit: (font height + 4) / 100 */
  protected float scale;

  protected FBGraphElement(FontMetrics fm, Declaration decl) {
    this.decl = decl;
    setScaleFactor(fm);
  }

  public void setScaleFactor(FontMetrics fm) {
    scale = (fm.getHeight() + 4) / 100f;
  }

  public Rectangle getBounds() {
    return new Rectangle(bounds);
  }

  /** @return the bounds with those of any parts */
  Rectangle extent() {
    return getBounds();
  }

  public Point getCenter() {
    Rectangle b = getBounds();
    return new Point(b.x + b.width / 2, b.y + b.height / 2);
  }

  public boolean contains(int x, int y) {
    return bounds.contains(x, y);
  }

  /** @return whether this element or one of its parts shows d */
  boolean shows(Declaration d) {
    return decl == d;
  }

  public void moveBy(int dx, int dy) {
    bounds.translate(dx, dy);
  }

  /**
   * Paints the element.
   * @param sel the selected declaration if this element is selected, else null
   */
  public abstract void paint(Graphics2D g, Declaration sel);
}
