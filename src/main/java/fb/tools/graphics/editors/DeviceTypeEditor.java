/*
 * Provides the editing behaviour for a DeviceType diagram. Resources can be edited, added, pasted
 * and deleted through FBDialog and popup menus, data connections can be deleted, and variable
 * declarations get a connect menu. Each change is written to the DeviceType model first, then the
 * canvas is refreshed and a graph event is fired. This editor supplies no move list and no
 * prototype connection.
 */
package fb.tools.graphics.editors;

import fb.tools.DataConnection;
import fb.tools.Declaration;
import fb.tools.DeviceType;
import fb.tools.FBNetwork;
import fb.tools.NamedElement;
import fb.tools.Resource;
import fb.tools.VarDeclaration;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.graphics.dialogs.FBDialog;
import fb.tools.graphics.menus.ConnectMenu;
import fb.tools.swing.ImageIconBank;
import fb.tools.swing.dnd.DeviceTypeTransferHandler;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

public class DeviceTypeEditor extends FBGraphEditor {

	public DeviceTypeEditor(FBGraphPanel theCanvas, DeviceType deviceType) {
		super(theCanvas, deviceType);
	}

	@Override
	public boolean isDragEnabled() {
		// Only a selected Resource may be dragged; the drag itself goes through the
		// DeviceTypeTransferHandler built below.
		return canvas.getSelectedDeclaration() instanceof Resource;
	}

	@Override
	public List<? extends Declaration> getListForMove(Declaration selectedDeclaration) {
		return null;
	}

	@Override
	public void edit(Declaration editedSpec) {
		if (editedSpec instanceof Resource) {
			DeviceType deviceType = (DeviceType) viewedDeclaration;
			FBNetwork fbd = deviceType.getFullFBD();
			final Resource resource = (Resource) editedSpec;
			// The name is captured before the dialog, which may change it, so that rename can be
			// given both the old and the current name.
			final String oldName = resource.getName();
			FBDialog d = new FBDialog(canvas, "Edit Resource", resource, deviceType, deviceType);
			d.showCentered();
			if (d.wasUpdated()) {
				// Runs only when the dialog reports an update; a cancelled dialog leaves the full
				// network untouched.
				fbd.rename(resource, oldName);
				canvas.refresh(resource);
				canvas.fireGraphEvent(resource, 2003);
			}
		} else {
			super.edit(editedSpec);
		}
	}

	@Override
	public void doPopup(Declaration editedSpec, int x, int y) {
		final DeviceType deviceType = (DeviceType) canvas.getLibraryElement();
		JPopupMenu popup = new JPopupMenu();
		if (editedSpec instanceof Resource) {
			final Resource resource = (Resource) editedSpec;
			popup.add(new CopyAction(editedSpec));
			popup.addSeparator();
			popup.add(new AbstractAction("Delete", ImageIconBank.get("Delete16")) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Any answer other than 0 (YES_OPTION), including closing the dialog, aborts
					// the delete.
					if (JOptionPane.showConfirmDialog(canvas, "Delete " + resource.getName() + '?', "Delete Resource",
							JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
						return;
					}
					// After the resource is removed, every data connection in getFBD() whose
					// destination equals its name is dropped. The iterator's own remove is used so
					// that the list can shrink during the loop.
					deviceType.getResources().remove(resource);
					String resourceName = resource.getName();
					for (Iterator<DataConnection> it = deviceType.getFBD().dataConnections.iterator(); it.hasNext();) {
						if (resourceName.equals(it.next().getDst())) {
							it.remove();
						}
					}
					canvas.fireGraphEvent(resource, 2005);
				}
			});
			popup.show(canvas, x, y);
		} else if (editedSpec instanceof DataConnection) {
			final DataConnection dataConn = (DataConnection) editedSpec;
			popup.add(new DeleteAction(editedSpec) {
				@Override
				public void doDelete() {
					deviceType.getFBD().dataConnections.remove(dataConn);
				}
			});
			popup.show(canvas, x, y);
		} else if (editedSpec instanceof VarDeclaration) {
			// find the enclosing resource
			final Resource resource = (Resource) canvas.firstSelectedGraphElement().decl;
			ConnectMenu connectItem = new ConnectMenu((NamedElement) editedSpec, canvas, canvas.getLibraryElement(),
					deviceType.getFBD(), resource);
			// When ConnectMenu yields no items, no popup is shown at all.
			if (connectItem.getItemCount() > 0) {
				popup.add(connectItem);
				popup.show(canvas, x, y);
			}
		} else {
			super.doPopup(editedSpec, x, y);
		}
	}

	@Override
	protected Declaration getPrototypeConnection(Declaration selectedDeclaration, int x, int y) {
		return null;
	}

	@Override
	public void doCanvasPopup(final int x, final int y) {
		JPopupMenu popup = new JPopupMenu();
		final Declaration specToPaste = getClip();
		if (specToPaste != null) {
			// An exact class match is required, so a clipped subclass of Resource is not offered
			// for pasting.
			if (specToPaste.getClass().equals(Resource.class)) {
				popup.add(new AbstractAction("Paste", ImageIconBank.get("Paste16")) {
					@Override
					public void actionPerformed(ActionEvent evt) {
						Resource rCopy = (Resource) specToPaste.copy();
						// The paste works on a copy, so the clip stays reusable. A resource named
						// R1 is pasted as *R1*.
						rCopy.setName("*" + rCopy.getName() + '*');
						addResource(rCopy, x, y);
					}
				});
			}
		}
		canvas.addMenuItems(popup);
		popup.show(canvas, x, y);
	}

	/**
	 * Positions the resource, then lets the user confirm it in a dialog. It returns true and adds
	 * the resource to the device only if the dialog was updated; otherwise the device is unchanged
	 * and false is returned.
	 */
	public boolean addResource(Resource resource, int x, int y) {
		setXY(resource, x, y);
		DeviceType deviceType = (DeviceType) viewedDeclaration;
		FBDialog d = new FBDialog(canvas, "Add Resource", resource, deviceType, deviceType);
		d.showCentered();
		if (!d.wasUpdated()) {
			return false;
		}
		deviceType.getResources().add(resource);
		canvas.refresh(resource);
		canvas.fireGraphEvent(resource, 2004);
		return true;
	}

	@Override
	protected TransferHandler createTransferHandler() {
		return new DeviceTypeTransferHandler(this);
	}

	@Override
	public String getContainmentHierarchy() {
		// Appends the library element's name to the parent path, e.g. the base result plus
		// ".DEV1".
		return super.getContainmentHierarchy() + '.' + canvas.getLibraryElement().getName();
	}
}
