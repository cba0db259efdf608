/*
 * Starts FBEditor through main against a library written into the working directory. That library
 * is a library.properties file mapping ADD1, OLD1 and SYS1 to files under src, an editor.ini
 * naming the running Java binary, and three jars whose manifests chain class paths. Before each
 * test a fresh editor window is picked from the frames; afterwards its process monitors are shut
 * down, any launched processes are destroyed and the window is disposed. Dialogs are answered
 * through Modal handlers given before the action that shows them, and until polls for results that
 * arrive later.
 */
package fb.tools.swing.editor;

import static org.junit.Assert.*;

import fb.library.FBLibrary;
import fb.rt.FBInstance;
import fb.rt.hmi.FRAME_DEVICE;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.tools.Modal;
import fb.tools.graphics.FBGraphEvent;
import fb.tools.swing.editor.dialogs.SaveDialog;
import fb.tools.swing.tree.NavigationEvent;
import fb.tools.swing.tree.NavigationTreeNode;

import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.dnd.*;
import java.awt.event.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.jar.*;

import javax.swing.*;
import javax.swing.tree.TreeNode;
import javax.tools.ToolProvider;

import org.junit.*;

/** The editor's jobs, started as main starts it, on a library made in the working directory. */
public class FBEditorTest {
  /**
   * The ECC runs algorithm REQ, OUT := IN + 1, on event REQ, so entering 4 in the test frame gives
   * 5.
   */
  static final String ADD1 = "<FBType Name=\"ADD1\"><VersionInfo Version=\"1.0\" Author=\"T\" Date=\"2024-01-01\"/>"
      + "<InterfaceList><EventInputs><Event Name=\"REQ\"><With Var=\"IN\"/></Event></EventInputs>"
      + "<EventOutputs><Event Name=\"CNF\"><With Var=\"OUT\"/></Event></EventOutputs>"
      + "<InputVars><VarDeclaration Name=\"IN\" Type=\"INT\" InitialValue=\"4\"/></InputVars>"
      + "<OutputVars><VarDeclaration Name=\"OUT\" Type=\"INT\"/></OutputVars></InterfaceList><BasicFB><ECC>"
      + "<ECState Name=\"START\"/><ECState Name=\"REQ\"><ECAction Algorithm=\"REQ\" Output=\"CNF\"/></ECState>"
      + "<ECTransition Source=\"START\" Destination=\"REQ\" Condition=\"REQ\"/>"
      + "<ECTransition Source=\"REQ\" Destination=\"START\" Condition=\"1\"/></ECC>"
      + "<Algorithm Name=\"REQ\"><ST Text=\"OUT := IN + 1;\"/></Algorithm></BasicFB></FBType>";
  /**
   * One empty application and one FRAME_DEVICE, DEV1, with resource RES1.
   */
  static final String SYS1 = "<System Name=\"SYS1\"><Application Name=\"APP\"><FBNetwork/></Application>"
      + "<Device Name=\"DEV1\" Type=\"FRAME_DEVICE\"><Parameter Name=\"GRID\" Value=\"[1,1]\"/>"
      + "<Resource Name=\"RES1\" Type=\"PANEL_RESOURCE\"/></Device></System>";
  FBEditor editor;

  @BeforeClass
  public static void library() throws IOException {
    // MouseEvent's class set-up asks the X toolkit; done before any window exists, it cannot deadlock with it
    MouseEvent.getMouseModifiersText(0);
    // OLD1 is a renamed copy of ADD1, kept for the deletion test.
    write("src/library.properties", "ADD1=math/ADD1.fbt\nOLD1=math/OLD1.fbt\nSYS1=SYS1.sys\n");
    write("src/math/ADD1.fbt", ADD1);
    write("src/math/OLD1.fbt", ADD1.replace("ADD1", "OLD1"));
    write("src/SYS1.sys", SYS1);
    // Backslashes become slashes because a properties file treats a backslash as an escape.
    write("editor.ini", "java=" + (System.getProperty("java.home") + "/bin/java").replace("\\", "/") + "\n");
    // The runtime jar holds its own types and reaches the runtime's classes in ../classes/
    jar("fbrt.jar", null, "../classes/");
    // The launcher jars reach fbrt.jar and lib/, where compiled classes are written.
    jar("device.jar", "fb.rt.DeviceLauncher", "fbrt.jar lib/");
    jar("system.jar", "fb.rt.SystemLauncher", "fbrt.jar lib/");
  }

