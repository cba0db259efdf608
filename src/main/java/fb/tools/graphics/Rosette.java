package fb.tools.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A small arrow pad: the four arrows nudge the selection (directions 0-3: up, down, left,
 * right), the grey arrows at the right corners move it within its list (4 earlier, 5 later).
 */
public class Rosette extends JComponent {
  private static final long serialVersionUID = 1L;
  private static final int C = 12;
  /** per direction: the cell's column and row, and the arrow's x and y */
  private static final int[][] PAD = {{1, 0, 0, -1}, {1, 2, 0, 1}, {0, 1, -1, 0}, {2, 1, 1, 0}, {2, 0, 0, -1}, {2, 2, 0, 1}};
  private final List<RosetteListener> listeners = new Vector<RosetteListener>();

  public Rosette() {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        for (int d = 0; d < PAD.length; d++) {
          if (PAD[d][0] == e.getX() / C && PAD[d][1] == e.getY() / C) {
            for (RosetteListener l : listeners) {
              l.doRosetteMove(d);
            }
          }
        }
      }
    });
  }

  public void addListener(RosetteListener l) {
    listeners.add(l);
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(3 * C + 1, 3 * C + 1);
  }

  @Override
  protected void paintComponent(Graphics g) {
    for (int d = 0; d < PAD.length; d++) {
      int[] p = PAD[d];
      int cx = p[0] * C + C / 2, cy = p[1] * C + C / 2;
      Polygon t = new Polygon();
      t.addPoint(cx + 4 * p[2], cy + 4 * p[3]);
      t.addPoint(cx - 3 * p[2] - 4 * p[3], cy - 3 * p[3] - 4 * p[2]);
      t.addPoint(cx - 3 * p[2] + 4 * p[3], cy - 3 * p[3] + 4 * p[2]);
      g.setColor(d < 4 ? Color.DARK_GRAY : Color.GRAY);
      g.fillPolygon(t);
    }
  }
}
