package fb.tools.graphics;

import fb.tools.Declaration;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

/** A node with parts that move with it: the pins of a block, the actions of a state. */
public class FBGCompositeNode extends FBGraphNode {
  public final List<FBGraphNode> children = new Vector<FBGraphNode>();

  public FBGCompositeNode(FontMetrics fm, Declaration decl, String text, int style) {
    super(fm, decl, text, style);
  }

  /** @return the first part showing a declaration of that name (a pin), or null */
  public FBGraphNode nodeNamed(String name) {
    for (FBGraphNode c : children) {
      if (c.decl != null && c.decl.getName().equals(name)) {
        return c;
      }
    }
    return null;
  }

  @Override
  public FBGraphNode nodeAt(int x, int y) {
    for (int i = children.size() - 1; i >= 0; i--) {
      if (children.get(i).contains(x, y)) {
        return children.get(i);
      }
    }
    return super.nodeAt(x, y);
  }

  @Override
  boolean shows(Declaration d) {
    for (FBGraphNode c : children) {
      if (c.decl == d) {
        return true;
      }
    }
    return super.shows(d);
  }

  @Override
  Rectangle extent() {
    Rectangle r = getBounds();
    for (FBGraphNode c : children) {
      r.add(c.bounds);
    }
    return r;
  }

  @Override
  public void moveBy(int dx, int dy) {
    super.moveBy(dx, dy);
    for (FBGraphNode c : children) {
      c.moveBy(dx, dy);
    }
  }

  @Override
  public void paint(Graphics2D g, Declaration sel) {
    super.paint(g, sel);
    for (FBGraphNode c : children) {
      c.paint(g, sel);
    }
  }
}
