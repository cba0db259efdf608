/*
 * Drives the interface, ECC, FBD, FB network, device type and LD editors through mouse events sent
 * to the canvas, popup menu choices, drops and direct edit calls, then checks the library model
 * they changed. setUp parses the type texts and adds them to LibraryElement.LoadedSpecs so lookups
 * by name find them, and tearDown removes exactly those again. Each test opens one canvas with its
 * editor through open, and the helpers at, title and mouse all act on that canvas. Answers to
 * dialogs are registered on Modal before the action that shows them. refuse records each error
 * message's title in refusals, and the tests compare that list at the end.
 */
package fb.tools.graphics.editors;

import static org.junit.Assert.*;

import fb.tools.*;
import fb.tools.Event;
import fb.tools.graphics.FBGCompositeNode;
import fb.tools.graphics.FBGraphNode;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.graphics.FBGraphView;

import java.awt.*;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.*;
import java.util.List;
import java.util.function.Function;

import javax.swing.*;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.*;

/** The six graph editors on a canvas of the program's own views, their dialogs answered by Modal. */
public class GraphEditorsTest {
  /**
   * Eight library elements: an adapter, two plain function types, an event type with a plug and a
   * socket, a basic type with an ECC and ST, LD and FBD algorithms, a composite type, a resource
   * type and a device type. Tests index into them: the BFB ECC starts with two states and two
   * transitions, so the first state added gets index 2.
   */
  private static final String[] TYPES = {
    "<AdapterType Name='ADP'><InterfaceList><EventInputs><Event Name='RQ'/></EventInputs><InputVars><VarDeclaration Name='X' Type='INT'/></InputVars></InterfaceList></AdapterType>",
    "<FBType Name='ADD' Template='IN1+IN2'><InterfaceList><InputVars><VarDeclaration Name='IN1' Type='INT'/><VarDeclaration Name='IN2' Type='ANY'/></InputVars><OutputVars><VarDeclaration Name='OUT' Type='INT'/></OutputVars></InterfaceList></FBType>",
    "<FBType Name='NOT' Template='!IN'><InterfaceList><InputVars><VarDeclaration Name='IN' Type='BOOL'/></InputVars><OutputVars><VarDeclaration Name='OUT' Type='BOOL'/></OutputVars></InterfaceList></FBType>",
    "<FBType Name='E_FB'><InterfaceList><EventInputs><Event Name='REQ'/></EventInputs><EventOutputs><Event Name='CNF'/></EventOutputs><InputVars><VarDeclaration Name='IN' Type='INT'/></InputVars><OutputVars><VarDeclaration Name='OUT' Type='INT'/></OutputVars><Sockets><AdapterDeclaration Name='SK' Type='ADP'/></Sockets><Plugs><AdapterDeclaration Name='PL' Type='ADP'/></Plugs></InterfaceList></FBType>",
    "<FBType Name='BFB'><InterfaceList><EventInputs><Event Name='REQ'><With Var='IN1'/></Event></EventInputs><EventOutputs><Event Name='CNF'/></EventOutputs><InputVars><VarDeclaration Name='IN1' Type='INT'/><VarDeclaration Name='IN2' Type='INT'/></InputVars><OutputVars><VarDeclaration Name='OUT1' Type='BOOL'/></OutputVars></InterfaceList><BasicFB><ECC><ECState Name='START' x='200' y='200'/><ECState Name='S1' x='1200' y='200'/><ECTransition Source='START' Destination='S1' Condition='REQ' x='700' y='100'/><ECTransition Source='S1' Destination='START' Condition='1' x='700' y='500'/></ECC><Algorithm Name='ALG'><ST Text='OUT1 := TRUE;'/></Algorithm><Algorithm Name='LDA'><LD><Rung Output='OUT1' Expression='IN1'/></LD></Algorithm><Algorithm Name='FBDA'><FBD><FB Name='ADD1' Type='ADD' x='900' y='300'/><FB Name='NOT1' Type='NOT' x='2000' y='300'><Parameter Name='IN' Value='TRUE'/></FB><DataConnections><Connection Source='ADD1.OUT' Destination='ADD1.IN1'/></DataConnections></FBD></Algorithm></BasicFB></FBType>",
    "<FBType Name='CFB'><InterfaceList><EventInputs><Event Name='INIT'/></EventInputs><Plugs><AdapterDeclaration Name='P1' Type='ADP' x='3400' y='300'/></Plugs></InterfaceList><FBNetwork><FB Name='F1' Type='E_FB' x='900' y='300'/><FB Name='F2' Type='E_FB' x='2200' y='300'><Parameter Name='IN' Value='1'/></FB><EventConnections><Connection Source='P1.RQ' Destination='F1.REQ'/></EventConnections><DataConnections><Connection Source='P1.X' Destination='F1.IN'/></DataConnections><AdapterConnections><Connection Source='F1.PL' Destination='F2.SK'/></AdapterConnections></FBNetwork></FBType>",
    "<ResourceType Name='RES'><VarDeclaration Name='ID' Type='WSTRING'/></ResourceType>",
    "<DeviceType Name='DEV'><VarDeclaration Name='MGR_ID' Type='WSTRING'/><Resource Name='R1' Type='RES' x='1500' y='300'/><FBNetwork><DataConnections><Connection Source='MGR_ID' Destination='R1.ID'/></DataConnections></FBNetwork></DeviceType>"};
  /**
   * Holds the elements parsed in setUp, so tearDown takes exactly these out of LoadedSpecs.
   */
  private final List<LibraryElement> types = new ArrayList<>();
  /**
   * A synchronized list, because titles are added from inside Modal handlers rather than by the
   * test method itself. Tests compare its order exactly.
   */
  private final List<String> refusals = new Vector<>();
  /**
   * Reused by every open call, whereas canvas is replaced each time.
   */
  private JFrame frame;
  private FBGraphPanel canvas;

