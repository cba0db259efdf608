/*
 * Checks a variable's name, then its type, then its initial value as a literal of that type. After
 * editing, done passes the old name to the element's rename when the name has changed.
 */
package fb.tools.graphics.dialogs;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;
import fb.tools.LibraryElement;
import fb.tools.VarDeclaration;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGraphPanel;

/** Edits a variable or structure element and makes the element's references follow a new name. */
public class VarDeclarationDialog extends EditDialog {
  private static final long serialVersionUID = 1L;
  private final LibraryElement libraryElement;
  /**
   * Taken before editing, so done can tell whether the name changed.
   */
  private final String oldName;

  public VarDeclarationDialog(FBGraphPanel canvas, String title, VarDeclaration var, LibraryElement libraryElement) {
    super(canvas, title, var, new String[] {"Name", "Type", "ArraySize", "InitialValue", "Comment"});
    this.libraryElement = libraryElement;
    oldName = var.getName();
  }

  @Override
  protected String check() {
    VarDeclaration var = (VarDeclaration) decl;
    String error = checkName(libraryElement);
    if (error == null) {
      error = checkType(var.getType());
    }
    // An initial value is only checked for a scalar that has one. Arrays and empty values return
    // the earlier error, or null.
    if (error != null || var.getInitialValue().isEmpty() || var.isARRAY()) {
      return error;
    }
    try {
      return checkValue(ANY.createVar(var.getType()), var.getInitialValue());
    } catch (FBDataTypeException e) {
      return null; // a derived or generic type, whose values the runtime judges
    }
  }

  @Override
  protected void done() {
    // An empty old name skips renaming. Otherwise rename gets the declaration, now carrying its
    // new name, together with the old one.
    if (!oldName.isEmpty() && !oldName.equals(decl.getName())) {
      libraryElement.rename(decl, oldName);
    }
  }
}