  static void write(String file, String text) throws IOException {
    // Creates missing parent folders first, so nested paths can be written.
    Files.createDirectories(Paths.get(file).toAbsolutePath().getParent());
    Files.write(Paths.get(file), text.getBytes());
  }

  static void jar(String name, String main, String classPath) throws IOException {
    Manifest m = new Manifest();
    m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    m.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
    // Only the runtime jar, which has no main class, gets the FRAME_DEVICE.dev resource copied
    // from the test class path. That is why the library tree shows fbrt.jar, hmi, FRAME_DEVICE.
    if (main != null)
      m.getMainAttributes().put(Attributes.Name.MAIN_CLASS, main);
    try (JarOutputStream j = new JarOutputStream(new FileOutputStream(name), m)) {
      if (main == null) {
        j.putNextEntry(new JarEntry("fb/rt/hmi/FRAME_DEVICE.dev"));
        j.write(FBEditorTest.class.getResourceAsStream("/fb/rt/hmi/FRAME_DEVICE.dev").readAllBytes());
      }
    }
  }

  @Before
  public void start() {
    FBEditor.main(new String[0]);
    // Frame.getFrames also returns frames disposed by earlier tests, so only a displayable
    // FBEditor is taken.
    for (Frame f : Frame.getFrames())
      if (f instanceof FBEditor && f.isDisplayable())
        editor = (FBEditor) f;
  }

  @After
  public void stop() {
    // Monitors are stopped before the processes are destroyed.
    editor.processMonitors.shutdownNow();
    editor.processes.values().forEach(Process::destroy);
    editor.dispose();
  }

  /** Presses the button on the next modal dialog after it is filled. */
  static void answer(String button, java.util.function.Consumer<Window> fill) {
    Modal.answer(w -> {
      fill.accept(w);
      Modal.click(w, button);
    });
  }

  static void answer(String button) {
    answer(button, w -> {});
  }

  static void until(BooleanSupplier c) throws InterruptedException {
    // Waits up to 300 times 50 ms, then asserts, so a condition still false fails the test.
    for (int i = 0; i < 300 && !c.getAsBoolean(); i++)
      Thread.sleep(50);
    assertTrue(c.getAsBoolean());
  }

  void click(int button, int count) {
    // Sends only MOUSE_CLICKED, just inside the selected row's bounds, with the given count and
    // button.
    Rectangle r = editor.libTree.getPathBounds(editor.libTree.getSelectionPath());
    editor.libTree.dispatchEvent(new MouseEvent(editor.libTree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2,
        count, false, button));
  }

  List<String> tabs() {
    List<String> l = new ArrayList<String>();
    for (int i = 0; i < editor.tabbedPane.getTabCount(); i++)
      l.add(editor.tabbedPane.getTitleAt(i));
    return l;
  }

  NavigationTreeNode root() {
    return (NavigationTreeNode) editor.getPanel().navTree.getModel().getRoot();
  }

