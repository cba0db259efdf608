/*
 * Writes an HTML documentation page for a library element by filling in the base emitter's hooks.
 * The header writes the document head with identification metadata. The class definition writes
 * the title, the main diagram image, a description table and any extra figures, and the trailer
 * writes the update date and an organization notice. The hooks for algorithms, ECCs, variables and
 * services write nothing. emitFigureLinks scans an images directory for extra diagrams and stores
 * their names in pngFileNames, which emitFigures then reads, so the two must run in that order
 * within one page.
 */
package fb.tools.emit;

import fb.library.FBLibrary;
import fb.tools.Algorithm;
import fb.tools.ECC;
import fb.tools.Event;
import fb.tools.FB;
import fb.tools.FBType;
import fb.tools.Identification;
import fb.tools.NamedList;
import fb.tools.Resource;
import fb.tools.Service;
import fb.tools.VarDeclaration;
import fb.tools.VersionInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A class for emitting simple HTML language markup that documents function 
 * blocks, data types, and devices. Uses only a few HTML tags.
 */
public class FBHTMLEmitter extends FBCodeEmitter {
  
  public static final String DOCTYPE = "<!DOCTYPE html>";
  
  /**
   * Set by emitFigureLinks for the current page and read by emitFigures; empty when there is no
   * images directory or no extra images.
   */
  private String[] pngFileNames = new String[0];
  
  @Override
  protected void emit(Algorithm alg) { }
  
  @Override
  protected void emit(ECC ecc) { }
  
  protected void emit(NamedList<FB> fbs) { }

  protected void emitClassdef() {
    String specName = spec.getName();
    p.print("<DIV CLASS=\"doc-title\">").print(spec.toString());
    p.println("</DIV>");
    p.print("<FIGURE>");
    p.print("<IMG SRC=\"./images/").print(specName).print(".png\">");
    p.println("</FIGURE>");
    p.println("<TABLE CLASS=\"doc\">");
    p.print("<TR><TD>").print(getDescription()).println("....");
    emitFigureLinks();
    p.println("</TD>");

    // The test instructions cast spec to FBType, so they are written only for function block
    // types.
    if (spec instanceof FBType) {
      emitTestInstructions();
    }
    p.println("</TR></TABLE>");
    emitFigures();
  }

  private void emitFigures() {
    for (String pngFileName : pngFileNames) {
      // The label is the text between the first dot and the .png suffix, e.g. X.timing.png gives
      // timing.
      String figLabel = pngFileName.substring(pngFileName.indexOf('.') + 1, 
                                              pngFileName.length() - 4);
      p.print("<FIGURE ID=\"").print(figLabel).println("\">");
      Service svc = spec.getService();
      // No need for another caption if the service names the figure.
      if (svc == null || svc.sequenceNamed(figLabel) == null) {
        // Without a service the caption is always written.
        p.print("<FIGCAPTION>").print(figLabel).println("</FIGCAPTION>");
      }
      p.print("<IMG SRC=\"./images/").print(pngFileName).println("\">");
      p.println("</FIGURE>");
    }
  }

