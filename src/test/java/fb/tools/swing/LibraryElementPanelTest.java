/*
 * Tests LibraryElementPanel as open builds it: a new panel whose tree reports navigation to the
 * panel, shown in a frame of its own. FB is a basic type with one state and one ST algorithm. SYS
 * is a system whose application TAGOUT and resource TAGIN share ID 5 and are joined by a mapping,
 * beside an empty second resource. The tests check the tab texts, how tree selection changes the
 * canvas view, the editor and the highlighted lines, the refresh after graph events, the tag
 * table, and editing a mapping from the tree popup.
 */
package fb.tools.swing;

import static org.junit.Assert.*;

import fb.tools.*;
import fb.tools.graphics.editors.ECCEditor;
import fb.tools.swing.tags.TagListModel;
import fb.tools.swing.tree.NavigationTreeNode;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.*;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** The element panel as the editor opens it: texts, tree, canvas, tags and mappings. */
public class LibraryElementPanelTest {
  static final String FB = "<FBType Name=\"T1\"><InterfaceList><EventInputs><Event Name=\"REQ\"/></EventInputs>"
      + "<InputVars><VarDeclaration Name=\"IN\" Type=\"INT\"/></InputVars></InterfaceList><BasicFB><ECC>"
      + "<ECState Name=\"START\"/></ECC><Algorithm Name=\"ALG\"><ST Text=\"IN := IN + 1;\"/></Algorithm></BasicFB></FBType>";
  static final String SYS = "<System Name=\"S\"><Application Name=\"A1\"><FBNetwork>"
      + "<FB Name=\"T\" Type=\"TAGOUT\"><Parameter Name=\"ID\" Value=\"5\"/></FB></FBNetwork></Application>"
      + "<Device Name=\"D1\" Type=\"FRAME_DEVICE\"><Resource Name=\"R1\" Type=\"PANEL_RESOURCE\"><FBNetwork>"
      + "<FB Name=\"T\" Type=\"TAGIN\"><Parameter Name=\"ID\" Value=\"5\"/></FB></FBNetwork></Resource>"
      + "<Resource Name=\"R2\" Type=\"PANEL_RESOURCE\"/></Device><Mapping From=\"A1.T\" To=\"D1.R1.T\"/></System>";

  /**
   * An AtomicReference carries the result across threads. Checked exceptions are wrapped in
   * RuntimeException, while assertion errors pass through untouched; invokeAndWait rethrows either
   * wrapped, which fails the test.
   */
  static <T> T edt(Callable<T> c) throws Exception {
    AtomicReference<T> r = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        r.set(c.call());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return r.get();
  }

  /** Opens the element as FBEditor.openInTab does, in a frame of its own. */
  static LibraryElementPanel open(String xml) throws Exception {
    LibraryElement e = LibraryElement.parseXML(new StringReader(xml));
    return edt(() -> {
      LibraryElementPanel p = new LibraryElementPanel(e);
      // The tree-selection tests rely on the panel being registered as the tree's navigation
      // listener.
      p.navTree.addNavigationListener(p);
      JFrame f = new JFrame();
      f.add(p);
      f.setSize(800, 600);
      f.setVisible(true);
      return p;
    });
  }

  static NavigationTreeNode node(LibraryElementPanel p, Object o) {
    // Returns null once the object is gone from the tree, which editEventsRefreshXmlAndTree
    // checks.
    return ((NavigationTreeNode) p.navTree.getModel().getRoot()).getNodeForObject(o);
  }

  static void select(LibraryElementPanel p, Object o) throws Exception {
    edt(() -> {
      p.navTree.setSelectionPath(new TreePath(node(p, o).getPath()));
      return null;
    });
  }

  static int selectedLine(LibraryElementPanel p, String tab) throws Exception {
    return edt(() -> {
      JTextArea a = ((LineNumberTextArea) p.getTabContents(tab)).getTextArea();
      // Converts the selection's start offset into a 1-based line number, to match the element's
      // recorded line.
      return a.getLineOfOffset(a.getSelectionStart()) + 1;
    });
  }

  @Test
  public void fbTypeTabsHoldItsTexts() throws Exception {
    LibraryElementPanel p = open(FB);
    edt(() -> {
      // These five tabs belong to a function block type. Log is appended only by showLog.
      assertEquals("XML src doc Java JUnit", titles(p));
      assertTrue(p.getText("XML").contains("<ECState Name=\"START\""));
      assertTrue(p.getText("src").contains("FUNCTION_BLOCK T1"));
      assertTrue(p.getText("Java").contains("class T1"));
      assertTrue(p.getText("JUnit").contains("T1"));
      assertEquals("On-line documentation for T1 is unavailable.",
          ((JEditorPane) p.getTabContents("doc")).getText().trim());
      // Row 0, the root named after the type, starts selected.
      assertEquals(0, p.navTree.getMinSelectionRow());
      assertEquals("T1", p.navTree.getPathForRow(0).getLastPathComponent().toString());
      p.showLog();
      return null;
    });
    assertEquals("XML src doc Java JUnit Log", titles(p));
  }

