package fb.tools.swing.dnd;

import fb.tools.DeviceType;
import fb.tools.LibraryElement;
import fb.tools.Resource;
import fb.tools.ResourceType;
import fb.tools.graphics.editors.DeviceTypeEditor;

/** Takes a library element's name dropped on a device type canvas and adds a resource of that type there. */
public class DeviceTypeTransferHandler extends FBDTransferHandler {
  private static final long serialVersionUID = 1L;
  private final DeviceTypeEditor editor;

  public DeviceTypeTransferHandler(DeviceTypeEditor editor) {
    super(null);
    this.editor = editor;
  }

  @Override
  protected boolean add(LibraryElement type, int x, int y) {
    return type instanceof ResourceType && !(type instanceof DeviceType) && editor.addResource(
        block(new Resource(), type, ((DeviceType) editor.viewedDeclaration).getResources()), x, y);
  }
}
