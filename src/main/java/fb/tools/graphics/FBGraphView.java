package fb.tools.graphics;

import fb.tools.Algorithm;
import fb.tools.Connection;
import fb.tools.DataType;
import fb.tools.Declaration;
import fb.tools.Device;
import fb.tools.DeviceType;
import fb.tools.ECAction;
import fb.tools.ECC;
import fb.tools.ECState;
import fb.tools.ECTransition;
import fb.tools.Event;
import fb.tools.FB;
import fb.tools.FBD;
import fb.tools.FBNetwork;
import fb.tools.FBType;
import fb.tools.Instantiation;
import fb.tools.LibraryElement;
import fb.tools.Parameter;
import fb.tools.Rung;
import fb.tools.VarDeclaration;
import fb.xml.FBElement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Lays a declaration out on a canvas as nodes and edges, at the model's coordinates
 * (pixel = model * (font height + 4) / 100). Each element's decl is the model object it shows;
 * a block's pins show the declarations of its type and are named after them.
 */
public abstract class FBGraphView {
  private static final List<Declaration> NONE = Collections.emptyList();

  protected final Declaration declaration;
  /** the declarations of the viewed element that the view shows */
  protected final Set<Declaration> own = Collections.newSetFromMap(new IdentityHashMap<Declaration, Boolean>());
  protected FBGraphPanel canvas;
  protected FontMetrics fm;
  protected int fh;
  protected float scale;

  protected FBGraphView(Declaration d) {
    declaration = d;
  }

  public Declaration getDeclaration() {
    return declaration;
  }

  /**
   * @return the view of a library element's interface, a device type's resources, a system's
   *   devices, an ECC, an FBD or FB network, or an LD or FBD algorithm; null for anything else
   */
  public static FBGraphView forDeclaration(Declaration d) {
    if (d instanceof DeviceType) {
      DeviceType t = (DeviceType) d;
      return new Network(t, t.getFBD(), t.getResources());
    }
    if (d instanceof fb.tools.System) {
      return new Network(d, null, ((fb.tools.System) d).devices);
    }
    if (d instanceof LibraryElement) {
      return new Interface((LibraryElement) d);
    }
    if (d instanceof ECC) {
      return new Ecc((ECC) d);
    }
    if (d instanceof FBNetwork) {
      FBNetwork n = (FBNetwork) d;
      return new Network(n, n, n.fbs, n.sockets, n.plugs);
    }
    if (d instanceof FBD) {
      return new Network(d, (FBD) d, ((FBD) d).fbs);
    }
    if (d instanceof Algorithm && ((Algorithm) d).getLD() != null) {
      return new Ld((Algorithm) d);
    }
    return d instanceof Algorithm ? forDeclaration(((Algorithm) d).getFBD()) : null;
  }

  /** The view of an empty canvas, which leaves the selection to the text. */
  static FBGraphView empty() {
    return new FBGraphView(null) {
      @Override
      protected void build() { }

      @Override
      public boolean canSelectSource(Declaration d) {
        return d != null;
      }
    };
  }

  /** @return whether d is a part of the viewed element that the view shows */
  public boolean canSelectSource(Declaration d) {
    return d != null && own.contains(d);
  }

  void layout(FBGraphPanel c) {
    canvas = c;
    fm = c.getFontMetrics(c.getFont());
    fh = fm.getHeight();
    scale = (fh + 4) / 100f;
    own.clear();
    own.add(declaration);
    build();
  }

  /** Adds the nodes and edges to the canvas. */
  protected abstract void build();

  protected int px(float model) {
    return Math.round(model * scale);
  }

  /** Adds a node showing a part of the viewed element. */
  protected <N extends FBGraphNode> N add(N n) {
    canvas.nodes.add(n);
    own.add(n.decl);
    return n;
  }

