/*
 * Tests the library element model from fixture XML under /model: each kind is parsed, written back
 * and compared byte for byte, then single features are checked on the parsed objects. Every parse
 * goes through LibraryElement.parseXML, so each test starts from a fresh object graph. The library
 * test is the one that writes to the working directory (src/math, src/library.properties,
 * fbrt.jar). It also replaces the file and zip libraries and clears LoadedSpecs, so earlier loads
 * cannot answer its lookups. The rename test relies on setName being called before rename, with
 * the old name passed as the second argument.
 */
package fb.tools;

import static org.junit.Assert.*;

import fb.library.FBLibrary;
import fb.library.ZipLibrary;
import fb.xml.XMLException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.xml.sax.SAXException;

/** The element model: XML of every kind, the libraries, the naming rules and the source text. */
public class ModelTest {

  /**
   * Resource paths are absolute on the classpath, so the file must sit under a model folder of the
   * test resources; a missing one fails with a NullPointerException.
   */
  private static String text(String file) throws IOException {
    return new String(ModelTest.class.getResourceAsStream("/model/" + file).readAllBytes(),
        StandardCharsets.UTF_8);
  }

  private static LibraryElement parse(String xml) throws Exception {
    return LibraryElement.parseXML(new StringReader(xml));
  }

  @Test
  public void everyKindWritesBackTheXMLItRead() throws Exception {
    // Each pair is a fixture and the root element name it must parse to; the expected file type is
    // the text after the first dot, so "plant.sys" gives "sys".
    String[][] files = {{"basic.fbt", "FBType"}, {"composite.fbt", "FBType"}, {"service.fbt", "FBType"},
        {"add.fbt", "FBType"}, {"adapter.adp", "AdapterType"}, {"enum.dtp", "DataType"},
        {"struct.dtp", "DataType"}, {"panel.res", "ResourceType"}, {"frame.dev", "DeviceType"},
        {"plant.sys", "System"}, {"eth.seg", "SegmentType"}};
    for (String[] f : files) {
      String xml = text(f[0]);
      LibraryElement e = parse(xml);
      String written = e.toXMLString();
      // The first check proves the writer reproduces the fixture exactly, including the XML
      // declaration line; the second proves that writing is stable when the written text is read
      // again.
      assertEquals(f[0], xml, written);
      assertEquals(f[0], written, parse(written).toXMLString());
      assertEquals(f[1], e.elementName());
      assertEquals(f[0].substring(f[0].indexOf('.') + 1), e.xmlFileType());
    }
    LibraryElement basic = parse(text("basic.fbt"));
    assertTrue(basic.isBasicFB());
    // Withs come back joined by commas without spaces.
    assertEquals("QI,N", basic.getEventInputs().elementNamed("REQ").getWiths());
    assertEquals("normal_establishment", parse(text("service.fbt")).getService().toString());
    LibraryElement add = parse(text("add.fbt"));
    assertTrue(add.isTemplate());
    assertArrayEquals(new String[] {"IN1", " + ", "IN2"}, add.getTemplate());
    assertTrue(((DataType) parse(text("enum.dtp"))).isEnumeratedType());
    assertEquals(2, ((DataType) parse(text("struct.dtp"))).getVarInputs().size());
    fb.tools.System sys = (fb.tools.System) parse(text("plant.sys"));
    assertEquals("D1.R1.C1", sys.mappings.get(0).getDestination());
    assertNotNull(sys.deviceNamed("D1").getResources().elementNamed("R1"));
  }

  @Test
  public void malformedFilesAreRefused() throws Exception {
    // Three refusals: an unclosed InterfaceList (not well formed), an unknown child of FBType, and
    // an unknown root element; each must raise SAXException.
    for (String xml : new String[] {"<FBType Name=\"X\"><InterfaceList></FBType>",
        "<FBType Name=\"X\"><Bogus/></FBType>", "<Bogus/>"}) {
      try {
        parse(xml);
        fail(xml);
      } catch (SAXException e) {
        // refused
      }
    }
  }

  @Test
  public void getLoadsThroughTheIndexThenTheRuntimeJar() throws Exception {
    new File("src/math").mkdirs();
    Files.write(new File("src/math/COUNTER.fbt").toPath(), text("basic.fbt").getBytes(StandardCharsets.UTF_8));
    Files.write(new File("src/library.properties").toPath(), "COUNTER=math/COUNTER.fbt\n".getBytes());
    // PANEL is only in the jar, under fb/rt/hmi, and not in the index, which is why it is later
    // reported as not a file library element.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("fbrt.jar"))) {
      zip.putNextEntry(new ZipEntry("fb/rt/hmi/PANEL.res"));
      zip.write(text("panel.res").getBytes(StandardCharsets.UTF_8));
    }
    // Fresh libraries and an empty cache make the lookups below read these new files rather than
    // anything loaded before.
    FBLibrary.setFileLibrary(new FBLibrary());
    FBLibrary.setZipLibrary(new ZipLibrary());
    LibraryElement.LoadedSpecs.clear();

