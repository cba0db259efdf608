package fb.tools.graphics.dialogs;

import fb.tools.AdapterDeclaration;
import fb.tools.AdapterType;
import fb.tools.FB;
import fb.tools.FBDContainer;
import fb.tools.LibraryElement;
import fb.tools.Resource;
import fb.tools.ResourceType;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGraphPanel;

/** Edits a function block, function, plug, socket or resource: name, type and comment. */
public class FBDialog extends EditDialog {
  private static final long serialVersionUID = 1L;
  private final LibraryElement context;
  private final FBDContainer names;

  /**
   * @param context the element that holds the block, which may not be its type
   * @param names the holder of the names the block's name must differ from
   */
  public FBDialog(FBGraphPanel canvas, String title, FB fb, LibraryElement context, FBDContainer names) {
    super(canvas, title, fb, new String[] {"Name", "Type", "Comment"});
    this.context = context;
    this.names = names;
  }

  @Override
  protected String check() {
    String error = checkName(names);
    String type = decl.getAttribute("Type");
    LibraryElement t = LibraryElement.getNoException(type);
    boolean fits = t != null && t != context && (decl instanceof Resource ? t instanceof ResourceType
        : t instanceof AdapterType && t.isAdapterType() == decl instanceof AdapterDeclaration);
    return error != null || fits ? error : "Type: " + type + " is no fitting library element";
  }
}