  /**
   * Adds a block at x, y: its title above a box with the type's pins (event inputs and outputs,
   * the type name, data inputs and outputs, sockets and plugs; right and left swapped for a
   * mirrored block) and then the rows. Pins inside the block are its children; pins outside
   * it are nodes of their own, for an interface, and show their types.
   */
  protected FBGInstance block(Declaration d, String title, LibraryElement t, String typeName, boolean mirror,
      boolean inside, List<? extends Declaration> rows, int x, int y) {
    List<List<? extends Declaration>> l = sides(t, mirror), r = sides(t, !mirror);
    int lw = width(l, !inside), rw = width(r, !inside), tw = fm.stringWidth(typeName);
    for (Declaration row : rows) {
      tw = Math.max(tw, fm.stringWidth(label(row, true)));
    }
    FBGInstance b = new FBGInstance(fm, d, title);
    b.bounds.setBounds(x, y, Math.max(lw + rw + 30, tw + 16), 0);
    canvas.nodes.add(b);
    int row = 0;
    for (int s = 0; s < 3; s++) {
      if (s == 1) {
        b.line = row > 0 ? b.title + 1 + row * fh : 0;
        part(b, t != null ? t : d, typeName, 0, 0, row++, false);
      }
      for (int i = 0; i < Math.max(l.get(s).size(), r.get(s).size()); i++, row++) {
        if (i < l.get(s).size()) {
          part(b, l.get(s).get(i), label(l.get(s).get(i), !inside), -1, lw + 8, row, !inside);
        }
        if (i < r.get(s).size()) {
          part(b, r.get(s).get(i), label(r.get(s).get(i), !inside), 1, rw + 8, row, !inside);
        }
      }
    }
    for (Declaration rd : rows) {
      part(b, rd, label(rd, true), 0, 0, row++, false);
      own.add(rd);
    }
    b.bounds.height = b.title + 4 + row * fh;
    return b;
  }

  /** Adds a pin (side -1 or 1, pw wide) or a centred row to the block, or beside it on top. */
  private void part(FBGInstance b, Declaration d, String text, int side, int pw, int row, boolean top) {
    FBGraphNode p = new FBGraphNode(fm, d, text, FBGraphNode.TEXT);
    Rectangle r = b.bounds;
    p.side = side;
    p.pin = side != 0;
    pw = side == 0 ? p.bounds.width : pw;
    p.bounds.setBounds(side < 0 ? r.x : side > 0 ? r.x + r.width - pw : r.x + (r.width - pw) / 2,
        r.y + b.title + 2 + row * fh, pw, fh);
    if (top) {
      add(p);
    } else {
      b.children.add(p);
    }
  }

  private static List<List<? extends Declaration>> sides(LibraryElement t, boolean right) {
    return t == null ? Arrays.<List<? extends Declaration>>asList(NONE, NONE, NONE) : right
        ? Arrays.<List<? extends Declaration>>asList(t.getEventOutputs(), t.getVarOutputs(), t.getFullFBD().plugs)
        : Arrays.<List<? extends Declaration>>asList(t.getEventInputs(), t.getVarInputs(), t.getFullFBD().sockets);
  }

  protected int width(List<? extends List<? extends Declaration>> lists, boolean typed) {
    int w = 0;
    for (List<? extends Declaration> list : lists) {
      for (Declaration d : list) {
        w = Math.max(w, fm.stringWidth(label(d, typed)));
      }
    }
    return w;
  }

  /** @return the name, with the type if asked; for an unnamed part its kind and values */
  static String label(Declaration d, boolean typed) {
    String s = d.getName();
    if (s.isEmpty()) {
      StringBuilder b = new StringBuilder(d.elementName());
      values(d, b);
      return b.toString();
    }
    if (typed && d instanceof VarDeclaration) {
      return s + " : " + ((VarDeclaration) d).typeString();
    }
    return typed && d instanceof Instantiation && !(d instanceof Event) ? s + " : " + ((Instantiation) d).getType() : s;
  }

  private static void values(FBElement e, StringBuilder b) {
    for (int i = 0; i < e.getAttributeCount(); i++) {
      if (!e.getAttributeAt(i).isEmpty()) {
        b.append(' ').append(e.getAttributeAt(i));
      }
    }
    for (FBElement c : e.getChildren()) {
      values(c, b);
    }
  }

  /** @return the top-level node showing d, or null */
  protected FBGraphNode nodeFor(Declaration d) {
    for (FBGraphNode n : canvas.nodes) {
      if (d != null && n.decl == d) {
        return n;
      }
    }
    return null;
  }

  /** A library element's interface; WITH links join events to their variables. */
  static class Interface extends FBGraphView {
    Interface(LibraryElement e) {
      super(e);
    }

    @Override
    protected void build() {
      LibraryElement le = (LibraryElement) declaration;
      List<Declaration> rows = new ArrayList<Declaration>(le.getVars());
      if (le instanceof DataType && !((DataType) le).isStructuredType() && ((DataType) le).getSubtype() != null) {
        rows.add(((DataType) le).getSubtype());
      }
      int n = 0;
      for (Event e : le.getEventInputs()) {
        n += e.withs.isEmpty() ? 0 : 1;
      }
      block(le, "", le, le.getName(), false, false, rows, 20 + 6 * n, 10);
      links(le, le.getEventInputs());
      links(le, le.getEventOutputs());
    }

