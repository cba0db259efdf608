package fb.tools.graphics.dialogs;

import fb.tools.ECState;
import fb.tools.FBType;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGraphPanel;

import java.util.TreeSet;
import java.util.stream.Collectors;

/** Edits an ECC state, whose name must be unique among the states; the ECC editor makes transitions follow a new name. */
public class ECStateDialog extends EditDialog {
  private static final long serialVersionUID = 1L;
  private final FBType fbType;

  public ECStateDialog(FBGraphPanel canvas, String title, ECState state, FBType fbType) {
    super(canvas, title, state, new String[] {"Name", "Comment"});
    this.fbType = fbType;
  }

  @Override
  protected String check() {
    return checkName(() -> fbType.ecc.states.stream().map(ECState::getName)
        .collect(Collectors.toCollection(TreeSet::new)));
  }
}
