package fb.tools.graphics;

import fb.tools.AdapterConnection;
import fb.tools.Declaration;
import fb.tools.EventConnection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/** An edge between two nodes; this one is a straight line, followed as the nodes move. */
public class FBGraphConnection extends FBGraphElement {
  public final FBGraphNode src, dst;
  /** the points of the line, from the source's anchor to the destination's */
  protected final Polygon path = new Polygon();

  public FBGraphConnection(FontMetrics fm, FBGraphNode src, FBGraphNode dst) {
    super(fm, null);
    this.src = src;
    this.dst = dst;
  }

  /** Routes the edge between the current anchors of its nodes. */
  public void doLayout() {
    Point a = src.anchor(), b = dst.anchor();
    path.reset();
    path.addPoint(a.x, a.y);
    path.addPoint(b.x, b.y);
  }

  @Override
  public Rectangle getBounds() {
    doLayout();
    return path.getBounds();
  }

  @Override
  public boolean contains(int x, int y) {
    doLayout();
    for (int i = 1; i < path.npoints; i++) {
      if (Line2D.ptSegDist(path.xpoints[i - 1], path.ypoints[i - 1], path.xpoints[i], path.ypoints[i], x, y) <= 3) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void paint(Graphics2D g, Declaration sel) {
    doLayout();
    Stroke s = g.getStroke();
    g.setColor(sel != null && sel == decl ? SELECTED : decl instanceof EventConnection ? new Color(0x990000) : Color.BLACK);
    g.setStroke(new BasicStroke(decl instanceof AdapterConnection ? 3 : sel != null && sel == decl ? 2 : 1));
    g.drawPolyline(path.xpoints, path.ypoints, path.npoints);
    g.setStroke(s);
  }
}