  private void emitFigureLinks() {
    // Reset first so that a page for an element without images does not reuse the previous page's
    // figure list.
    pngFileNames = new String[0];
    // The directory comes from the element's library path: everything after the last slash is
    // dropped and images is appended, e.g. a/b/X.fbt gives doc/fb/rt/a/b/images, resolved against
    // the working directory with the platform separator. A path with no slash falls back to
    // doc/fb/rt/images.
    String imagesPath = "doc/fb/rt/" + FBLibrary.getProperty(spec.getName());
    imagesPath = imagesPath.substring(0, imagesPath.lastIndexOf('/'));
    imagesPath += "/images";
    imagesPath = imagesPath.replace("/", System.getProperty("file.separator"));
    File imagesDir = new File(System.getProperty("user.dir"), imagesPath);
    if (!imagesDir.exists() || !imagesDir.isDirectory()) {
      return;
    }
    final String prefix = spec.getName() + '.';
    final String mainPNG = prefix + "png";
    // Accepts files named after the element plus a dot and ending in .png, leaving out the main
    // diagram already shown at the top.
    pngFileNames = imagesDir.list(new FilenameFilter() { 
      @SuppressWarnings("hiding")
      public boolean accept(File dir, String name) { 
        if (name.startsWith(prefix) && name.endsWith(".png") && 
              !name.equals(mainPNG)) {
          return true;
        }
        return false;
      }
    });
    if (pngFileNames.length == 0) {
      return;
    }
    p.println("<UL>");
    for (String pngFileName : pngFileNames) {
      String figLabel = pngFileName.substring(pngFileName.indexOf('.') + 1, 
                                              pngFileName.length() - 4);
      // Each link targets the ID that emitFigures gives the same figure.
      p.print("<LI>As shown in the <A HREF=\"#");
      p.print(figLabel).print("\">").print(figLabel);
      p.println("</A>,...</LI>");
    }
    p.println("</UL>");
  }
  
  @Override
  protected void emitConstructor() { }
  
  @Override
  protected void emitCopyright() { }

  @Override
  protected void emitDefaultServiceEvent() { }

