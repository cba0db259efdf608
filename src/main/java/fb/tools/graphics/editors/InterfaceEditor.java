/*
 * Edits a library element's interface on a graph canvas: its event and variable declarations, and,
 * when reordering, the plugs and sockets of its FB network. A click on an event makes that event
 * the prototype connection, and endConnect then toggles whether the variable clicked afterwards is
 * associated with it. Edits made through dialogs and toggled associations both fire graph event
 * 2003. The popup offers a Delete action only when the library element reports the declaration
 * unused. Dragging is switched off and no transfer handler is created.
 */
package fb.tools.graphics.editors;

import fb.tools.AdapterDeclaration;
import fb.tools.DataType;
import fb.tools.Declaration;
import fb.tools.Event;
import fb.tools.FBNetwork;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.tools.VarDeclaration;
import fb.tools.graphics.FBGraphElement;
import fb.tools.graphics.FBGraphNode;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.graphics.dialogs.EventDialog;
import fb.tools.graphics.dialogs.VarDeclarationDialog;
import fb.tools.graphics.menus.AddToInterfaceMenu;
import fb.tools.swing.ImageIconBank;

import java.awt.Point;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

public class InterfaceEditor
extends FBGraphEditor {
    /**
     * Disabled menu entry shown in place of a Delete action when the element is still in use, so
     * the popup still appears and its tooltip gives the reason.
     */
    public static class CantDeleteMenuItem extends JMenuItem {
        public CantDeleteMenuItem() {
            super("Can't Delete", ImageIconBank.get("Delete16"));
            setEnabled(false);
            setToolTipText("This element is in use and can't be deleted.");
        }
    }

    /** Create an editor for the given canvas and library element.
      * @param theLibraryElement the library element being edited.
      */
    public InterfaceEditor(FBGraphPanel theCanvas, LibraryElement theLibraryElement) {
        super(theCanvas, theLibraryElement);
    }


    /** Left clicking on an event, then a var on the same side
      * toggles whether that var is associated with that event.
      */
    public boolean endConnect(Point endPoint, FBGraphElement endGraphElement, Declaration connection) {
        // The connection is the Event returned by getPrototypeConnection, so anything else did not
        // start here.
        if (!(connection instanceof Event)) return false;

        Event evt = (Event) connection;
        VarDeclaration var;
        // A click on any non-variable declaration fails the cast and ends the connect attempt with
        // false.
        try {
            var = (VarDeclaration)canvas.declarationAt(endPoint.x, endPoint.y);
        } catch (ClassCastException e) {
            return false;
        }

        boolean isEventInput = ((LibraryElement)viewedDeclaration).getEventInputs().contains(evt);
        boolean isVarInput = ((LibraryElement)viewedDeclaration).getVarInputs().contains(var);
        // The XOR is true when the two sides differ, so input events pair only with input
        // variables. For example, an input event (true) and an output variable (false) give true
        // and are rejected. Internal variables count as non-input, so they pair with output
        // events.
        if (isEventInput ^ isVarInput) return false;

        String vname = var.getName();
        // Clicking the same pair a second time removes the association, so each click toggles it.
        if (evt.containsWith(vname)) {
            evt.removeWith(vname);
        } else {
            evt.addWith(vname);
        }

        canvas.fireGraphEvent(evt, 2003);
        return true;
    }


    /** If the selected declaration is an event, return it as the
      * prototype connection. Otherwise, return null.
      */
    protected Declaration getPrototypeConnection(Declaration startSpec, int x, int y) {
        // Cleared before the type check so a non-event selection leaves no start node from an
        // earlier attempt.
        startNode = null;
        if (!(startSpec instanceof Event)) return null;

        // The event itself serves as the prototype. The selected node is remembered as the
        // connection's start.
        startNode = (FBGraphNode)canvas.firstSelectedGraphElement();
        return startSpec;
    }


    public boolean isDragEnabled() {
        return false;
    }


    /**
     * Returns the list that holds the declaration, so a move reorders it only within its own
     * group. Returns null when no list matches. Plugs and sockets are looked up in the FB network
     * of the element taken as an FBType.
     */
    public List<? extends Declaration> getListForMove(Declaration selectedDeclaration) {
        LibraryElement el = (LibraryElement)viewedDeclaration;
        if (selectedDeclaration instanceof Event) {
            if (el.getEventInputs().contains(selectedDeclaration)) return el.getEventInputs();
            if (el.getEventOutputs().contains(selectedDeclaration)) return el.getEventOutputs();
        } else if (selectedDeclaration instanceof VarDeclaration) {
            if (el.getVarInputs().contains(selectedDeclaration)) return el.getVarInputs();
            if (el.getVarOutputs().contains(selectedDeclaration)) return el.getVarOutputs();
            if (el.getVars().contains(selectedDeclaration)) return el.getVars();
        } else if (selectedDeclaration instanceof AdapterDeclaration) {
            FBType fbt = (FBType)el;
            FBNetwork fbd = fbt.getFBD();
            if (fbd.plugs.contains(selectedDeclaration)) return fbd.plugs;
            if (fbd.sockets.contains(selectedDeclaration)) return fbd.sockets;
        }
        return null;
    }


    /** Edit the selected object.
      * @param editedSpec the object to edit.
      */
    public void edit(Declaration editedSpec) {
        LibraryElement libraryElement = canvas.getLibraryElement();
        // Stays Input unless the declaration is found among the outputs, or among internal
        // variables.
        String location = "Input";
        if (editedSpec instanceof Event) {
            // Event dialog.
            Event evt = (Event) editedSpec;
            String oldName = evt.getName();

            if (libraryElement.getEventOutputs().contains(evt)) location = "Output";
            EventDialog d = new EventDialog(canvas, "Edit Event "+location, evt, canvas.getLibraryElement());
            d.showCentered();
            if (d.wasUpdated()) {
                // rename receives the name from before the dialog, even if it was not changed. The
                // whole view is then shown again, while variable edits refresh only the edited
                // node.
                canvas.getLibraryElement().rename(evt, oldName);
                canvas.show(canvas.getView());
                canvas.fireGraphEvent(editedSpec, 2003);
            }
        } else if (editedSpec instanceof VarDeclaration) {
            if (libraryElement.getVarOutputs().contains(editedSpec)) location = "Output";
            else if (libraryElement.getVars().contains(editedSpec)) location = "Internal";
            String title;
            // Elements of a structured data type get a fixed title with no location.
            if (libraryElement instanceof DataType && ((DataType) libraryElement).isStructuredType()) {
                title = "Edit Structure Element";
            } else {
                title = "Edit "+location+" Variable";
            }
            VarDeclarationDialog d = new VarDeclarationDialog(canvas, title, (VarDeclaration) editedSpec, canvas.getLibraryElement());
            d.showCentered();
            if (d.wasUpdated()) {
                canvas.refresh(editedSpec);
                canvas.fireGraphEvent(editedSpec, 2003);
            }
        }
    }


    public void doPopup(Declaration editedSpec, int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        final LibraryElement libraryElement = canvas.getLibraryElement();
        if (editedSpec instanceof Event) {
            if (libraryElement.uses((Event)editedSpec)) {
                popup.add(new CantDeleteMenuItem());
            } else {
                popup.add(new DeleteAction(editedSpec) {
                    public void doDelete() {
                        // Removed from both event lists because the action does not know which
                        // side holds the event.
                        libraryElement.getEventInputs().remove(editedSpec);
                        libraryElement.getEventOutputs().remove(editedSpec);
                    }
                });
            }
            popup.show(canvas, x, y);

        } else if (editedSpec instanceof VarDeclaration) {
            if (libraryElement.uses((VarDeclaration)editedSpec)) {
                popup.add(new CantDeleteMenuItem());
            } else {
                popup.add(new DeleteAction(editedSpec) {
                    public void doDelete() {
                        // delete runs before the variable is removed from the input, output and
                        // internal lists.
                        libraryElement.delete((VarDeclaration) editedSpec);
                        libraryElement.getVarInputs().remove(editedSpec);
                        libraryElement.getVarOutputs().remove(editedSpec);
                        libraryElement.getVars().remove(editedSpec);
                    }
                });
            }
            popup.show(canvas, x, y);
        }
    }


    /** Pop up menu if the user clicks on no edge/node.
      * @param x x coord.
      * @param y y coord.
      */
    public void doCanvasPopup(int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        // Interface-specific items come first, then a separator, then the canvas's own items.
        AddToInterfaceMenu.addToPopup(popup, canvas);
        popup.addSeparator();
        canvas.addMenuItems(popup);
        popup.show(canvas, x, y);
    }

    protected TransferHandler createTransferHandler() {
        return null;
    }
}