    private void links(LibraryElement le, List<Event> events) {
      int k = 0;
      for (Event e : events) {
        k += e.withs.isEmpty() ? 0 : 1;
        for (Event.With w : e.withs) {
          FBGraphNode a = nodeFor(e), b = nodeFor(le.anyVarNamed(w.getAttribute("Var")));
          if (a != null && b != null && a.side == b.side) {
            FBGraphConn35 c = new FBGraphConn35(fm, a, b, e);
            c.offset = 6 * k;
            canvas.edges.add(c);
          }
        }
      }
    }
  }

  /**
   * Blocks with their parameters and the connections between their pins: an FBD or FB network
   * (with the interface of the type or algorithm it belongs to on its left and right: sources
   * left, destinations right; an algorithm reads all variables and writes outputs and internal
   * ones), a device
   * type's resources, or a system's devices with their resources.
   */
  static class Network extends FBGraphView {
    private final FBD fbd;
    private final List<List<? extends FB>> blocks;

    @SafeVarargs
    Network(Declaration d, FBD fbd, List<? extends FB>... blocks) {
      super(d);
      this.fbd = fbd;
      this.blocks = Arrays.asList(blocks);
    }

    @Override
    protected void build() {
      for (List<? extends FB> list : blocks) {
        for (FB fb : list) {
          FBGInstance b = block(fb, fb.getName(), LibraryElement.getNoException(fb.getType()), fb.getType(),
              fbd != null && fbd.isPlug(fb), true, fb instanceof Device ? ((Device) fb).getResources() : NONE,
              px(fb.getX()), px(fb.getY()));
          b.placed = true;
          own.add(fb);
          for (Parameter p : fb.parameters) {
            FBGraphNode pin = b.nodeNamed(p.getName());
            if (pin != null && pin.side < 0) {
              FBGraphNode v = new FBGraphNode(fm, p, p.getValue(), FBGraphNode.TEXT);
              v.setLocation(pin.bounds.x - v.bounds.width - 2, pin.bounds.y);
              b.children.add(v);
              own.add(p);
            }
          }
        }
      }
      if (fbd == null) {
        return;
      }
      LibraryElement le = canvas.getLibraryElement();
      Declaration owner = le != null && le.getFBD() == fbd ? le : null;
      if (le instanceof FBType) {
        for (Algorithm a : ((FBType) le).algorithms) {
          owner = a.getFBD() == fbd ? a : owner;
        }
      }
      if (owner != null) {
        own.add(owner);
        List<Declaration> l = new ArrayList<Declaration>(), r = new ArrayList<Declaration>();
        if (fbd instanceof FBNetwork) {
          l.addAll(le.getEventInputs());
          r.addAll(le.getEventOutputs());
        }
        l.addAll(le.getVarInputs());
        r.addAll(le.getVarOutputs());
        if (owner instanceof Algorithm) {
          l.addAll(le.getVarOutputs());
          l.addAll(le.getVars());
          r.addAll(le.getVars());
        }
        Rectangle e = canvas.getDrawingBounds();
        int lx = Math.max(e.x - 30, 24 + width(Arrays.asList(l), false)), y = e.isEmpty() ? 10 : e.y;
        column(l, 1, lx, y);
        column(r, -1, Math.max(e.x + e.width, lx) + 30, y);
      }
      List<Connection> cs = new ArrayList<Connection>();
      if (fbd instanceof FBNetwork) {
        cs.addAll(((FBNetwork) fbd).eventConnections);
        cs.addAll(((FBNetwork) fbd).adapterConnections);
      }
      cs.addAll(fbd.dataConnections);
      for (Connection c : cs) {
        FBGraphNode s = end(c.getSource(), 1), d = end(c.getDestination(), -1);
        if (s != null && d != null) {
          canvas.edges.add(new FBGraphConn35(fm, s, d, c));
          own.add(c);
        }
      }
    }

    /**
     * Adds interface pins in a column: sources ending at x, destinations starting at x. The column
     * is a node of no declaration and no extent, so that a selected pin belongs to no block.
     */
    private void column(List<Declaration> pins, int side, int x, int y) {
      FBGCompositeNode col = new FBGCompositeNode(fm, null, "", FBGraphNode.TEXT);
      col.side = side;
      col.bounds.setSize(-1, -1);
      canvas.nodes.add(col);
      for (Declaration d : pins) {
        FBGraphNode n = new FBGraphNode(fm, d, d.getName(), FBGraphNode.BOX);
        col.children.add(n);
        own.add(d);
        n.side = side;
        n.setLocation(side > 0 ? x - n.bounds.width : x, y);
        y += fh + 10;
      }
    }

