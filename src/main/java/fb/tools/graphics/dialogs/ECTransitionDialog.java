/*
 * Shows a transition's condition as an event field and a guard field and joins them back on store.
 * The check accepts the event only when it is "1" or an event input of the type set as the
 * transition's parent.
 */
package fb.tools.graphics.dialogs;

import fb.tools.ECTransition;
import fb.tools.FBType;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGraphPanel;

/** Edits an ECC transition's condition as an event input ("1" for none) and a guard. */
public class ECTransitionDialog extends EditDialog {
  private static final long serialVersionUID = 1L;

  public ECTransitionDialog(FBGraphPanel canvas, ECTransition transition, FBType fbType) {
    super(canvas, "Edit EC Transition", withParent(transition, fbType), new String[] {"Event", "Guard", "Comment"});
  }

  /**
   * Static because it runs as an argument to the super constructor. The parent must be set here
   * because check finds event inputs through getParent.
   */
  private static ECTransition withParent(ECTransition transition, FBType fbType) {
    transition.setParent(fbType);
    return transition;
  }

  @Override
  protected String value(String name) {
    String[] parts = ((ECTransition) decl).getConditionParts();
    // Event and Guard come from condition parts 0 and 1. Any other name, such as Comment, falls
    // back to the inherited value.
    return name.equals("Event") ? parts[0] : name.equals("Guard") ? parts[1] : super.value(name);
  }

  /**
   * Writes Event and Guard back as one condition and Comment as an attribute.
   */
  @Override
  protected void store() {
    ((ECTransition) decl).setCondition(new String[] {get("Event"), get("Guard")});
    decl.setAttribute("Comment", get("Comment"));
  }

  @Override
  protected String check() {
    String event = get("Event");
    return event.equals("1") || ((ECTransition) decl).getParent().getEventInputs().elementNamed(event) != null
        ? null : "Event: " + event + " is not an event input";
  }
}
