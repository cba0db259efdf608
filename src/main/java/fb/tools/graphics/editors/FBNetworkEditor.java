package fb.tools.graphics.editors;

import fb.tools.AdapterConnection;
import fb.tools.AdapterDeclaration;
import fb.tools.AdapterType;
import fb.tools.Connection;
import fb.tools.Declaration;
import fb.tools.Event;
import fb.tools.EventConnection;
import fb.tools.FB;
import fb.tools.FBD;
import fb.tools.FBDContainer;
import fb.tools.FBNetwork;
import fb.tools.LibraryElement;
import fb.tools.NamedElement;
import fb.tools.NamedList;
import fb.tools.graphics.FBGraphConnection;
import fb.tools.graphics.FBGraphElement;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.graphics.dialogs.FBDialog;
import fb.tools.graphics.menus.ConnectMenu;
import fb.tools.swing.ImageIconBank;
import fb.tools.swing.dnd.FBNetworkTransferHandler;
import fb.xml.XMLException;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/** A FBD specific graph editor.
  *
  */
public class FBNetworkEditor
extends FBDEditor {
    public FBNetworkEditor(FBGraphPanel theCanvas, FBNetwork fbNetwork, String fbdName) {
        super(theCanvas, fbNetwork, fbdName);
        theCanvas.setTransferHandler(new FBNetworkTransferHandler(this));
    }


    /** Add a connection to an FBD.
      * @param endPoint the endpoint the user clicked.
      * @param endGraphElement the node the user clicked.
      * @param connection the connection with both source and destination
      */
    public boolean endConnect(Point endPoint, FBGraphElement endGraphElement, final Declaration connection) {
        if (super.endConnect(endPoint, endGraphElement, connection)) return true;
        if (!canAdd((Connection)connection)) return false;

        if (connection instanceof EventConnection) {
            ((FBNetwork)viewedDeclaration).eventConnections.add((EventConnection)connection);
        } else {
            ((FBNetwork)viewedDeclaration).adapterConnections.add((AdapterConnection)connection);
        }

        canvas.fireGraphEvent(connection, 2004);

        return true;
    }


    /** Start connecting two nodes by creating a new EventConnection
      * or AdapterConnection.
      * <pre>
      * The fb table
      * block    pin   type
      * source   I      O    EventConnection
      * source   O      A    AdapterConnection
      *   plug   O      I    EventConnection
      *   plug   A      O    AdapterConnection
      * </pre>
      */
    protected Declaration getPrototypeConnection(Declaration startSpec, int x, int y) {
        Declaration decl = super.getPrototypeConnection(startSpec, x, y);
        if (decl != null) return decl;

        try {
            FB fb = getFB(canvas.firstSelectedGraphElement());
            FBNetwork fbd = (FBNetwork) viewedDeclaration;

            // Event output of an fb, or event input of a plug
            if (	  (!fbd.isPlug(fb) &&  fbType.getEventOutputs().contains(startSpec)) ||
                    (fbd.isPlug(fb) &&  fbType.getEventInputs().contains(startSpec))) {
                EventConnection conn = new EventConnection();
                conn.setSource(nodeID);
                return conn;
            }

            // Plug of the fb; only one connection may start there
            else if (fbType.getFBD().plugs.contains(startSpec)) {
                for (FBGraphConnection edge : canvas.edges) {
                    if (edge.decl instanceof Connection) {
                        if (((Connection)edge.decl).getSource().equals(nodeID)) return null;
                    }
                }

                AdapterConnection conn = new AdapterConnection();
                conn.setSource(nodeID);
                return conn;
            }

            return null;
        } catch (NullPointerException e) {
            return null;
        } catch (ClassCastException e) {
            return null;
        }
    }


    /** Check if this is a valid connection.
      * @return false if the connection would be illegal.
      * <pre>
      * The fb table
      * block    pin   type
      * source   I      O     EventConnection
      * source   O      A     AdapterConnection
      *   dest   I      ?     EventConnection or
      *   dest   A      ?     AdapterConnection
      * </pre>
      */
    public boolean isValid(Connection conn) {
        if (super.isValid(conn)) return true;

        // Event or adapter connection to an fb
        if ((conn instanceof EventConnection) || (conn instanceof AdapterConnection)) {
            if (sourceDecl == null || destDecl == null) return false;

            // Types don't match
            if (!(sourceDecl.getType().equals(destDecl.getType()))) {
                return false;
            }

            // The destination pin must not be an output of the destination block
            String[] destAddress = conn.getDestination().split("\\.");
            FB       fb          = (FB)canvas.nodeNamed(destAddress[0]).decl;
            boolean  isPlug      = ((FBNetwork) viewedDeclaration).plugs.contains(fb);
            try {
                AdapterType destFBType = (AdapterType)LibraryElement.get(fb.getType());
                if (isPlug) {
                    if (destFBType.getEventInputs().elementNamed(destAddress[1]) != null) return false;
                } else {
                    if (destFBType.getEventOutputs().elementNamed(destAddress[1]) != null) return false;
                    if (destFBType.getFullFBD().plugs.elementNamed(destAddress[1]) != null) return false;
                }
            } catch (XMLException e) {
                return false;
            }

            if (conn instanceof EventConnection) return true;

            // Only one adapter connection is allowed per fb pin.
            for (FBGraphConnection edge : canvas.edges) {
                if (edge.decl instanceof Connection) {
                    if (((Connection)edge.decl).getDestination().equals(nodeID)) return false;
                }
            }

            return true;
        }

        return false;
    }


    /** Return the display name for this editor.
      * @return the display name for this editor.
      */
    public String toString() {
        return "FBNetwork " + name;
    }


    /** Edit the selected object.
      * @param editedSpec the object to edit.
      */
    public void edit(Declaration editedSpec) {
        if (editedSpec instanceof FB) {
            // FB dialog.
            FB     fb      = (FB) editedSpec;
            String oldName = fb.getName();

            String      editedType;
            FBNetwork   fbd        = (FBNetwork) viewedDeclaration;
            if (fb.getClass().equals(AdapterDeclaration.class)) {
                if (fbd.isPlug(fb)) editedType = "Plug";
                else if (fbd.isSocket(fb)) editedType = "Socket";
                else return;
            } else {
                editedType = "FB";
            }

            FBDialog d = new FBDialog(canvas, "Edit "+editedType, fb, getContext(), getContainer());
            d.showCentered();
            if (d.wasUpdated()) {
                if (!oldName.equals(fb.getName())) {
                    fbd.rename(fb, oldName);
                }
                canvas.refresh(fb);
                canvas.fireGraphEvent(fb, 2003);
            }
        } else {
            super.edit(editedSpec);
        }
    }


    /** Pop up menu for this editor.
      * Falls back to the super method for other objects.
      * @param editedSpec the selected object.
      */
    public void doPopup(final Declaration editedSpec, int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        if (editedSpec instanceof EventConnection) {
            // Popup for an event connection.
            popup.add(new DeleteAction(editedSpec) {
                protected void doDelete() {
                    ((FBNetwork) viewedDeclaration).removeConnection((EventConnection)editedSpec);
                }
            });
            popup.show(canvas, x, y);

        } else if (editedSpec instanceof AdapterConnection) {
            // Popup for an adapter connection.
            popup.add(new DeleteAction(editedSpec) {
                protected void doDelete() {
                    ((FBNetwork) viewedDeclaration).removeConnection((AdapterConnection)editedSpec);
                }
            });
            popup.show(canvas, x, y);

        } else if (editedSpec instanceof Event) {
            FBGraphElement graphElement = canvas.firstSelectedGraphElement();
            if (graphElement == null) return;
            FB fb = (FB)graphElement.decl;
            if (fb == null) return;

            final ConnectMenu connectItem = new ConnectMenu((NamedElement)editedSpec,
                    canvas,
                    canvas.getLibraryElement(),
                    (FBNetwork)viewedDeclaration,
                    fb);
            if (connectItem.getItemCount() <= 0) return;
            popup.add(connectItem);
            popup.show(canvas, x, y);

        } else if (editedSpec instanceof AdapterDeclaration) {
            if (canvas.firstSelectedGraphElement().decl != editedSpec) return;
            final FBNetwork fbNetwork = (FBNetwork)viewedDeclaration;
            popup.add(new CopyAction(editedSpec));
            popup.addSeparator();
            popup.add(new DeleteAction(editedSpec) {
                protected void doDelete() {
                    fbNetwork.plugs.remove(editedSpec);
                    fbNetwork.sockets.remove(editedSpec);
                    fbNetwork.remove((AdapterDeclaration)editedSpec);
                }
            });
            popup.show(canvas, x, y);

        } else {
            super.doPopup(editedSpec, x, y);
        }
    }


    public LibraryElement getContext() {
        return canvas.getLibraryElement(); 
    }


    public FBDContainer getContainer() {
        return canvas.getLibraryElement(); 
    }


    /** Pop up the FBD template menu if the user right
      * clicks on the screen instead of on an FB.
      */
    public void doCanvasPopup(int x, int y) {
        JPopupMenu popup = new JPopupMenu();

        Declaration specToPaste = FBGraphEditor.getClip();
        if (specToPaste != null) {
            if (specToPaste.getClass().equals(FB.class) || specToPaste.getClass().equals(AdapterDeclaration.class)) {
                final FB    fb             = (FB)specToPaste;
                String      typeName       = fb.getType();
                LibraryElement copiedType = LibraryElement.getNoException(typeName);

                if (copiedType != null && !copiedType.isTemplate()) {
                    popup.add(new AbstractAction("Paste", ImageIconBank.get("Paste16")) {
                        public void actionPerformed(ActionEvent evt) {
                            FB fbCopy = (FB)fb.copy();
                            fbCopy.setName("*" + fb.getName() + '*');
                            if (fb instanceof AdapterDeclaration) {
                                addAdapter((AdapterDeclaration) fbCopy, x, y);
                            } else {
                                addFB(fbCopy, x, y);
                            }
                        }
                    });
                    popup.addSeparator();
                }
            }
        }

        canvas.addMenuItems(popup);
        popup.show(canvas, x, y);
    }


    public boolean addAdapter(AdapterDeclaration adapter, final int x, final int y) {
        boolean isPlug = (x > canvas.getWidth()/2);
        setXY(adapter, x, y);

        FBDialog d = new FBDialog(canvas, "Add "+(isPlug ? "Plug" : "Socket"), adapter, canvas.getLibraryElement(), canvas.getLibraryElement());

        // Layout dialog
        d.showCentered();
        if (d.wasUpdated()) {
            FBNetwork fbd = (FBNetwork) viewedDeclaration;
            NamedList<AdapterDeclaration> adapters = (isPlug) ? fbd.plugs : fbd.sockets;
            adapters.add(adapter);
            cleanUpAfterAdd(adapter, x, y);
            return true;
        } else return false;
    }


    public boolean addFB(FB fb, int x, int y) {
        setXY(fb, x, y);
        FBD fbd = (FBD) viewedDeclaration;

        FBDialog d = new FBDialog(canvas, "Add FB", fb, getContext(), getContainer());
        // Layout dialog
        d.showCentered();
        if (d.wasUpdated()) {
            fbd.fbs.add(fb);
            cleanUpAfterAdd(fb, x, y);
            return true;
        } else return false;
    }


    public void cleanUpAfterAdd(Declaration declaration, int x, int y) {
        canvas.refresh(declaration);
        canvas.fireGraphEvent(declaration, 2004, x, y);
    }
}