    /** @return the node for "block.pin", else for an interface pin on that side, else a block */
    private FBGraphNode end(String ref, int side) {
      int dot = ref.indexOf('.');
      FBGraphNode n = canvas.nodeNamed(dot < 0 ? ref : ref.substring(0, dot));
      if (dot >= 0) {
        return n instanceof FBGCompositeNode ? ((FBGCompositeNode) n).nodeNamed(ref.substring(dot + 1)) : null;
      }
      for (FBGraphNode c : canvas.nodes) {
        FBGraphNode p = c.decl == null && c.side == side ? ((FBGCompositeNode) c).nodeNamed(ref) : null;
        if (p != null) {
          return p;
        }
      }
      return n;
    }
  }

  /**
   * An ECC: states (the first doubly framed) with their actions beside them and a handle to
   * draw transitions from; transitions as their conditions, joined to their states.
   */
  static class Ecc extends FBGraphView {
    Ecc(ECC ecc) {
      super(ecc);
    }

    @Override
    protected void build() {
      ECC ecc = (ECC) declaration;
      for (ECState s : ecc.states) {
        FBGCompositeNode n = add(new FBGCompositeNode(fm, s, s.getName(), s == ecc.states.get(0) ? FBGraphNode.DOUBLE : FBGraphNode.BOX));
        n.place();
        Rectangle r = n.bounds;
        FBGraphNode h = new FBGraphNode(fm, s, "", FBGraphNode.MARK);
        h.pin = true;
        h.setLocation(r.x + r.width - 4, r.y + r.height - 4);
        n.children.add(h);
        int y = r.y;
        for (ECAction a : s.actions) {
          FBGraphNode an = new FBGraphNode(fm, a, a.toString(), FBGraphNode.BOX);
          an.setLocation(r.x + r.width + 10, y);
          y += an.bounds.height - 1;
          n.children.add(an);
          own.add(a);
        }
      }
      for (ECTransition t : ecc.transitions) {
        FBGraphNode s = canvas.nodeNamed(t.getSource()), d = canvas.nodeNamed(t.getDestination());
        if (s != null && d != null) {
          canvas.nodes.add(0, new FBGTransition(fm, t, s, d));
          own.add(t);
        }
      }
    }
  }

  /** An LD algorithm: its rungs between two rails, each a contact expression and an output coil. */
  static class Ld extends FBGraphView {
    Ld(Algorithm a) {
      super(a);
    }

    @Override
    protected void build() {
      List<Rung> rungs = ((Algorithm) declaration).getLD().rungs;
      own.add(((Algorithm) declaration).getLD());
      int w = 0;
      for (Rung r : rungs) {
        w = Math.max(w, fm.stringWidth(r.getExpression()) + fm.stringWidth(r.getOutput()));
      }
      for (int i = 0; i < rungs.size(); i++) {
        add(new FBGraphNode(fm, rungs.get(i), rungs.get(i).getExpression(), FBGraphNode.TEXT) {
          @Override
          public void paint(Graphics2D g, Declaration sel) {
            Rectangle b = bounds;
            int m = b.y + b.height / 2, th = g.getFontMetrics().getHeight() + 4;
            String out = ((Rung) decl).getOutput();
            Rectangle c = new Rectangle(b.x + 15, m - th / 2, g.getFontMetrics().stringWidth(text) + 10, th);
            Rectangle o = new Rectangle(b.x + b.width - g.getFontMetrics().stringWidth(out) - 30, c.y, g.getFontMetrics().stringWidth(out) + 16, th);
            g.setColor(Color.BLACK);
            g.drawLine(b.x, b.y, b.x, b.y + b.height);
            g.drawLine(b.x + b.width, b.y, b.x + b.width, b.y + b.height);
            g.drawLine(b.x, m, b.x + b.width, m);
            g.setColor(Color.WHITE);
            g.fill(c);
            g.fill(o);
            g.setColor(sel == decl ? SELECTED : Color.BLACK);
            g.drawLine(c.x, c.y, c.x, c.y + th);
            g.drawLine(c.x + c.width, c.y, c.x + c.width, c.y + th);
            g.drawArc(o.x, o.y, 10, th, 90, 180);
            g.drawArc(o.x + o.width - 10, o.y, 10, th, -90, 180);
            text(g, text, c, 0);
            text(g, out, o, 0);
          }
        }).bounds.setBounds(10, 10 + i * 2 * fh, w + 100, 2 * fh);
      }
    }
  }
}
