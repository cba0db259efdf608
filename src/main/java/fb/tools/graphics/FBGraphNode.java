package fb.tools.graphics;

import fb.tools.Declaration;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/** A node: a text, a box with a text, or a small mark. */
public class FBGraphNode extends FBGraphElement {
  public static final int TEXT = 0, BOX = 1, DOUBLE = 2, MARK = 3;

  public String text;
  public final int style;
  /** the side a wire leaves the node: -1 left, 1 right, 0 from its centre */
  public int side;
  /** whether a press on the node may start a connection */
  public boolean pin;
  /** whether the node stands at its declaration's x and y, so that moves are written back */
  protected boolean placed;

  public FBGraphNode(FontMetrics fm, Declaration decl, String text, int style) {
    super(fm, decl);
    this.text = text;
    this.style = style;
    boolean plain = style == TEXT;
    bounds.setSize(style == MARK ? 7 : fm.stringWidth(text) + (plain ? 4 : 12), style == MARK ? 7 : fm.getHeight() + (plain ? 0 : 6));
  }

  /** @return the model length of a pixel length: px * 100 / (font height + 4) */
  public float scale(int px) {
    return px / scale;
  }

  /** @return the point whose model coordinates the declaration holds */
  protected Point origin() {
    return bounds.getLocation();
  }

  /** Moves the node to its declaration's x and y; later moves write them back. */
  public void place() {
    placed = true;
    Point o = origin();
    bounds.translate(Math.round(decl.getX() * scale) - o.x, Math.round(decl.getY() * scale) - o.y);
  }

  @Override
  public void moveBy(int dx, int dy) {
    super.moveBy(dx, dy);
    if (placed) {
      Point o = origin();
      decl.setX(Math.round(scale(o.x)));
      decl.setY(Math.round(scale(o.y)));
    }
  }

  /** @return the innermost node at the point, or null */
  public FBGraphNode nodeAt(int x, int y) {
    return contains(x, y) ? this : null;
  }

  /** @return where a wire meets the node */
  public Point anchor() {
    Point c = getCenter();
    return side == 0 ? c : new Point(side < 0 ? bounds.x : bounds.x + bounds.width, c.y);
  }

  public void setLocation(int x, int y) {
    bounds.setLocation(x, y);
  }

  public Dimension getSize() {
    return bounds.getSize();
  }

  @Override
  public void paint(Graphics2D g, Declaration sel) {
    Rectangle r = bounds;
    if (style != TEXT) {
      g.setColor(style == MARK ? Color.DARK_GRAY : Color.WHITE);
      g.fill(r);
      g.setColor(Color.BLACK);
      g.draw(r);
      if (style == DOUBLE) {
        g.drawRect(r.x + 2, r.y + 2, r.width - 4, r.height - 4);
      }
    }
    g.setColor(Color.BLACK);
    text(g, text, r, side);
    if (sel != null && sel == decl) {
      g.setColor(SELECTED);
      g.drawRect(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
    }
  }

  /** Draws s in r, vertically centred; align -1 left, 1 right, 0 centred. */
  static void text(Graphics2D g, String s, Rectangle r, int align) {
    FontMetrics fm = g.getFontMetrics();
    int w = fm.stringWidth(s);
    int x = align < 0 ? r.x + 3 : align > 0 ? r.x + r.width - w - 3 : r.x + (r.width - w) / 2;
    g.drawString(s, x, r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
  }
}
