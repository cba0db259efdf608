package fb.tools.graphics.dialogs;

import fb.datatype.ANY;
import fb.tools.Parameter;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGraphPanel;

/** Edits a parameter's value, which must be a literal of the input's type. */
public class ParameterDialog extends EditDialog {
  private static final long serialVersionUID = 1L;
  private final ANY var;

  /** @param var a variable of the input's type */
  public ParameterDialog(FBGraphPanel canvas, String title, Parameter parameter, ANY var) {
    super(canvas, title, parameter, new String[] {"Value", "Comment"});
    this.var = var;
  }

  @Override
  protected String check() {
    return checkValue(var, decl.getAttribute("Value"));
  }
}
