/*
 * Turns a function block diagram into Java assignment statements, one for each internal or output
 * variable of the containing type that some data connection targets. The right side is built by
 * following connections backwards. A source that is a variable of the type becomes its value
 * field, and an unknown source is written as it stands. A source block is expanded through its
 * type's template, and each template input is resolved from a parameter, another connection or its
 * default value. The path vector holds the blocks being expanded so that a cycle is reported
 * rather than recursing forever.
 */
package fb.tools.emit;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;
import fb.tools.DataConnection;
import fb.tools.FB;
import fb.tools.FBD;
import fb.tools.FBLineWriter;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.tools.Parameter;
import fb.tools.VarDeclaration;
import fb.xml.XMLException;

import java.util.List;
import java.util.Vector;

/**
 * A utility class for writing Java expressions derived from a diagram.
 */
public class FBDEmitter {
  
  private FBLineWriter lineWriter;
  private FBType spec;
  private FBD fbd;
  /**
   * The list of FBs referenced in recursive calls. 
   */
  private final Vector<FB> path = new Vector<FB>(8);
  
  public void emit(FBD theFBD, FBLineWriter writer, FBType context) throws 
      XMLException {
    // Clearing path discards entries left by an earlier run that ended in an exception, since
    // emitCodeFor removes a block only on normal return.
    path.removeAllElements();
    fbd = theFBD;
    lineWriter = writer;
    spec = context;
    List<VarDeclaration> varlist = new Vector<VarDeclaration>(32);
    varlist.addAll(spec.getVars());
    varlist.addAll(spec.getVarOutputs());
    for (VarDeclaration var : varlist) {
      String dest = var.getName();
      DataConnection connection = null;
      for (DataConnection dc : fbd.dataConnections) {
        if (dc.getDestination().equals(dest)) {
          connection = dc;
          break;
        }
      }
      if (connection != null) {
        lineWriter.print("    ").print(dest).print(".value = ");
        try {
          // The cast names the Java type of the value field of a fresh variable of the declared
          // type; if creating it or reading the field fails, the assignment is written without a
          // cast.
          String t = ANY.createVar(var.getType()).getClass().getField("value").getType().getName();
          lineWriter.print('(').print(t).print(')');
        } catch (ArrayIndexOutOfBoundsException caught) {
        } catch (FBDataTypeException caught) {
        } catch (SecurityException | NoSuchFieldException caught) {
        }
        emitSourceOf(connection);
        lineWriter.println(";");
      }
    }

  }
  
  private void emitSourceOf(DataConnection connection) throws XMLException {
    String source = connection.getSource();
    if (spec.anyVarNamed(source) != null) {
      lineWriter.print(source).print(".value ");
      return;
    }
    FB fb = fbd.fbs.elementNamed(connection.getSrc());
    if (fb == null) {
      lineWriter.print(source);
      return;
    }
    emitCodeFor(fb);
  }

  private void emitCodeFor(FB fb) throws XMLException {
    // A block already on the current expansion chain means a connection cycle. A block reached
    // twice through separate inputs is allowed, because it leaves path when its expansion
    // finishes.
    if (path.contains(fb)) {
      throw new XMLException("Loop on " + fb.getName());
    }
    path.addElement(fb);
    lineWriter.print('(');
    String fbt = fb.getType();
    LibraryElement fbtype = LibraryElement.get(fbt);
    if (!fbtype.isTemplate()) {
      throw new XMLException("Not a function template: " + fbt);
    }
    String[] pattern = fbtype.getTemplate();
    // For example, take the pattern IN1, +, IN2, where only the inputs count as identifiers. If
    // IN1 is wired from variable A and IN2 has parameter 2, the output is (A.value +2).
    for (int i = 0; i < pattern.length; i++) {
      String patel = pattern[i];
      if (ANY.isIECidentifier(patel)) {
        emitSourceOf(fb, patel);
      } else {
        lineWriter.print(patel);
      }
    }
    lineWriter.print(')');
    path.removeElement(fb);

  }

  private void emitSourceOf(FB fb, String ivar) throws XMLException {
    // Parameters take precedence over connections, and the input type's default value is used only
    // when neither exists.
    for (Parameter param : fb.parameters) {
      if (param.getName().equals(ivar)) { 
        lineWriter.print(param.getValue());
        return;
      }
    }
    String dest = fb.getName() + '.' + ivar;
    for (DataConnection dataCon : fbd.dataConnections) {
      if (dataCon.getDestination().equals(dest)) {
        emitSourceOf(dataCon);
      return;
      }
    }
    try {
      LibraryElement fbt = LibraryElement.get(fb.getType());
      if (!(fbt instanceof FBType)) {
        throw new XMLException("");
      }
      VarDeclaration var = 
          ((FBType)fbt).getVarInputs().elementNamed(ivar);
      lineWriter.print(ANY.createVar(var.getType()).toString());
    } catch (FBDataTypeException e) {
      throw new XMLException(e);
    }
  }
}
