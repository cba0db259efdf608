package fb.tools.graphics;

import fb.tools.Declaration;
import fb.tools.Event;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * An edge routed in 3 or 5 straight segments. From a right-hand pin to a left-hand pin further
 * right it turns once at dx1 (model units from the source; midway if absent); otherwise it goes
 * dx1 right of the source, down or up to dy from the source, and dx2 left of the destination.
 * Between pins on the same side (WITH links) it is a bracket {@link #offset} pixels outside them.
 */
public class FBGraphConn35 extends FBGraphConnection {
  public int offset = 8;

  public FBGraphConn35(FontMetrics fm, FBGraphNode src, FBGraphNode dst, Declaration decl) {
    super(fm, src, dst);
    this.decl = decl;
  }

  @Override
  public void doLayout() {
    Point s = src.anchor(), d = dst.anchor();
    path.reset();
    path.addPoint(s.x, s.y);
    if (src.side == dst.side) {
      int x = src.side < 0 ? Math.min(s.x, d.x) - offset : Math.max(s.x, d.x) + offset;
      path.addPoint(x, s.y);
      path.addPoint(x, d.y);
    } else if (d.x - s.x >= 20) {
      int x = s.x + px("dx1", (d.x - s.x) / 2);
      path.addPoint(x, s.y);
      path.addPoint(x, d.y);
    } else {
      int x1 = s.x + px("dx1", 10), x2 = d.x - px("dx2", 10);
      int y = s.y + px("dy", Math.abs(d.y - s.y) > 40 ? (d.y - s.y) / 2 : Math.max(d.y - s.y, 0) + 30);
      path.addPoint(x1, s.y);
      path.addPoint(x1, y);
      path.addPoint(x2, y);
      path.addPoint(x2, d.y);
    }
    path.addPoint(d.x, d.y);
  }

  /** @return the attribute in pixels, or def if it is absent */
  private int px(String name, int def) {
    try {
      return Math.round(Float.parseFloat(decl.getAttribute(name)) * scale);
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /** Moves the middle segment: across (dx1) for 3 segments, up or down (dy) for 5. */
  @Override
  public void moveBy(int dx, int dy) {
    doLayout();
    Point s = src.anchor();
    if (path.npoints == 4) {
      decl.setAttribute("dx1", String.valueOf(Math.round((path.xpoints[1] + dx - s.x) / scale)));
    } else {
      decl.setAttribute("dy", String.valueOf(Math.round((path.ypoints[2] + dy - s.y) / scale)));
    }
  }

  @Override
  public void paint(Graphics2D g, Declaration sel) {
    super.paint(g, sel);
    if (decl instanceof Event) {
      g.fillRect(path.xpoints[1] - 2, path.ypoints[1] - 2, 5, 5);
      g.fillRect(path.xpoints[2] - 2, path.ypoints[2] - 2, 5, 5);
    }
  }
}