  @Override
  protected void emitHeader() {
    p.println(DOCTYPE);
    p.println("<HTML>");
    p.println("<HEAD>");
    p.println("<META HTTP-EQUIV=\"Content-Type\" "  + 
                                      "CONTENT=\"text/html;CHARSET=iso-8859-1\">");
    p.println("<META NAME=\"GENERATOR\" Content=\"Samplesoft Inc IEC 61499 FBDK\">");
    Identification id = spec.getIdentification();
    int n = id.getAttributeCount();
    // Empty attributes are skipped, so only identification fields with content become META tags.
    for (int i = 0; i < n; i++) {
      String att = id.getAttributeAt(i);
      if (att.length() == 0) {
        continue;
      }
      p.print("<META NAME=\"");
      p.print(id.getAttributeName(i));
      p.print("\" CONTENT=\"");
      p.print(att);
      p.println("\">");
    }
    p.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" ");
    p.println("HREF=\"http://www.fbvendor.example/doc/fb.css\">");
    p.println("<TITLE>" + spec.toString() + "</TITLE>");
    p.println("</HEAD>");
    p.println("<BODY>");
    
  }

  @Override
  protected void emitInitialize() { }

  @Override
  protected void emitResources(NamedList<Resource> resources) { }

  @Override
  protected void emitService(Event evt) { }

  @Override
  protected void emitStart() { }

  @Override
  protected void emitStop() { }
  
  @Override
  protected void emitTrailer() {
    p.println("<HR>");
    String dt = new SimpleDateFormat("yyyy-MM-dd.").format(new Date());
    p.print("<I>Last updated: ").print(dt).println("</I>");
    String org = "";
    @SuppressWarnings("hiding")
    List<VersionInfo> v = spec.versions;
    if (!(v.isEmpty())) {
      org = v.get(0).getAttribute("Organization");
    }
    if (org.length() > 0) { 
      // One particular organization name gets a link to its site and reuse terms; any other
      // organization gets an all-rights-reserved notice.
      boolean isHolobloc = org.contains("Holobloc");
      p.println("<BR>");
      p.print("&copy;").print(dt.substring(0, 4)).print(' ');
      if (isHolobloc) {
        p.print("<A HREF=\"http://www.fbvendor.example\" TARGET=\"_blank\">");
      }
      p.print(org);
      if (isHolobloc) {
        p.println("</A>.<BR>");
        p.print("Reuse is permitted under the ");
        p.print("<A HREF=\"http://www.opensource.org/licenses/afl-3.0.php\" " +
        		"TARGET=\"_blank\">");
        p.println("Academic Free License version 3.0</A><BR>");
        p.print("with attribution to <A HREF=" + 
            "\"http://www.fbvendor.example/doc/navigator.htm\" " +
            "TARGET=\"_blank\">");
        p.println("http://www.fbvendor.example/doc/navigator.htm</A>");
      } else {
        p.println(". All rights reserved.");
      }
    }
    p.println("</BODY>");
    p.println("</HTML>");
  }

  @Override
  protected void emitVars() { }

  private String getDescription() {
    // The element name chooses the opening phrase of the description, and any name not listed
    // falls through to the unknown-element text.
    String e = spec.elementName();
    if (e.equals("AdapterType")) {
      return "This Adapter Type";
    }
    if (e.equals("FBType")) {
      return "An instance of this Function Block type";
    }
    if (e.equals("DataType")) {
      return "A variable of this Data Type";
    }    
    if (e.equals("ResourceType")) {
      return "An instance of this Resource Type";
    }
    if (e.equals("DeviceType")) {
      return "An instance of this Device Type";
    }
    if (e.equals("System")) {
      return "This System Configuration";
    }
    return "This unknown element";
  }

  @Override
  protected void emitAccessors() {
    p.print(""); 
  }

  @Override
  protected void emitEvents() {
    p.print(""); 
  }

  @Override
  protected void emitFBs() {
    p.print(""); 
  }

  @Override
  protected void emitKill() {
    p.print(""); 
  }

  @Override
  protected void emitReset() {
    p.print(""); 
  }

  protected void emitTestInstructions() {
    p.println("<TD>");
    p.println("<DIV CLASS=\"cb\">Test Procedure</DIV>");
    p.println("<OL>");
    p.print("<LI><A HREF=\"http://www.fbvendor.example/doc/fbdk2/howtobas.htm#Test\" ");
    p.print("TARGET=\"_blank\">Open and run</A> <CODE>");
    String libFile = FBLibrary.getProperty(spec.getName());
    // Drops the extension from the library path, e.g. a/b/X.fbt becomes a/b/X.
    p.print(libFile.substring(0, libFile.lastIndexOf('.')));
    p.println("</CODE> in the");
    p.print("<A HREF=\"http://www.fbvendor.example/fbdk2/index.htm\"");
    p.println(" TARGET=\"_blank\">FBDK</A>.</LI>");
    FBType fbType = (FBType) spec;

    // Add vanilla instructions for data entry.
    NamedList<VarDeclaration> inputVars = fbType.getVarInputs();
    int inputCount = inputVars.size();
    // With one input the step names it in code, with several it uses only the plural, and with
    // none it is left out; the event inputs below follow the same rule.
    if (inputCount > 0) {
      p.print("<LI>Enter data for the ");
      if (inputCount == 1) { 
        p.print("<CODE>").print(inputVars.get(0).getName()).
          print("</CODE> ");
      }
      p.print("input variable");
      if (inputCount > 1) {
        p.print('s');
      }
      p.println(".</LI>");
    }

    // Add vanilla instructions for exercising the FB's event inputs.
    NamedList<Event> inputEvents = fbType.getEventInputs();
    inputCount = inputEvents.size();
    if (inputCount > 0) {
      p.print("<LI>Exercise the FB by clicking on the ");
      if (inputCount == 1) { 
        p.print("<CODE>").print(inputEvents.get(0).getName()).
          print("</CODE> ");
      }
      p.print("event input");
      if (inputCount > 1) {
        p.print('s');
      }
      p.println(".</LI>");
    }

    Service s = fbType.getService();
    // The service step is added only when the element has a non-empty service.
    if (s != null && !s.isEmpty()) {
      p.print("<LI>Use the <CODE>").print(s.toString());
      p.print("</CODE> sequences documented at left and below ");
      p.println("for guidance in testing.</LI>");
    }
    p.println("</OL></TD>");
  }

}