  @Before
  public void setUp() throws Exception {
    for (String xml : TYPES) {
      types.add(LibraryElement.parseXML(new StringReader(xml)));
    }
    // Registers the parsed types, so type(name) and the editors' own lookups by name find them.
    LibraryElement.LoadedSpecs.addAll(types);
    edt(() -> {
      frame = new JFrame();
      // Large enough that fixed points such as (1000, 700) still land on the canvas.
      frame.setSize(1200, 800);
    });
  }

  @After
  public void tearDown() throws Exception {
    // Unregisters the types, so no test sees another test's edited copies.
    LibraryElement.LoadedSpecs.removeAll(types);
    edt(frame::dispose);
  }

  private static LibraryElement type(String name) {
    return LibraryElement.getNoException(name);
  }

  /** Shows d on a fresh canvas in the frame, with the editor made for it. */
  private <E extends FBGraphEditor> E open(LibraryElement e, Declaration d, Function<FBGraphPanel, E> editor)
      throws Exception {
    // A lambda cannot assign a local variable, so the editor is carried out in this list.
    // invokeAndWait guarantees the list is filled before it is read.
    List<E> made = new ArrayList<>();
    edt(() -> {
      canvas = new FBGraphPanel();
      canvas.setLibraryElement(e);
      frame.add(canvas);
      frame.setVisible(true);
      // The view is shown first; the editor is then built over the canvas and installed on it.
      canvas.show(FBGraphView.forDeclaration(d));
      made.add(editor.apply(canvas));
      canvas.setEditor(made.get(0));
    });
    return made.get(0);
  }

  private static void edt(Runnable r) throws Exception {
    // Blocks until r has run on the event thread. Anything r throws arrives wrapped in
    // InvocationTargetException, which fails the test.
    SwingUtilities.invokeAndWait(r);
  }

  private Point at(String node, String pin) {
    // A null pin gives the block's own centre, and an empty pin gives the composite's first child
    // (used to start a drag from a state). Any other text picks the named child. Both of the
    // latter two cases need n to be composite, or the cast throws.
    FBGraphNode n = canvas.nodeNamed(node);
    return (pin == null ? n : pin.isEmpty() ? ((FBGCompositeNode) n).children.get(0)
        : ((FBGCompositeNode) n).nodeNamed(pin)).getCenter();
  }

  /** @return the centre of the first node or pin that shows d */
  private Point at(Declaration d) {
    // For each top node, the node's children are checked before the node itself, so a pin is found
    // before its block. The method returns null when nothing shows d.
    for (FBGraphNode n : canvas.nodes) {
      List<FBGraphNode> l = new ArrayList<>(n instanceof FBGCompositeNode ? ((FBGCompositeNode) n).children : List.of());
      l.add(n);
      for (FBGraphNode p : l) {
        if (p.decl == d) {
          return p.getCenter();
        }
      }
    }
    return null;
  }

