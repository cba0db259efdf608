package fb.tools.swing.dnd;

import fb.tools.FB;
import fb.tools.FBD;
import fb.tools.LibraryElement;
import fb.tools.NamedList;
import fb.tools.graphics.editors.FBDEditor;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.TransferHandler;

/** Takes a library element's name dropped (or pasted) on an FBD canvas and adds a function of that template type there. */
public class FBDTransferHandler extends TransferHandler {
  private static final long serialVersionUID = 1L;
  private final FBDEditor editor;

  public FBDTransferHandler(FBDEditor editor) {
    this.editor = editor;
  }

  @Override
  public boolean canImport(TransferSupport support) {
    return support.isDataFlavorSupported(DataFlavor.stringFlavor);
  }

  @Override
  public boolean importData(TransferSupport support) {
    if (!canImport(support)) {
      return false;
    }
    try {
      String name = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
      LibraryElement type = LibraryElement.getNoException(name);
      Point p = support.isDrop() ? support.getDropLocation().getDropPoint() : new Point(); // pasted: top left
      return type != null && add(type, p.x, p.y);
    } catch (UnsupportedFlavorException | IOException e) {
      return false;
    }
  }

  /** Adds an element of the dropped type at x, y. @return whether it was added */
  protected boolean add(LibraryElement type, int x, int y) {
    return type.isTemplate() && editor.addFunction(block(new FB(), type, ((FBD) editor.viewedDeclaration).fbs), x, y);
  }

  /** @return the block, of the type, named after it and unlike the diagram's members */
  protected static <T extends FB> T block(T fb, LibraryElement type, NamedList<?> members) {
    int n = 1;
    while (members.elementNamed(type.getName() + n) != null) {
      n++;
    }
    fb.setName(type.getName() + n);
    fb.setType(type.getName());
    return fb;
  }
}