  static String titles(LibraryElementPanel p) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < p.tabbedPane.getTabCount(); i++) sb.append(i > 0 ? " " : "").append(p.tabbedPane.getTitleAt(i));
    return sb.toString();
  }

  @Test
  public void treeSelectionSwitchesViewAndEditorAndHighlights() throws Exception {
    LibraryElementPanel p = open(FB);
    FBType t = (FBType) p.getLibraryElement();
    Algorithm alg = t.algorithms.get(0);
    Object rootView = p.canvas.getView();
    // Selecting the ECC installs an ECCEditor and swaps the canvas view.
    select(p, t.ecc);
    assertTrue(p.canvas.getEditor() instanceof ECCEditor);
    assertNotSame(rootView, p.canvas.getView());
    assertEquals(t.ecc.getXMLline(), selectedLine(p, "XML"));
    select(p, alg);
    // An algorithm gets no editor. Its name goes to the status line, and each text tab highlights
    // its line.
    assertNull(p.canvas.getEditor());
    assertEquals("ALG", p.statusLine.getText());
    assertEquals(alg.getXMLline(), selectedLine(p, "XML"));
    assertEquals(alg.getSrcline(), selectedLine(p, "src"));
    assertEquals(alg.getJavaLine(), selectedLine(p, "Java"));
  }

  @Test
  public void editEventsRefreshXmlAndTree() throws Exception {
    LibraryElementPanel p = open(FB);
    FBType t = (FBType) p.getLibraryElement();
    Algorithm alg = t.algorithms.get(0), added = new Algorithm();
    edt(() -> {
      alg.setName("RUN");
      // After code 2003 the XML tab and the tree label both show the new name.
      p.canvas.fireGraphEvent(alg, 2003);
      assertTrue(p.getText("XML").contains("<Algorithm Name=\"RUN\""));
      assertEquals("RUN", node(p, alg).toString());
      added.setName("ADDED");
      t.algorithms.add(added);
      // After code 2004 the new algorithm appears in the XML and as a visible tree node.
      p.canvas.fireGraphEvent(added, 2004);
      assertTrue(p.getText("XML").contains("ADDED"));
      assertTrue(p.navTree.isVisible(new TreePath(node(p, added).getPath())));
      p.navTree.setSelectionPath(new TreePath(node(p, added).getPath()));
      t.algorithms.remove(added);
      // After code 2005 the node is gone, and the selection that pointed at it falls back to row
      // 0.
      p.canvas.fireGraphEvent(added, 2005);
      assertNull(node(p, added));
      assertEquals(0, p.navTree.getMinSelectionRow());
      return null;
    });
  }

  @Test
  public void systemTagsAreListedAndApplied() throws Exception {
    LibraryElementPanel p = open(SYS);
    fb.tools.System s = (fb.tools.System) p.getLibraryElement();
    FB tagin = s.devices.get(0).resources.get(0).getFBD().fbs.get(0);
    edt(() -> {
      TagListModel m = (TagListModel) p.getTagTable().getModel();
      assertEquals(1, m.getRowCount());
      assertEquals("ID", m.getColumnName(1));
      assertEquals("5", m.getValueAt(0, 1));
      // Setting the TAGIN's ID to 9 and firing the event leaves it at 5, the value the tag table
      // holds.
      tagin.setParameter("ID", "9");
      p.canvas.fireGraphEvent(tagin, 2003);
      assertEquals("5", tagin.parameters.get(0).getValue());
      assertEquals(0, p.getTagTable().getSelectedRow());
      p.tabbedPane.setSelectedIndex(p.tabbedPane.indexOfTab("Tags"));
      // With the Tags tab shown, the selected row gives tag T.
      assertEquals("T", p.getSelectedTag().name);
      return null;
    });
  }

  @Test
  public void editingAMappingSelectsItsResource() throws Exception {
    LibraryElementPanel p = open(SYS);
    fb.tools.System s = (fb.tools.System) p.getLibraryElement();
    Mapping m = s.mappings.get(0);
    Resource r2 = s.devices.get(0).resources.get(1);
    select(p, m);
    JPopupMenu menu = edt(() -> {
      Rectangle r = p.navTree.getPathBounds(p.navTree.getSelectionPath());
      // A press flagged as a popup trigger at the selected row opens the tree popup. The popup is
      // then read from the menu selection path.
      p.navTree.dispatchEvent(new MouseEvent(p.navTree, MouseEvent.MOUSE_PRESSED, 0,
          InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
      return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    });
    fb.tools.Modal.answer(w -> {
      // Field 1 of the mapping dialog holds the target, here moved to R2.
      fb.tools.Modal.setField(w, 1, "D1.R2.T");
      fb.tools.Modal.click(w, "OK");
    });
    // invokeLater keeps the test thread free while the modal edit dialog is open, so it can poll
    // below.
    SwingUtilities.invokeLater(() -> fb.tools.Modal.click(menu, "Edit"));
    // Polls for up to 100 times 100 ms until the edit has selected R2.
    for (int i = 0; i < 100 && edt(() -> p.getUserObject()) != r2; i++) Thread.sleep(100);
    assertSame(r2, edt(() -> p.getUserObject()));
    assertTrue(p.getText("XML").contains("To=\"D1.R2.T\""));
  }
}
