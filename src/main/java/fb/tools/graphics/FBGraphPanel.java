package fb.tools.graphics;

import fb.tools.Declaration;
import fb.tools.Device;
import fb.tools.LibraryElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * The canvas: it draws the nodes and edges its view lays out and turns mouse input into calls of
 * its editor. A press selects the element under the pointer (the selected element is the
 * outermost one, the selected declaration the innermost: a pin's, say) and, on a pin, asks the
 * editor to start a connection; drags go to the editor as a mouse-motion listener; a release
 * ends the connection or the drag; a double click edits. Without an editor a click fires 2000
 * and a right click offers the canvas's own menu items. A click on empty canvas fires 2002.
 */
public class FBGraphPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  public final Vector<FBGraphNode> nodes = new Vector<FBGraphNode>();
  public final Vector<FBGraphConnection> edges = new Vector<FBGraphConnection>();
  /** elements moved along with the selection */
  public final Vector<FBGraphElement> dragList = new Vector<FBGraphElement>();
  public final Vector<FBGraphElement> selectedGraphElements = new Vector<FBGraphElement>();
  public Declaration selectedDeclaration;
  /** the point the current drag has reached */
  public Point dragBase = new Point();
  public boolean wasDragged;
  public FBGraphView view = FBGraphView.empty();
  private LibraryElement libraryElement;
  private FBGraphEditorInterface editor;
  private final List<FBGraphListener> listeners = new Vector<FBGraphListener>();

  public FBGraphPanel() {
    super(null);
    setBackground(Color.WHITE);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        int x = e.getX(), y = e.getY();
        FBGraphElement[] h = hit(x, y);
        if (h[0] == null) {
          deselectAll();
        } else {
          select(h[0], h[1].decl);
        }
        dragBase = e.getPoint();
        if (SwingUtilities.isRightMouseButton(e)) {
          if (editor != null) {
            if (h[0] == null) {
              editor.doCanvasPopup(x, y);
            } else {
              editor.doPopup(h[1].decl, x, y);
            }
          } else {
            JPopupMenu popup = new JPopupMenu();
            addMenuItems(popup);
            if (popup.getComponentCount() > 0) {
              popup.show(FBGraphPanel.this, x, y);
            }
          }
        } else if (editor != null && h[1] instanceof FBGraphNode && ((FBGraphNode) h[1]).pin) {
          editor.startConnect(x, y);
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (editor == null || SwingUtilities.isRightMouseButton(e)) {
          return;
        }
        if (firstSelectedGraphElement() instanceof FBGCEP) {
          editor.endConnect();
        } else {
          editor.endDrag(firstSelectedGraphElement());
        }
        repaint();
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
          return;
        }
        FBGraphElement[] h = hit(e.getX(), e.getY());
        if (h[0] == null) {
          fireGraphEvent(view.getDeclaration(), 2002);
        } else if (e.getClickCount() == 2) {
          if (editor != null) {
            editor.edit(h[1].decl);
          }
        } else if (editor == null) {
          fireGraphEvent(selectedDeclaration, 2000);
        }
      }
    });
  }

  public void setLibraryElement(LibraryElement e) {
    libraryElement = e;
  }

  public LibraryElement getLibraryElement() {
    return libraryElement;
  }

  public void addGraphListener(FBGraphListener l) {
    listeners.add(l);
  }

  public void fireGraphEvent(Declaration d, int id) {
    fireGraphEvent(d, id, 0, 0);
  }

  public void fireGraphEvent(Declaration d, int id, int x, int y) {
    FBGraphEvent e = new FBGraphEvent(d, id, x, y);
    for (FBGraphListener l : new Vector<FBGraphListener>(listeners)) {
      l.handleGraphEvent(e);
    }
  }

  public FBGraphView getView() {
    return view;
  }

  /** Lays the view out afresh (null: an empty canvas), keeping the selection of the same view. */
  public void show(FBGraphView v) {
    if (v != view) {
      deselectAll();
    }
    view = v != null ? v : FBGraphView.empty();
    nodes.clear();
    edges.clear();
    dragList.clear();
    selectedGraphElements.clear();
    view.layout(this);
    selectDeclaration(selectedDeclaration);
    fitCanvas();
    repaint();
  }

  /** Lays the view out again from the model and selects d (nothing if null), on the event thread. */
  public void refresh(Declaration d) {
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(() -> refresh(d));
      } catch (InterruptedException | InvocationTargetException e) {
        throw new IllegalStateException(e);
      }
      return;
    }
    show(view);
    selectDeclaration(d);
  }

  /**
   * Hands the mouse input to the editor (null for none): the old editor's rosette and its
   * mouse-motion and viewport listening are dropped, the new one's rosette and mouse-motion
   * listening added. The viewport listening is the caller's to add.
   */
  public void setEditor(FBGraphEditorInterface e) {
    if (editor != null) {
      remove(editor.getRosette());
      removeMouseMotionListener(editor);
      if (getParent() instanceof JViewport) {
        ((JViewport) getParent()).removeChangeListener(editor);
      }
    }
    editor = e;
    if (e != null) {
      add(e.getRosette());
      addMouseMotionListener(e);
    }
    revalidate();
    repaint();
  }

  public FBGraphEditorInterface getEditor() {
    return editor;
  }

  /** Adds the canvas's own items: Start and Stop for a device on a system. */
  public void addMenuItems(JPopupMenu popup) {
    FBGraphElement top = firstSelectedGraphElement();
    if (!(view.getDeclaration() instanceof fb.tools.System) || top == null || !(top.decl instanceof Device)) {
      return;
    }
    final Device device = (Device) top.decl;
    for (int id = 2010; id <= 2011; id++) {
      final int eventID = id;
      JMenuItem item = new JMenuItem(id == 2010 ? "Start" : "Stop");
      item.setEnabled(device.isRunning() == (id == 2011));
      item.addActionListener(a -> fireGraphEvent(device, eventID));
      popup.add(item);
    }
  }

  /** @return the outermost and the innermost element at the point, or nulls */
  private FBGraphElement[] hit(int x, int y) {
    for (int i = nodes.size() - 1; i >= 0; i--) {
      FBGraphNode inner = nodes.get(i).nodeAt(x, y);
      if (inner != null) {
        return new FBGraphElement[] {nodes.get(i), inner};
      }
    }
    for (int i = edges.size() - 1; i >= 0; i--) {
      if (edges.get(i).contains(x, y)) {
        return new FBGraphElement[] {edges.get(i), edges.get(i)};
      }
    }
    return new FBGraphElement[2];
  }

  /** @return the outermost element at the point (a block, not its pin), or null */
  public FBGraphElement elementAt(int x, int y) {
    return hit(x, y)[0];
  }

  /** @return the declaration of the innermost element at the point (a pin's), or null */
  public Declaration declarationAt(int x, int y) {
    FBGraphElement e = hit(x, y)[1];
    return e == null ? null : e.decl;
  }

  /** @return the node (a block, or a pin of an interface view) whose declaration has the name, or null */
  public FBGraphNode nodeNamed(String name) {
    for (FBGraphNode n : nodes) {
      if (n.decl != null && n.decl.getName().equals(name)) {
        return n;
      }
    }
    return null;
  }

  public FBGraphElement firstSelectedGraphElement() {
    return selectedGraphElements.isEmpty() ? null : selectedGraphElements.get(0);
  }

  public Declaration getSelectedDeclaration() {
    return selectedDeclaration;
  }

  private void select(FBGraphElement e, Declaration d) {
    selectedGraphElements.clear();
    selectedGraphElements.add(e);
    selectedDeclaration = d;
    repaint();
  }

  public void selectGraphElement(FBGraphElement e) {
    if (e == null) {
      deselectAll();
    } else {
      select(e, e.decl);
    }
  }

  /** Selects the element showing d: the selected one if it does, else the first; none if none does. */
  public void selectDeclaration(Declaration d) {
    FBGraphElement top = firstSelectedGraphElement();
    if (d != null && (top == null || !top.shows(d))) {
      top = null;
      List<FBGraphElement> all = new Vector<FBGraphElement>(nodes);
      all.addAll(edges);
      for (FBGraphElement e : all) {
        if (e.shows(d)) {
          top = e;
          break;
        }
      }
    }
    if (d == null || top == null) {
      deselectAll();
    } else {
      select(top, d);
    }
  }

  public void deselectAll() {
    selectedGraphElements.clear();
    selectedDeclaration = null;
    repaint();
  }

  /** @return the area the elements cover */
  public Rectangle getDrawingBounds() {
    Rectangle r = null;
    List<FBGraphElement> all = new Vector<FBGraphElement>(nodes);
    all.addAll(edges);
    for (FBGraphElement e : all) {
      r = r == null ? e.extent() : r.union(e.extent());
    }
    return r == null ? new Rectangle() : r;
  }

  /** Makes the preferred size that of the drawing with a margin. */
  public void fitCanvas() {
    Rectangle r = getDrawingBounds();
    setPreferredSize(new Dimension(r.x + r.width + 20, r.y + r.height + 20));
    revalidate();
  }

  /** @return the drawing on white with a margin of 10, without selection or rosette */
  public BufferedImage getImage() {
    Rectangle r = getDrawingBounds();
    BufferedImage image = new BufferedImage(r.width + 20, r.height + 20, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    g.translate(10 - r.x, 10 - r.y);
    paintGraph(g, false);
    g.dispose();
    return image;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    paintGraph((Graphics2D) g, true);
  }

  private void paintGraph(Graphics2D g, boolean selection) {
    g.setFont(getFont());
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    List<FBGraphElement> all = new Vector<FBGraphElement>(edges);
    all.addAll(nodes);
    for (FBGraphElement e : all) {
      e.paint(g, selection && selectedGraphElements.contains(e) ? selectedDeclaration : null);
    }
  }
}
