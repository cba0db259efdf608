package fb.tools.swing.dnd;

import fb.tools.AdapterDeclaration;
import fb.tools.AdapterType;
import fb.tools.FB;
import fb.tools.FBNetwork;
import fb.tools.LibraryElement;
import fb.tools.graphics.editors.FBNetworkEditor;

/** Takes a library element's name dropped on a network canvas and adds an FB, or a plug or socket, of that type there. */
public class FBNetworkTransferHandler extends FBDTransferHandler {
  private static final long serialVersionUID = 1L;
  private final FBNetworkEditor editor;

  public FBNetworkTransferHandler(FBNetworkEditor editor) {
    super(editor);
    this.editor = editor;
  }

  @Override
  protected boolean add(LibraryElement type, int x, int y) {
    FBNetwork fbd = (FBNetwork) editor.viewedDeclaration;
    if (!(type instanceof AdapterType) || type.isTemplate()) {
      return false;
    }
    return type.isAdapterType() ? editor.addAdapter(block(new AdapterDeclaration(), type, fbd.plugs), x, y)
        : editor.addFB(block(new FB(), type, fbd.fbs), x, y);
  }
}
