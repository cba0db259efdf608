/*
 * Turns the library types from /emit into Java, compiles it with the system compiler and runs the
 * instances, recording every fired event output in fired. library() saves each resource through
 * the file library under package fb.rt.emit. It then drops any cached spec with that name so
 * LibraryElement.get reads the saved file. compile writes, compiles and loads the classes in one
 * step. The remaining tests check the JUnit and HTML text and the FBD emitter's refusal of a loop.
 */
package fb.tools.emit;

import static org.junit.Assert.*;

import fb.datatype.ANY;
import fb.datatype.INT;
import fb.library.FBLibrary;
import fb.rt.EventOutput;
import fb.rt.EventServer;
import fb.rt.FBInstance;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.xml.XMLException;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Java, JUnit and HTML text of library elements; the Java compiled and run. */
public class JavaClassEmitterTest {
  /**
   * JUnit makes a new test object per method, so each test starts with an empty list.
   */
  private final List<EventServer> fired = new ArrayList<EventServer>();

  @BeforeClass
  public static void library() throws Exception {
    for (String file : "ADD2.fbt CTR.fbt CTR2.fbt ADP.adp PT.dtp".split(" ")) {
      byte[] xml = JavaClassEmitterTest.class.getResourceAsStream("/emit/" + file).readAllBytes();
      FBLibrary.getFileLibrary().saveAsXML("fb.rt.emit", file, new String(xml, StandardCharsets.UTF_8));
      // The match needs the dot, so "CTR.fbt" drops CTR but not CTR2.
      LibraryElement.LoadedSpecs.removeIf(e -> file.startsWith(e.getName() + '.'));
    }
  }