  /** @return a point in the title row of the block */
  private Point title(String block) {
    Point p = canvas.nodeNamed(block).getBounds().getLocation();
    // An offset of 3 from the top-left corner stays inside the title row rather than hitting a
    // pin.
    return new Point(p.x + 3, p.y + 3);
  }

  private void mouse(int id, Point p, int mask, int button) throws Exception {
    // Each event has a click count of 1 and is not flagged as a popup trigger, and it is
    // dispatched straight to the canvas on the event thread.
    edt(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, 0, mask, p.x, p.y, 1, false, button)));
  }

  private void drag(Point from, Point to) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    mouse(MouseEvent.MOUSE_DRAGGED, to, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
    // The release carries no modifier mask, since no button is held any more.
    mouse(MouseEvent.MOUSE_RELEASED, to, 0, MouseEvent.BUTTON1);
  }

  private void rightClick(Point p) throws Exception {
    // Only a press is sent. Callers then read the popup from the menu selection path.
    mouse(MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
  }

  /** @return the item of the shown popup (or of its submenus) with that text */
  private static JMenuItem item(String text) {
    // Element 0 of the selected path is the popup itself. If no menu is showing, the path is empty
    // and indexing it throws.
    return find(MenuSelectionManager.defaultManager().getSelectedPath()[0].getComponent(), text);
  }

  private static JMenuItem find(Component c, String text) {
    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
      return (JMenuItem) c;
    }
    // A JMenu keeps its items in its popup rather than as children, so submenus are searched
    // through getMenuComponents. Every Swing component is a Container, so the cast holds for the
    // other cases.
    Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents();
    for (Component k : kids) {
      JMenuItem i = find(k, text);
      if (i != null) {
        return i;
      }
    }
    return null;
  }

  /** Chooses the popup's item; its dialogs are answered beforehand. */
  private static void choose(String text) throws Exception {
    edt(() -> {
      JMenuItem i = item(text);
      // The popup is closed before the item's action runs, so it is no longer open when that
      // action brings up a dialog.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      i.doClick(0);
    });
  }

  /** Answers the next dialog: fills the fields given (null skips one) and presses the button. */
  private static void answer(String button, String... fields) {
    Modal.answer(w -> {
      // Fields are addressed by their index in the dialog's order.
      for (int i = 0; i < fields.length; i++) {
        if (fields[i] != null) {
          Modal.setField(w, i, fields[i]);
        }
      }
      Modal.click(w, button);
    });
  }

  /** Answers the next dialog with input it must refuse, then cancels it; notes the message's title. */
  private void refuse(String... fields) {
    Modal.answer(w -> {
      for (int i = 0; i < fields.length; i++) {
        if (fields[i] != null) {
          Modal.setField(w, i, fields[i]);
        }
      }
      // This inner answer is registered before OK is pressed, so it takes the error message that
      // pressing OK raises, and it records that message's title.
      Modal.answer(m -> {
        refusals.add(((Dialog) m).getTitle());
        Modal.click(m, "OK");
      });
      Modal.click(w, "OK");
      // Cancel then leaves the dialog, discarding the refused input.
      Modal.click(w, "Cancel");
    });
  }

  @Test
  public void interfaceAddEditWithAndRefusals() throws Exception {
    LibraryElement b = type("BFB");
    InterfaceEditor ed = open(b, b, c -> new InterfaceEditor(c, b));
    // A point away from every node, so the canvas popup opens.
    rightClick(new Point(1000, 700));
    answer("OK", "EI2");
    choose("Add Input Event");
    assertNotNull(b.getEventInputs().elementNamed("EI2"));
    Event req = b.getEventInputs().elementNamed("REQ");
    answer("OK", "X1");
    // Renaming IN1 to X1 also rewrites REQ's with list and the LD rung that reads IN1, as the two
    // asserts check.
    edt(() -> ed.edit(b.getVarInputs().elementNamed("IN1")));
    assertEquals("X1", req.getWiths());
    assertEquals("X1", ((FBType) b).algorithms.elementNamed("LDA").getLD().rungs.get(0).getExpression());
    // Dragging from event REQ onto input IN2 appends IN2 to REQ's with list.
    drag(at("REQ", null), at("IN2", null));
    assertEquals("X1,IN2", req.getWiths());
    rightClick(at("REQ", null));
    assertFalse(item("Can't Delete").isEnabled());
    // Closes the popup so it does not stay open under the dialogs that follow.
    edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    // An XML snapshot taken here shows that the three refused edits left the element unchanged.
    String before = b.toXMLString();
    // CNF already names the event output, so renaming REQ to it gives "Invalid Name".
    refuse("CNF");
    edt(() -> ed.edit(req));
    refuse(null, "NO_SUCH_TYPE");
    edt(() -> ed.edit(b.getVarInputs().elementNamed("IN2")));
    // 99999 lies outside the 16-bit range of INT, so it gives "Invalid Value".
    refuse(null, null, null, "99999");
    edt(() -> ed.edit(b.getVarInputs().elementNamed("X1")));
    assertEquals(Arrays.asList("Invalid Name", "Invalid Type", "Invalid Value"), refusals);
    assertEquals(before, b.toXMLString());
  }

  @Test
  public void eccAddConnectEditRenameDelete() throws Exception {
    FBType b = (FBType) type("BFB");
    ECC ecc = b.ecc;
    ECCEditor ed = open(b, ecc, c -> new ECCEditor(c, ecc));
    // The popup is opened at (200, 300) through the editor, without a mouse event.
    edt(() -> ed.doCanvasPopup(200, 300));
    // Cancelling the name dialog adds no state, so the count stays at the two from the XML.
    answer("Cancel");
    choose("Add State");
    assertEquals(2, ecc.states.size());
    edt(() -> ed.doCanvasPopup(200, 300));
    answer("OK", "S2");
    choose("Add State");
    assertEquals("S2", ecc.states.get(2).getName());
    // Dragging from S1's first child onto S2 creates a transition whose condition defaults to "1".
    drag(at("S1", ""), at("S2", null));
    ECTransition t = ecc.transitions.get(2);
    assertEquals("S1 1 S2", t.getSource() + ' ' + t.getCondition() + ' ' + t.getDestination());
    rightClick(at("S2", null));
    // The fields are the algorithm and then the output, and toString joins them as "ALG -> CNF".
    answer("OK", "ALG", "CNF");
    choose("Add Action");
    assertEquals("ALG -> CNF", ecc.states.get(2).actions.get(0).toString());
    // The event field and the guard field are joined with " & " into one condition.
    answer("OK", "REQ", "IN1 > 0");
    edt(() -> ed.edit(t));
    assertEquals("REQ & IN1 > 0", t.getCondition());
    // The output UNKNOWN is not an event output of BFB, so it gives "Invalid Output".
    refuse(null, "UNKNOWN");
    edt(() -> ed.edit(ecc.states.get(2).actions.get(0)));
    // Renaming S1 to S3 rewrites every transition end that named S1: the destination of transition
    // 0, the source of transition 1 and the source of t.
    answer("OK", "S3");
    edt(() -> ed.edit(ecc.states.get(1)));
    assertEquals("S3 S3 S3", ecc.transitions.get(0).getDestination() + ' ' + ecc.transitions.get(1).getSource()
        + ' ' + t.getSource());
    // START is taken, so it gives "Invalid Name".
    refuse("START");
    edt(() -> ed.edit(ecc.states.get(1)));
    rightClick(at("S3", null));
    // Yes confirms the deletion. All three transitions touch S3, so all of them go with it.
    answer("Yes");
    choose("Delete");
    assertEquals(Arrays.asList("START", "S2"), Arrays.asList(ecc.states.get(0).getName(), ecc.states.get(1).getName()));
    assertTrue(ecc.transitions.isEmpty());
    assertEquals(Arrays.asList("Invalid Output", "Invalid Name"), refusals);
  }

  @Test
  public void fbdAddConnectAndIsValid() throws Exception {
    FBType b = (FBType) type("BFB");
    Algorithm a = b.algorithms.elementNamed("FBDA");
    FBD fbd = a.getFBD();
    FBDEditor ed = open(b, a, c -> new FBDEditor(c, fbd, "FBDA"));
    // E_FB is refused, so the import returns false.
    assertFalse(drop("E_FB"));
    // Accepts the default name, which becomes ADD2 because ADD1 already exists.
    answer("OK");
    assertTrue(drop("ADD"));
    FB add2 = fbd.fbs.elementNamed("ADD2");
    // Moves ADD2 clear of the other blocks before redrawing, so the drags below hit its pins.
    add2.setX(900);
    add2.setY(1400);
    edt(() -> canvas.refresh(null));
    // A BOOL output dragged onto an INT input adds nothing, and the count stays at the one
    // connection from the XML.
    drag(at("NOT1", "OUT"), at("ADD2", "IN1"));
    assertEquals(1, fbd.dataConnections.size());
    drag(at("ADD1", "OUT"), at("ADD2", "IN1"));
    assertEquals("ADD1.OUT -> ADD2.IN1", fbd.dataConnections.get(1).toString());
    LibraryElement add = type("ADD"), not = type("NOT");
    // These declarations stand for the pins a drag would start and end on.
    VarDeclaration out = add.getVarOutputs().get(0), in1 = add.getVarInputs().get(0), any = add.getVarInputs().get(1);
    assertFalse(valid(ed, new DataConnection(), "ADD1.OUT", "ADD1.IN1", out, in1)); // destination taken
    assertFalse(valid(ed, new DataConnection(), "ADD1.OUT", "NOT1.OUT", out, out)); // an output
    assertFalse(valid(ed, new DataConnection(), "ADD1.OUT", "NOT1.IN", out, not.getVarInputs().get(0))); // parameter
    // A BOOL output onto an ANY input is accepted.
    assertTrue(valid(ed, new DataConnection(), "NOT1.OUT", "ADD2.IN2", not.getVarOutputs().get(0), any));
    assertTrue(valid(ed, new DataConnection(), "ADD2.IN2", "ADD1.IN2", any, in1)); // ANY source
    assertFalse(valid(ed, new EventConnection(), "ADD1.OUT", "ADD2.IN2", out, any));
    // The popup of an output pin lists possible destinations, including the interface output OUT1.
    rightClick(at("NOT1", "OUT"));
    choose("OUT1");
    assertEquals("NOT1.OUT -> OUT1", fbd.dataConnections.get(2).toString());
    // Interface pins have no block name, so they are found by declaration.
    rightClick(at(b.getVarInputs().elementNamed("IN1"))); // a pin of the interface
    choose("ADD2.IN2");
    assertEquals("IN1 -> ADD2.IN2", fbd.dataConnections.get(3).toString());
  }

  private boolean drop(String name) throws Exception {
    boolean[] done = new boolean[1];
    // Imports a string naming the type through the canvas's own TransferHandler. The array carries
    // the result out of the lambda.
    edt(() -> done[0] = canvas.getTransferHandler().importData(new TransferSupport(canvas, new StringSelection(name))));
    return done[0];
  }

  private static boolean valid(FBDEditor ed, Connection c, String src, String dst, Instantiation s, Instantiation d) {
    c.setSource(src);
    c.setDestination(dst);
    // Sets the fields a drag would set before asking isValid. nodeID takes the destination text.
    ed.sourceDecl = s;
    ed.destDecl = d;
    ed.nodeID = dst;
    return ed.isValid(c);
  }

  @Test
  public void networkAddConnectDeleteAdapterAndIsValid() throws Exception {
    FBType c = (FBType) type("CFB");
    FBNetwork net = c.getFBD();
    FBNetworkEditor ed = open(c, net, k -> new FBNetworkEditor(k, net, "CFB"));
    // Each drop brings up a name dialog, answered before the drop.
    answer("OK");
    assertTrue(drop("E_FB"));
    answer("OK");
    assertTrue(drop("ADP"));
    // E_FB becomes E_FB1, and the adapter type dropped becomes socket ADP1.
    assertEquals("E_FB1 ADP1", net.fbs.get(2).getName() + ' ' + net.sockets.get(0).getName());
    rightClick(at(c.getEventInputs().get(0))); // an interface event: no menu, no exception
    // The popup of an event output lists event inputs of the other blocks.
    rightClick(at("F1", "CNF"));
    choose("F2.REQ");
    assertEquals("F1.CNF -> F2.REQ", net.eventConnections.get(1).toString());
    drag(at("F2", "CNF"), at("F1", "REQ"));
    assertEquals("F2.CNF -> F1.REQ", net.eventConnections.get(2).toString());
    LibraryElement e = type("E_FB");
    Event req = e.getEventInputs().get(0), cnf = e.getEventOutputs().get(0);
    AdapterDeclaration pl = e.getFBD().plugs.get(0), sk = e.getFBD().sockets.get(0);
    assertFalse(valid(ed, new EventConnection(), "F1.CNF", "F2.IN", cnf, e.getVarInputs().get(0))); // types differ
    assertFalse(valid(ed, new EventConnection(), "F1.CNF", "F2.CNF", cnf, cnf)); // an output
    assertTrue(valid(ed, new EventConnection(), "F1.CNF", "F1.REQ", cnf, req));
    assertFalse(valid(ed, new AdapterConnection(), "F2.PL", "F1.PL", pl, pl)); // a plug
    // F2.SK is already fed by F1.PL in the XML.
    assertFalse(valid(ed, new AdapterConnection(), "F2.PL", "F2.SK", pl, sk)); // socket taken
    assertTrue(valid(ed, new AdapterConnection(), "F2.PL", "F1.SK", pl, sk));
    rightClick(title("P1"));
    answer("Yes");
    // Deleting plug P1 also removes its event and data connections: 3 event connections drop to 2,
    // and the data list empties.
    choose("Delete");
    assertTrue(net.plugs.isEmpty());
    assertEquals(2, net.eventConnections.size());
    assertTrue(net.dataConnections.isEmpty());
    String before = c.toXMLString();
    Parameter in = net.fbs.get(1).parameters.get(0);
    // x is no INT literal, so it gives "Invalid Value" and the XML stays as it was.
    refuse("x");
    edt(() -> ed.edit(in));
    assertEquals(Collections.singletonList("Invalid Value"), refusals);
    assertEquals(before, c.toXMLString());
    // 16#1F, a base-16 literal, is accepted and stored as typed.
    answer("OK", "16#1F");
    edt(() -> ed.edit(in));
    assertEquals("16#1F", in.getValue());
  }

  @Test
  public void deviceTypeAddRenameConnectDelete() throws Exception {
    DeviceType d = (DeviceType) type("DEV");
    DeviceTypeEditor ed = open(d, d, c -> new DeviceTypeEditor(c, d));
    answer("OK");
    // The dropped resource takes the name RES1, after its type.
    assertTrue(drop("RES"));
    Resource r1 = d.getResources().get(0), res1 = d.getResources().get(1);
    assertEquals("RES1", res1.getName());
    // Moves RES1 away from R1 so its pins can be hit.
    res1.setX(600);
    res1.setY(1500);
    // RES1 is taken, so renaming R1 to it is refused.
    refuse("RES1");
    edt(() -> ed.edit(r1));
    // Renaming R1 to R2 rewrites the existing connection's destination from R1.ID to R2.ID.
    answer("OK", "R2");
    edt(() -> ed.edit(r1));
    assertEquals("R2.ID", d.getFBD().dataConnections.get(0).getDestination());
    // The popup of RES1's input pin offers MGR_ID as a source.
    rightClick(at("RES1", "ID"));
    choose("MGR_ID");
    assertEquals("MGR_ID -> RES1.ID", d.getFBD().dataConnections.get(1).toString());
    rightClick(title("R2"));
    answer("Yes");
    // Deleting R2 removes its connection, leaving only the new one into RES1.
    choose("Delete");
    assertEquals(Collections.singletonList(res1), d.getResources());
    assertEquals(1, d.getFBD().dataConnections.size());
    assertEquals(Collections.singletonList("Invalid Name"), refusals);
  }

  @Test
  public void ldAddEditDelete() throws Exception {
    FBType b = (FBType) type("BFB");
    Algorithm a = b.algorithms.elementNamed("LDA");
    LD ld = a.getLD();
    LDEditor ed = open(b, a, c -> new LDEditor(c, a));
    rightClick(new Point(800, 600));
    // The fields are the output and then the expression, and toString joins them with " := ".
    answer("OK", "OUT1", "IN1 AND NOT IN2");
    choose("Add Rung");
    assertEquals("OUT1 := IN1 AND NOT IN2", ld.rungs.get(1).toString());
    // ZZ is no variable of BFB, so it gives "Invalid Expression".
    refuse(null, "IN1 OR ZZ");
    edt(() -> ed.edit(ld.rungs.get(1)));
    // Null keeps the output field and replaces only the expression.
    answer("OK", null, "IN2");
    edt(() -> ed.edit(ld.rungs.get(1)));
    assertEquals("IN2", ld.rungs.get(1).getExpression());
    // The rung's popup is opened directly at (10, 10).
    edt(() -> ed.doPopup(ld.rungs.get(0), 10, 10));
    answer("Yes");
    choose("Delete");
    assertEquals(1, ld.rungs.size());
    assertEquals(Collections.singletonList("Invalid Expression"), refusals);
  }
}
