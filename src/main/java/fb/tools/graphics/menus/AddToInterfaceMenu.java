/*
 * Builds the "Add ..." popup items for the canvas's element according to its kind. Each item is
 * tied to the list its new member goes into. Choosing an item creates a fresh declaration and
 * shows the matching dialog centered. Only if the dialog reports an update is the declaration
 * appended to the list, the canvas refreshed and a graph event fired for it.
 */
package fb.tools.graphics.menus;

import fb.tools.AdapterDeclaration;
import fb.tools.AdapterType;
import fb.tools.DataType;
import fb.tools.Declaration;
import fb.tools.Event;
import fb.tools.FB;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.tools.VarDeclaration;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.graphics.dialogs.EventDialog;
import fb.tools.graphics.dialogs.FBDialog;
import fb.tools.graphics.dialogs.VarDeclarationDialog;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/** The items that add events, variables, structure elements, plugs and sockets to the interface on a canvas. */
public class AddToInterfaceMenu {

  public static void addToPopup(JPopupMenu popup, FBGraphPanel canvas) {
    LibraryElement e = canvas.getLibraryElement();
    // A data type gets at most one item, Element, which adds to its input variables, and only when
    // it is structured.
    if (e instanceof DataType) {
      if (((DataType) e).isStructuredType()) {
        add(popup, canvas, "Element", e.getVarInputs());
      }
      return;
    }
    // Event items and output variables are offered only when the element is an AdapterType.
    boolean fbOrAdapter = e instanceof AdapterType;
    if (fbOrAdapter) {
      add(popup, canvas, "Input Event", e.getEventInputs());
      add(popup, canvas, "Output Event", e.getEventOutputs());
    }
    add(popup, canvas, "Input Variable", e.getVarInputs());
    if (fbOrAdapter) {
      add(popup, canvas, "Output Variable", e.getVarOutputs());
    }
    // Internal variables are offered only for a basic function block.
    if (e.isBasicFB()) {
      add(popup, canvas, "Internal Variable", e.getVars());
    }
    // Plugs and sockets go into the lists of the type's FBD.
    if (e instanceof FBType) {
      add(popup, canvas, "Plug", e.getFBD().plugs);
      add(popup, canvas, "Socket", e.getFBD().sockets);
    }
  }

  /** Adds an item that asks for a new member of the list and adds it. */
  private static <T extends Declaration> void add(JPopupMenu popup, final FBGraphPanel canvas, final String what,
      final List<T> list) {
    popup.add(new AbstractAction("Add " + what) {
      private static final long serialVersionUID = 1L;

      @Override
      @SuppressWarnings("unchecked")
      public void actionPerformed(ActionEvent a) {
        // The element is read again when the item is chosen, while the target list was fixed when
        // the menu was built.
        LibraryElement e = canvas.getLibraryElement();
        String title = "Add " + what;
        EditDialog d;
        Declaration decl;
        // The dialog is chosen from the label. Labels ending in Event get an EventDialog. Plug and
        // Socket get an FBDialog on a new AdapterDeclaration, with the element as both context and
        // name holder. All others get a VarDeclarationDialog.
        if (what.endsWith("Event")) {
          d = new EventDialog(canvas, title, (Event) (decl = new Event()), e);
        } else if (what.startsWith("Plug") || what.startsWith("Socket")) {
          d = new FBDialog(canvas, title, (FB) (decl = new AdapterDeclaration()), e, e);
        } else {
          decl = new VarDeclaration();
          // A new variable or element starts with type BOOL.
          decl.setAttribute("Type", "BOOL");
          d = new VarDeclarationDialog(canvas, title, (VarDeclaration) decl, e);
        }
        d.showCentered();
        // Nothing is added unless the dialog reports an update. The cast to T relies on each label
        // being paired with the list of its own declarations.
        if (d.wasUpdated()) {
          list.add((T) decl);
          canvas.refresh(decl);
          canvas.fireGraphEvent(decl, 2004);
        }
      }
    });
  }
}
