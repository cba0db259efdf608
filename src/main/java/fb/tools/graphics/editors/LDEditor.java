/*
 * Edits the ladder diagram of an algorithm as a flat list of rungs, with no connections between
 * them. Rungs are added empty or pasted from the clipboard, and they go through a RungDialog
 * before joining the list. They are reordered only within that list and deleted from the popup.
 * Additions fire graph event 2004 and edits fire 2003.
 */
package fb.tools.graphics.editors;

import fb.tools.Algorithm;
import fb.tools.Declaration;
import fb.tools.LD;
import fb.tools.Rung;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.graphics.dialogs.RungDialog;
import fb.tools.swing.ImageIconBank;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

public class LDEditor
extends FBGraphEditor {
    /**
     * Taken from the algorithm once at construction. Every add, delete and move works on this LD's
     * rungs list.
     */
    final LD ld;

    public LDEditor(FBGraphPanel theCanvas, Algorithm theAlgorithm) {
        super(theCanvas, theAlgorithm);
        ld = theAlgorithm.getLD();
    }

    public boolean isDragEnabled() {
        return false;
    }

    public List<? extends Declaration> getListForMove(Declaration selectedDeclaration) {
        // Only rungs can be moved; any other declaration returns null.
        return ld.rungs.contains(selectedDeclaration) ? ld.rungs : null;
    }

    /** Rungs can't be connected, so there is never a prototype connection.
      */
    protected Declaration getPrototypeConnection(Declaration selectedDeclaration, int x, int y) {
        return null;
    }

    /** Edit the selected object.
      * @param editedSpec the object to edit.
      */
    public void edit(Declaration editedSpec) {
        RungDialog d = new RungDialog(canvas, "Edit LD Rung", (Rung)editedSpec);
        d.showCentered();
        if (d.wasUpdated()) {
            canvas.refresh(editedSpec);
            canvas.fireGraphEvent(editedSpec, 2003);
        }
    }

    public void doPopup(Declaration editedSpec, int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        if (editedSpec instanceof Rung) {
            final Rung rung = (Rung)editedSpec;
            popup.add(new CopyAction(rung));
            popup.addSeparator();
            popup.add(new DeleteAction(rung) {
                protected void doDelete() {
                    ld.rungs.remove(rung);
                }
            });
            popup.show(canvas, x, y);
        }
    }

    public void doCanvasPopup(int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        // Paste appears only when the clipboard holds a Rung. It adds the result of copy(), not
        // the clipboard rung itself.
        if (getClip() instanceof Rung) {
            popup.add(new AbstractAction("Paste", ImageIconBank.get("rung")) {
                public void actionPerformed(ActionEvent evt) {
                    addRung((Rung)getClip().copy());
                }
            });
            popup.addSeparator();
        }

        popup.add(new AbstractAction("Add Rung", ImageIconBank.get("rung")) {
            public void actionPerformed(ActionEvent e) {
                Rung rung = new Rung();
                // Starting text shown in the Add dialog for the user to replace.
                rung.setOutput("*Output*");
                rung.setExpression("*Expression*");
                addRung(rung);
            }
        });

        popup.addSeparator();
        canvas.addMenuItems(popup);
        popup.show(canvas, x, y);
    }

    protected void addRung(Rung rung) {
        RungDialog d = new RungDialog(canvas, "Add LD Rung", rung);
        d.showCentered();

        // The rung joins the list only if the dialog reports an update, so cancelling adds
        // nothing.
        if (d.wasUpdated()) {
            ld.rungs.add(rung);
            canvas.refresh(rung);
            canvas.fireGraphEvent(rung, 2004);
        }
    }

    protected TransferHandler createTransferHandler() {
        return null;
    }

    /**
     * Appends the algorithm's name with a dot; if the parent hierarchy were "A" and the algorithm
     * "B", the result would be "A.B".
     */
    public String getContainmentHierarchy() {
        return super.getContainmentHierarchy() + '.' + viewedDeclaration.getName();
    }
}