  static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component k : c.getComponents()) {
      // Text is compared through an AbstractButton cast, so callers pass text only when looking
      // for a button type.
      if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
        return type.cast(k);
      T r = k instanceof Container ? find((Container) k, type, text) : null;
      if (r != null)
        return r;
    }
    return null;
  }

  @Test
  public void startShowsBothLibraries() {
    TreeNode root = (TreeNode) editor.libTree.getModel().getRoot();
    // The working library src comes first and the runtime jar second.
    assertEquals("src", root.getChildAt(0).toString());
    assertEquals("fbrt.jar", root.getChildAt(1).toString());
    editor.libTree.selectPathTo("FRAME_DEVICE");
    assertEquals("[Library, fbrt.jar, hmi, FRAME_DEVICE]", editor.libTree.getSelectionPath().toString());
    editor.libTree.selectPathTo("SYS1");
    assertEquals("[Library, src, SYS1]", editor.libTree.getSelectionPath().toString());
    // a folder opens nothing
    editor.libTree.setSelectionPath(editor.libTree.getSelectionPath().getParentPath());
    // Selecting the folder node leaves nothing selected, and Save As disabled.
    assertNull(editor.libTree.getLastSelectedPathComponent());
    assertFalse(editor.saveAsButton.isEnabled());
    assertTrue(editor.preferencesButton.isShowing());
    assertEquals(10, editor.helpMenu.getMenuComponentCount());
  }

  @Test
  public void doubleClickOpensOnce() {
    editor.libTree.selectPathTo("ADD1");
    click(MouseEvent.BUTTON1, 2);
    // A second double click on the same element adds no second tab.
    click(MouseEvent.BUTTON1, 2);
    assertEquals(Arrays.asList("ADD1"), tabs());
    assertTrue(editor.findButton.isEnabled());
  }

  @Test
  public void dropImportsFile() throws Exception {
    write("in/IMP1.fbt", ADD1.replace("ADD1", "IMP1"));
    write("in/IMP1.txt", "");
    assertTrue(drop("in/IMP1.fbt"));
    assertEquals(Arrays.asList("IMP1"), tabs());
    // The .txt file is refused, and its dialog is answered first.
    answer("OK");
    assertFalse(drop("in/IMP1.txt"));
    answer("OK");
    // Importing the same file a second time is refused after its dialog.
    assertFalse(drop("in/IMP1.fbt"));
  }

  /** Drops the file on the frame as a desktop would. */
  boolean drop(String file) {
    List<File> files = Arrays.asList(new File(file));
    Transferable t = new Transferable() {
      public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
      }

      public boolean isDataFlavorSupported(DataFlavor f) {
        return f.equals(DataFlavor.javaFileListFlavor);
      }

      public Object getTransferData(DataFlavor f) {
        return files;
      }
    };
    DropTarget target = editor.getDropTarget();
    boolean[] done = new boolean[1];
    // dragEnter is sent first, as a real drag would send it. The drop event then overrides the
    // methods that would otherwise need a real drag source, and dropComplete records the result.
    target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_COPY,
        DnDConstants.ACTION_COPY) {
      public boolean isDataFlavorSupported(DataFlavor f) {
        return t.isDataFlavorSupported(f);
      }
    });
    target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_COPY,
        DnDConstants.ACTION_COPY) {
      public Transferable getTransferable() {
        return t;
      }

      public DataFlavor[] getCurrentDataFlavors() {
        return t.getTransferDataFlavors();
      }

      public boolean isDataFlavorSupported(DataFlavor f) {
        return t.isDataFlavorSupported(f);
      }

      public void dropComplete(boolean success) {
        done[0] = success;
      }
    });
    return done[0];
  }

  @Test
  public void saveAsWritesEveryFormInANewPackage() throws Exception {
    editor.openComponent("ADD1");
    // Selects row 1 of the element's tree before saving.
    editor.getPanel().navTree.setSelectionRow(1);
    SaveDialog[] d = new SaveDialog[1];
    String[] prefilled = new String[1];
    answer("OK", w -> {
      d[0] = (SaveDialog) w;
      // The package is read before being overwritten; it is prefilled from the element's folder
      // src/math.
      prefilled[0] = d[0].getPackage();
      Modal.setField(w, 0, "fb.rt.calc");
      for (JCheckBox b : new JCheckBox[] {d[0].htmlbox, d[0].pngbox, d[0].junitbox})
        b.setSelected(true);
      // Registered inside the first handler, so it answers the dialog that follows the save
      // dialog.
      answer("OK");
    });
    editor.saveAsButton.doClick();
    assertEquals("fb.rt.math", prefilled[0]);
    assertTrue(d[0].pngbox.isEnabled() && d[0].isHeaderChanged());
    assertEquals("package fb.rt.calc;", editor.getSpec().compilerInfo.getAttribute("header"));
    // Source, documentation, test, Java and compiled class are all written under the new package.
    for (String f : new String[] {"src/calc/ADD1.fbt", "doc/fb/rt/calc/ADD1.htm", "src/calc/ADD1Test.java",
        "src/calc/ADD1.java", "lib/fb/rt/calc/ADD1.class"})
      assertTrue(f, new File(f).exists());
    assertEquals(1, new File("doc/fb/rt/calc/images").list().length);
    assertTrue(new String(java.nio.file.Files.readAllBytes(new File("src/calc/ADD1.fbt").toPath()))
        .contains("header=\"package fb.rt.calc;\""));
    // The library now maps ADD1 to its new file, and the tree selects it.
    assertEquals("calc/ADD1.fbt", FBLibrary.getProperty("ADD1"));
    assertEquals("[Library, src, calc, ADD1]", editor.libTree.getSelectionPath().toString());
  }

  @Test
  public void deleteFromTreePopup() {
    editor.libTree.selectPathTo("OLD1");
    click(MouseEvent.BUTTON3, 1);
    JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    // The first popup item deletes the element. The confirmation is answered before the click.
    answer("OK");
    ((JMenuItem) popup.getComponent(0)).doClick();
    // A backup copy stays, while OLD1 leaves the library and the tree.
    assertTrue(new File("src/math/OLD1.bakXX").exists());
    assertFalse(FBLibrary.isFileLibraryElement("OLD1"));
    editor.libTree.selectPathTo("OLD1");
    assertNull(editor.libTree.getSelectionPath());
  }

  @Test
  public void runAndStopSystemAndDevice() throws Exception {
    editor.openComponent("SYS1");
    fb.tools.System sys = (fb.tools.System) editor.getSpec();
    // After code 2010 on the root, the system reports running, and its process's first output line
    // names it.
    editor.handleNavigationEvent(new NavigationEvent(root(), 2010));
    assertTrue(sys.isRunning());
    assertEquals("SYS1 running", new BufferedReader(new InputStreamReader(
        editor.processes.get("SYS1").getInputStream())).readLine());
    // The same code sent as a graph event on the device starts a process recorded under SYS1.DEV1.
    editor.handleGraphEvent(new FBGraphEvent(sys.deviceNamed("DEV1"), 2010, 0, 0));
    Process device = editor.processes.get("SYS1.DEV1");
    assertEquals("DEV1 (FRAME_DEVICE) running",
        new BufferedReader(new InputStreamReader(device.getInputStream())).readLine());
    // each exit is told in a dialog
    List<Object> exits = new Vector<Object>();
    // Each exit dialog is answered by a handler registered before the stop that causes it, and the
    // handler records the message.
    answer("OK", w -> exits.add(find(w, JOptionPane.class, null).getMessage()));
    editor.handleGraphEvent(new FBGraphEvent(sys.deviceNamed("DEV1"), 2011, 0, 0));
    assertFalse(sys.deviceNamed("DEV1").isRunning());
    until(() -> exits.size() == 1);
    answer("OK", w -> exits.add(find(w, JOptionPane.class, null).getMessage()));
    editor.handleNavigationEvent(new NavigationEvent(root(), 2011));
    // run again before the old exit is told: its monitor leaves the new process recorded and running
    editor.handleNavigationEvent(new NavigationEvent(root(), 2010));
    Process again = editor.processes.get("SYS1");
    // Waits until the second exit is told and only the new process's monitor is still active.
    until(() -> exits.size() == 2 && ((ThreadPoolExecutor) editor.processMonitors).getActiveCount() == 1);
    assertSame(again, editor.processes.get("SYS1"));
    assertTrue(sys.isRunning());
    answer("OK", w -> exits.add(find(w, JOptionPane.class, null).getMessage()));
    editor.handleNavigationEvent(new NavigationEvent(root(), 2011));
    until(() -> exits.size() == 3 && editor.processes.isEmpty() && !sys.isRunning()
        && Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof Dialog && w.isShowing()));
    // Exits are told in stop order: the device first, then each of the two system runs.
    assertEquals("[SYS1.DEV1 terminated with exit value 143, SYS1 terminated with exit value 143, "
        + "SYS1 terminated with exit value 143]", exits.toString());
  }

  @Test
  public void runOpensTestFrame() throws Exception {
    editor.openComponent("ADD1");
    // The generated Java is compiled into the test class folder, so the editor can load ADD1 from
    // the test class path.
    File dir = new File(FBEditorTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    write("gen/ADD1.java", editor.getText("Java"));
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), "-cp",
        System.getProperty("java.class.path"), "gen/ADD1.java"));
    FBType fbt = (FBType) editor.getSpec();
    editor.handleNavigationEvent(new NavigationEvent(root(), 2010));
    assertTrue(fbt.isRunning());
    // The test manager holds a FRAME_DEVICE instance named ADD1(1), whose frame appears later.
    FBInstance device = editor.testManager.fbNamed("ADD1(1)");
    JFrame frame = ((FRAME_DEVICE) device).getContainer();
    until(frame::isShowing);
    SwingUtilities.invokeAndWait(() -> {
      find(frame, JTextField.class, null).setText("4");
      // Types 4 into the first text field and fires REQ, and a field then shows 5.
      find(frame, JButton.class, "REQ").doClick();
    });
    assertTrue(fieldShows(frame, "5"));
    // Closing the frame empties the test manager and ends the run.
    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    assertTrue(editor.testManager.fbs.isEmpty());
    assertFalse(fbt.isRunning());
  }

  @Test
  public void runWithoutClassReportsErrorAndWindowClosesTestFrame() throws Exception {
    // No class exists for NOCLASS, so the status line reports the error, yet a test frame is still
    // made.
    editor.openInTab(LibraryElement.parseXML(new StringReader(ADD1.replace("ADD1", "NOCLASS"))));
    editor.handleNavigationEvent(new NavigationEvent(root(), 2010));
    assertFalse(((FBType) editor.getSpec()).isRunning());
    assertEquals("XMLException : UNSUPPORTED_TYPE", editor.getPanel().statusLine.getText());
    JFrame frame = ((FRAME_DEVICE) editor.testManager.fbNamed("NOCLASS(1)")).getContainer();
    // Closing the editor window also disposes that frame and empties the test manager.
    editor.closeWindow();
    assertFalse(frame.isDisplayable());
    assertTrue(editor.testManager.fbs.isEmpty());
  }

  static boolean fieldShows(Container c, String text) {
    for (Component k : c.getComponents())
      if (k instanceof JTextField && text.equals(((JTextField) k).getText())
          || k instanceof Container && fieldShows((Container) k, text))
        return true;
    return false;
  }

  @Test
  public void closeTabAsksThenWindowEndsAll() throws Exception {
    editor.openComponent("ADD1");
    LibraryElement spec = editor.getSpec();
    spec.setAttribute("Comment", "changed");
    // Answering No leaves the tab open. Answering Yes closes it and drops the spec from
    // LoadedSpecs.
    answer("No");
    // The close button is the third component of the tab's Box.
    JButton close = (JButton) ((Box) editor.tabbedPane.getTabComponentAt(0)).getComponent(2);
    close.doClick();
    assertEquals(1, editor.tabbedPane.getTabCount());
    answer("Yes");
    close.doClick();
    assertEquals(0, editor.tabbedPane.getTabCount());
    assertFalse(LibraryElement.LoadedSpecs.contains(spec));
    editor.openComponent("SYS1");
    editor.handleNavigationEvent(new NavigationEvent(root(), 2010));
    Process p = editor.processes.get("SYS1");
    // Closing the window disposes it, and the running system's process then ends.
    editor.closeWindow();
    assertFalse(editor.isDisplayable());
    until(() -> !p.isAlive());
  }

  @Test
  public void helpFindPreferences() throws Exception {
    // Field 2 of the preferences dialog is the help base. The colon comes out escaped in
    // editor.ini, as properties files store it.
    answer("OK", w -> Modal.setField(w, 2, "http://help.test/"));
    editor.preferencesButton.doClick();
    assertTrue(new String(Files.readAllBytes(Paths.get("editor.ini"))).contains("helpBase=http\\://help.test/"));
    String[] shown = new String[1];
    // The first help item shows a message made of the help base followed by the page path.
    answer("OK", w -> shown[0] = find(w, JOptionPane.class, null).getMessage().toString());
    ((JMenuItem) editor.helpMenu.getMenuComponent(0)).doClick();
    assertEquals("http://help.test/fbdk2/howto.htm", shown[0]);
    editor.openComponent("ADD1");
    // Find looks for the text in field 0, and the match is selected in the current text area.
    answer("OK", w -> Modal.setField(w, 0, "CNF"));
    editor.findButton.doClick();
    assertEquals("CNF", editor.getPanel().getCurrentTextArea().getSelectedText());
  }
}