    LibraryElement counter = LibraryElement.get("COUNTER");
    assertTrue(counter instanceof FBType);
    // The second get must return the cached instance, not a new parse.
    assertSame(counter, LibraryElement.get("COUNTER"));
    assertEquals("math/COUNTER.fbt", FBLibrary.getProperty("COUNTER"));
    assertTrue(LibraryElement.get("PANEL") instanceof ResourceType);
    assertFalse(FBLibrary.isFileLibraryElement("PANEL"));
    // getNoException answers null for an unknown name, where get throws XMLException.
    assertNull(LibraryElement.getNoException("NOWHERE"));
    try {
      LibraryElement.get("NOWHERE");
      fail();
    } catch (XMLException e) {
      // unknown name
    }
  }

  @Test
  public void renameUsesDeleteAndCheckAllNamesKeepReferences() throws Exception {
    FBType fbt = (FBType) parse(text("basic.fbt"));
    assertEquals(new TreeSet<String>(Arrays.asList("CNF", "CV", "F1", "H", "INIT", "N", "QI", "REQ")),
        fbt.checkAllNames());

    Event req = fbt.getEventInputs().elementNamed("REQ");
    assertTrue(fbt.uses(req));
    // The element already carries its new name when rename is called with the old one, which
    // rewrites references such as the transition condition "REQ & QI" into "RUN & QI"; the
    // algorithm also called REQ keeps its name.
    req.setName("RUN");
    fbt.rename(req, "REQ");
    assertEquals("RUN & QI", fbt.ecc.transitions.get(1).getCondition());
    assertEquals("REQ", fbt.ecc.states.get(2).actions.get(0).getAlgorithm());

    VarDeclaration cv = fbt.getVarOutputs().elementNamed("CV");
    cv.setName("COUNT");
    fbt.rename(cv, "CV");
    // ST text and the FBD destination follow the rename, but "F1.OUT" stays because it names a pin
    // of F1.
    assertEquals("COUNT := COUNT + N;\nH[0] := COUNT;", fbt.algorithms.get(1).getText());
    assertEquals("COUNT", fbt.algorithms.get(3).getFBD().dataConnections.get(1).getDestination());
    assertEquals("COUNT", fbt.getEventOutputs().get(0).getWiths());
    assertEquals("F1.OUT", fbt.algorithms.get(3).getFBD().dataConnections.get(1).getSource());

    // Z is referenced only as a with of REQ, which uses does not count; delete must still strip
    // that with.
    VarDeclaration z = new VarDeclaration();
    z.setName("Z");
    fbt.getVarInputs().add(z);
    req.addWith("Z");
    assertFalse(fbt.uses(z));
    fbt.delete(z);
    assertFalse(req.containsWith("Z"));

    // A copy of the first input placed among the internal vars duplicates a name, and the thrown
    // XMLException must point at the copy rather than the original.
    VarDeclaration dup = (VarDeclaration) fbt.getVarInputs().get(0).copy();
    fbt.getVars().add(dup);
    try {
      fbt.checkAllNames();
      fail();
    } catch (XMLException e) {
      assertSame(dup, e.getElement());
    }

    // Renaming C1 to A1 rewrites the connection endpoints; removing the second FB must drop every
    // connection that touches it, leaving one event connection.
    FBNetwork net = parse(text("composite.fbt")).getFBD();
    FB c1 = net.fbs.get(0);
    c1.setName("A1");
    net.rename(c1, "C1");
    assertEquals("A1.REQ", net.eventConnections.get(0).getDestination());
    net.remove(net.fbs.get(1));
    assertEquals(1, net.eventConnections.size());
    assertTrue(net.dataConnections.isEmpty());
    assertTrue(net.isPlug(net.plugs.get(0)) && net.isSocket(net.sockets.get(0)));
  }

  @Test
  public void sourceTextOfABasicFBTypeRecordsItsLines() throws Exception {
    FBType fbt = (FBType) parse(text("basic.fbt"));
    String src = fbt.toSourceString();
    assertTrue(src, src.startsWith("FUNCTION_BLOCK COUNTER (* Counts up *)\n  EVENT_INPUT\n"
        + "    INIT WITH QI;\n    REQ WITH QI, N;\n  END_EVENT\n"));
    assertTrue(src, src.contains("  VAR_INPUT\n    QI : BOOL;\n    N : INT := 1;\n  END_VAR\n"
        + "  VAR_OUTPUT\n    CV : INT; (* Count *)\n  END_VAR\n  VAR\n    H : INT[4];\n  END_VAR\n"
        + "  EC_STATES\n    START;\n    INIT : INIT -> CNF;\n    REQ : REQ -> CNF, LD1;\n  END_STATES\n"));
    assertTrue(src, src.contains("    START TO REQ := REQ & QI;\n"));
    assertTrue(src, src.contains("  ALGORITHM REQ IN ST :\n    CV := CV + N;\n    H[0] := CV;\n  END_ALGORITHM\n"
        + "  ALGORITHM LD1 IN LD :\n    QI := QI & !QI;\n  END_ALGORITHM\n  ALGORITHM FBD1 IN FBD :\n"
        + "    FBS\n      F1 : ADD (IN2 := 2);\n    END_FBS\n    DATA_CONNECTIONS\n      N TO F1.IN1;\n"));
    assertTrue(src, src.endsWith("  ALGORITHM J IN Java :\n    CV.value++;\n  END_ALGORITHM\nEND_FUNCTION_BLOCK\n"));
    // Source lines are 1-based, so each getSrcline is reduced by one to index the split text.
    String[] lines = src.split("\n");
    assertEquals(1, fbt.getSrcline());
    assertEquals("    START TO REQ := REQ & QI;", lines[fbt.ecc.transitions.get(1).getSrcline() - 1]);
    assertEquals("    REQ : REQ -> CNF, LD1;", lines[fbt.ecc.states.get(2).actions.get(1).getSrcline() - 1]);
    assertEquals("      F1 : ADD (IN2 := 2);",
        lines[fbt.algorithms.get(3).getFBD().fbs.get(0).parameters.get(0).getSrcline() - 1]);
  }
}
