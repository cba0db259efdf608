package fb.tools.graphics.dialogs;

import fb.tools.Event;
import fb.tools.LibraryElement;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGraphPanel;

/** Edits an interface event; the interface editor makes references follow a new name. */
public class EventDialog extends EditDialog {
  private static final long serialVersionUID = 1L;
  private final LibraryElement libraryElement;

  public EventDialog(FBGraphPanel canvas, String title, Event event, LibraryElement libraryElement) {
    super(canvas, title, event, new String[] {"Name", "Type", "Comment"});
    this.libraryElement = libraryElement;
  }

  @Override
  protected String check() {
    return checkName(libraryElement);
  }
}
