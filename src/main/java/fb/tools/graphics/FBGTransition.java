/*
 * Builds the label for an ECC transition: it is centred between its two states when the model has
 * no x, else placed so that its centre is at the model's x and y. Painting draws both lines, then
 * an arrowhead where the line to the destination leaves that state's box, then the label over
 * them.
 */
package fb.tools.graphics;

import fb.tools.Declaration;
import fb.tools.ECTransition;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * The condition of an ECC transition, drawn as a label at the transition's x and y (its centre)
 * with lines from the source state and, with an arrow, to the destination state.
 */
public class FBGTransition extends FBGraphNode {
  public final FBGraphNode src, dst;

  public FBGTransition(FontMetrics fm, ECTransition t, FBGraphNode src, FBGraphNode dst) {
    super(fm, t, t.getCondition(), BOX);
    this.src = src;
    this.dst = dst;
    if (t.getAttribute("x").isEmpty()) {
      Point s = src.getCenter(), d = dst.getCenter();
      // With state centres (0,0) and (100,40) and a 30 by 20 label, the location is (35,10) and
      // the centre is (50,20).
      bounds.setLocation((s.x + d.x - bounds.width) / 2, (s.y + d.y - bounds.height) / 2);
      placed = true;
    } else {
      place();
    }
  }

  @Override
  protected Point origin() {
    return getCenter();
  }

  @Override
  public void paint(Graphics2D g, Declaration sel) {
    Point c = getCenter(), s = src.getCenter(), d = dst.getCenter();
    g.setColor(Color.BLACK);
    g.drawLine(s.x, s.y, c.x, c.y);
    g.drawLine(c.x, c.y, d.x, d.y);
    Rectangle r = dst.getBounds();
    double vx = c.x - d.x, vy = c.y - d.y;
    // This is the fraction of the way from the destination's centre towards the label at which the
    // line crosses the destination's border; a zero component yields 1e9, so the other axis
    // decides.
    double t = Math.min(vx == 0 ? 1e9 : r.width / 2.0 / Math.abs(vx), vy == 0 ? 1e9 : r.height / 2.0 / Math.abs(vy));
    // The fraction is below 1 only when the label lies outside the destination's box; otherwise no
    // arrow is drawn.
    if (t < 1) {
      double len = Math.hypot(vx, vy), ux = vx / len, uy = vy / len;
      double px = d.x + vx * t, py = d.y + vy * t;
      Polygon a = new Polygon();
      a.addPoint((int) px, (int) py);
      // The tip is on the border, and the base is 9 pixels back towards the label, 4 pixels to
      // either side of the line.
      a.addPoint((int) (px + 9 * ux - 4 * uy), (int) (py + 9 * uy + 4 * ux));
      a.addPoint((int) (px + 9 * ux + 4 * uy), (int) (py + 9 * uy - 4 * ux));
      g.fillPolygon(a);
    }
    super.paint(g, sel);
  }
}
