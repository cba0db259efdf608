package fb.tools.graphics;

import fb.tools.Declaration;
import fb.tools.RunnableElement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A block: its name above a box of pins. Events are above the line, data and adapters below
 * the type name; a running device or type is filled green.
 */
public class FBGInstance extends FBGCompositeNode {
  private static final Color RUNNING = new Color(0xCCFFCC);
  /** the height of the title row and the offset of the line under the events, 0 for none */
  int title, line;

  public FBGInstance(FontMetrics fm, Declaration decl, String name) {
    super(fm, decl, name, TEXT);
    title = fm.getHeight();
  }

  @Override
  public void paint(Graphics2D g, Declaration sel) {
    Rectangle b = new Rectangle(bounds.x, bounds.y + title, bounds.width, bounds.height - title);
    g.setColor(decl instanceof RunnableElement && ((RunnableElement) decl).isRunning() ? RUNNING : Color.WHITE);
    g.fill(b);
    g.setColor(Color.BLACK);
    g.draw(b);
    if (line > 0) {
      g.drawLine(b.x, bounds.y + line, b.x + b.width, bounds.y + line);
    }
    text(g, text, new Rectangle(bounds.x - 50, bounds.y, bounds.width + 100, title), 0);
    if (sel != null && sel == decl) {
      g.setColor(SELECTED);
      g.drawRect(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4);
    }
    for (FBGraphNode c : children) {
      c.paint(g, sel);
    }
  }
}
