/*
 * Checks the fields of an ECC action dialog against the function block type. The algorithm must
 * name one of the type's algorithms and the output must name one of its event outputs. An empty
 * field passes.
 */
package fb.tools.graphics.dialogs;

import fb.tools.ECAction;
import fb.tools.FBType;
import fb.tools.NamedList;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGraphPanel;

/** Edits an ECC action: an algorithm of the type and an event output, either may be empty. */
public class ECActionDialog extends EditDialog {
  private static final long serialVersionUID = 1L;
  private final FBType fbType;

  public ECActionDialog(FBGraphPanel canvas, String title, ECAction action, FBType fbType) {
    super(canvas, title, action, new String[] {"Algorithm", "Output"});
    this.fbType = fbType;
  }

  @Override
  protected String check() {
    String error = check("Algorithm", fbType.algorithms);
    // The output is checked only when the algorithm passes, so at most one error is reported.
    return error != null ? error : check("Output", fbType.getEventOutputs());
  }

  private String check(String attribute, NamedList<?> names) {
    String name = decl.getAttribute(attribute);
    // Example: an output "CNF" on a type without that event gives "Output: CNF is not in" followed
    // by the type's name.
    return name.isEmpty() || names.elementNamed(name) != null ? null
        : attribute + ": " + name + " is not in " + fbType.getName();
  }
}