  /** Emits, compiles and loads the types' classes (package fb.rt.emit). */
  private static ClassLoader compile(String... names) throws Exception {
    // The working directory's classpath is passed on so the emitted code resolves the fb.rt
    // runtime classes.
    Path dir = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "emit");
    List<String> args = new ArrayList<String>(List.of("-d", dir.toString(), "-cp",
        System.getProperty("java.class.path")));
    for (String name : names) {
      Path f = dir.resolve(name + ".java");
      Files.writeString(f, FBCodeEmitter.toJavaString(LibraryElement.get(name)));
      args.add(f.toString());
    }
    // A result of 0 means javac reported no errors; the null streams use the standard console
    // streams.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    // With the test's loader as parent, runtime classes such as FBInstance are shared, so the
    // casts below hold.
    return new URLClassLoader(new URL[] {dir.toUri().toURL()}, JavaClassEmitterTest.class.getClassLoader());
  }

  private FBInstance create(ClassLoader loader, String type, String output) throws Exception {
    FBInstance fb = (FBInstance) loader.loadClass("fb.rt.emit." + type).getConstructor().newInstance();
    // Every event the output sends is appended to fired.
    fb.eoNamed(output).connectTo(e -> fired.add(e));
    return fb;
  }

  private static String value(FBInstance fb, String ov) {
    return fb.ovNamed(ov).toString();
  }

  @Test
  public void basicFBRunsItsECCAndAlgorithms() throws Exception {
    FBInstance ctr = create(compile("CTR"), "CTR", "CNF");
    EventOutput cnf = ctr.eoNamed("CNF");
    EventServer req = ctr.eiNamed("REQ");
    req.serviceEvent(null);
    // One REQ must fire CNF exactly once.
    assertEquals(List.of(cnf), fired);
    // Y := REAL_TO_INT(-1.5) + ABS(-3) * 0.5 + MAX(4.0, 1): IEC rounds -1.5 to the even -2
    // P := (4.0 ** 2.0) ** 0.5 * 3.0; M := 1 + TRUNC(-2.7) + 4
    String[] expected = {"1", "10", "101", "33", "true", "false", "T#1000ms", "3.5", "12.0", "3", "\"TRUE\""};
    String[] ovs = {"Q", "K", "R", "SUM", "ODD", "EVEN", "T", "Y", "P", "M", "S"};
    // Outputs and expected values are paired by index.
    for (int i = 0; i < ovs.length; i++) {
      assertEquals(ovs[i], expected[i], value(ctr, ovs[i]));
    }
    for (int i = 0; i < 4; i++) {
      req.serviceEvent(null); // the guard Q < N stops the fifth
    }
    // Five REQs in all, but the guard lets only four CNFs through.
    assertEquals(4, fired.size());
    assertEquals("30 21 true T#2000ms", value(ctr, "K") + ' ' + value(ctr, "SUM") + ' '
        + value(ctr, "EVEN") + ' ' + value(ctr, "T"));
    ctr.eiNamed("INIT").serviceEvent(null);
    assertEquals("0", value(ctr, "Q"));
    String[] lines = FBCodeEmitter.toJavaString(LibraryElement.get("CTR")).split("\n");
    assertTrue(lines[0].startsWith("/* Copyright"));
    assertEquals("package fb.rt.emit;", lines[1]);
    FBType spec = (FBType) LibraryElement.get("CTR");
    assertTrue(lines[spec.getJavaLine() - 1].startsWith("public class CTR extends FBInstance"));
    assertTrue(lines[spec.ecc.states.get(1).getJavaLine() - 1].contains("state_INIT()"));
  }

  @Test
  public void compositeRunsItsNetwork() throws Exception {
    FBInstance ctr2 = create(compile("CTR", "CTR2"), "CTR2", "CNF");
    ctr2.connectIV("N", new INT((short) 2)); // C1 follows the new input
    for (int i = 0; i < 3; i++) {
      ctr2.eiNamed("REQ").serviceEvent(null);
    }
    // Three REQs with N set to 2 fire CNF only twice, and Q stops at 2.
    assertEquals(2, fired.size());
    assertEquals("2", value(ctr2, "Q"));
    try {
      // A DINT on the INT input N must be refused with TYPE_MISMATCH.
      ctr2.connectIV("N", new fb.datatype.DINT());
      fail();
    } catch (fb.rt.FBRManagementException expected) {
      assertEquals("TYPE_MISMATCH", expected.getMessage());
    }
  }

  @Test
  public void adapterAndStructuredTypeCompile() throws Exception {
    ClassLoader loader = compile("PT", "ADP");
    ANY pt = (ANY) loader.loadClass("fb.rt.emit.PT").getConstructor().newInstance();
    assertEquals("(X:=0,Y:=1.5)", pt.toString());
    pt.initialize("(X:=3, Y:=2.5)");
    assertEquals("(X:=3,Y:=2.5)", pt.toString());
    FBInstance adp = (FBInstance) loader.loadClass("fb.rt.emit.ADP").getConstructor().newInstance();
    // ADP's output Y must be of the PT class from the same loader.
    assertEquals(pt.getClass(), adp.ovNamed("Y").getClass());
  }

  @Test
  public void junitTextHasTheTestMethods() throws Exception {
    String text = FBCodeEmitter.toJUnitString(LibraryElement.get("CTR"));
    for (String m : "testIVNamed testConnectIV testConnectParameter testOVNamed testConnectOV testEINamed testEONamed testGetType".split(" ")) {
      assertTrue(m, text.contains("public void " + m + "()"));
    }
    assertTrue(text.contains("public class CTRTest extends FBInstanceTestCase {"));
    assertTrue(text.trim().endsWith("}"));
    // The composite's text must contain a start test, written with a space before the closing
    // parenthesis.
    assertTrue(FBCodeEmitter.toJUnitString(LibraryElement.get("CTR2")).contains("public void testStart( )"));
  }

  @Test
  public void htmlHasTheTestProcedure() throws Exception {
    FBHTMLEmitter html = new FBHTMLEmitter();
    html.emit(LibraryElement.get("CTR"));
    assertTrue(html.toString().contains("Test Procedure"));
    assertTrue(html.toString().contains("<CODE>emit/CTR</CODE>"));
  }

  @Test
  public void fbdEmitterRefusesALoop() throws Exception {
    FBType ctr = (FBType) LibraryElement.get("CTR");
    fb.tools.FBD fbd = ctr.algorithms.elementNamed("ADD").getFBD();
    fb.tools.DataConnection loop = new fb.tools.DataConnection();
    loop.setSource("F1.OUT");
    loop.setDestination("F1.A");
    // Feeding F1.OUT back into F1.A makes a cycle, which the emitter must refuse naming F1.
    fbd.dataConnections.set(0, loop);
    try {
      new FBDEmitter().emit(fbd, new fb.tools.FBLineWriter(), ctr);
      fail();
    } catch (XMLException expected) {
      assertEquals("Loop on F1", expected.getMessage());
    } finally {
      // The cached CTR spec was changed in memory, so it is removed and later gets read the file
      // again.
      LibraryElement.LoadedSpecs.remove(ctr);
    }
  }
}
