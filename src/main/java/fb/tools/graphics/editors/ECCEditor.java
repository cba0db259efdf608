/*
 * Edits the states, transitions and actions of the ECC belonging to the FBType on the canvas.
 * Transitions refer to states by name, so renaming a state rewrites matching transition ends and
 * deleting a state removes its transitions. A connection is drawn in two calls:
 * getPrototypeConnection records startNode and builds a transition from the source state, and
 * endConnect later completes it with the destination. Dropped transition labels are snapped toward
 * their end states by adjustLocation.
 */
package fb.tools.graphics.editors;

import fb.tools.Declaration;
import fb.tools.ECAction;
import fb.tools.ECC;
import fb.tools.ECState;
import fb.tools.ECTransition;
import fb.tools.FBType;
import fb.tools.graphics.FBGTransition;
import fb.tools.graphics.FBGraphElement;
import fb.tools.graphics.FBGraphNode;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.graphics.dialogs.ECActionDialog;
import fb.tools.graphics.dialogs.ECStateDialog;
import fb.tools.graphics.dialogs.ECTransitionDialog;
import fb.tools.swing.ImageIconBank;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

public class ECCEditor extends FBGraphEditor {

	public ECCEditor(FBGraphPanel theCanvas, ECC ecc) {
		super(theCanvas, ecc);
	}

	@Override
	public boolean endConnect(Point endPoint, FBGraphElement endGraphElement, Declaration connection) {
		// Relies on startNode having been set by the preceding getPrototypeConnection call for
		// this drag.
		ECTransition transition = (ECTransition) connection;
		transition.setParent((FBType) canvas.getLibraryElement());
		transition.setDestination(((ECState) endGraphElement.decl).getName());
		// A self-loop keeps its existing coordinates. Otherwise the label goes between the two
		// centres: centres (100,40) and (300,120) give scale(400)/2 and scale(160)/2.
		if (!transition.getDestination().equals(transition.getSource())) {
			Point startPoint = startNode.getCenter();
			Point newEndPoint = endGraphElement.getCenter();
			float centerX = (startNode.scale(startPoint.x + newEndPoint.x) / 2F);
			float centerY = (startNode.scale(startPoint.y + newEndPoint.y) / 2F);
			transition.setX(centerX);
			transition.setY(centerY);
		}
		((ECC) viewedDeclaration).transitions.add(transition);
		canvas.fireGraphEvent(transition, 2004);
		return true;
	}

	@Override
	protected Declaration getPrototypeConnection(Declaration startSpec, int x, int y) {
		// Cleared first so that a drag started on a non-state never leaves a stale start node
		// behind.
		startNode = null;
		if (!(startSpec instanceof ECState)) {
			return null;
		}
		startNode = (FBGraphNode) canvas.firstSelectedGraphElement();
		ECTransition tran = new ECTransition();
		tran.setSource(((ECState) startSpec).getName());
		// Each new transition starts with the condition pair "1" and an empty string.
		String[] condition = { "1", "" };
		tran.setCondition(condition);
		return tran;
	}

	@Override
	public boolean isDragEnabled() {
		// Actions cannot be dragged; states and transitions can.
		return !(canvas.getSelectedDeclaration() instanceof ECAction);
	}

	@Override
	public List<? extends Declaration> getListForMove(Declaration selectedDeclaration) {
		ECC ecc = (ECC) viewedDeclaration;
		if (selectedDeclaration instanceof ECState) {
			return ecc.states;
		}
		if (selectedDeclaration instanceof ECTransition) {
			return ecc.transitions;
		}
		// Actions are found by identity across all states, and the owning state's list is
		// returned; an action in no state yields null.
		if (selectedDeclaration instanceof ECAction) {
			for (ECState state : ecc.states) {
				List<ECAction> list = state.actions;
				for (ECAction action : list) {
					if (action == selectedDeclaration) {
						return list;
					}
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public void doCanvasPopup(final int x, final int y) {
		JPopupMenu popup = new JPopupMenu();
		popup.add(new AbstractAction("Add State", ImageIconBank.get("ecstate")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				ECState newState = new ECState();
				setXY(newState, x, y);
				// The state joins ecc.states only when the dialog accepts it.
				newState.setName("*STATE*");
				FBType fbType = (FBType) canvas.getLibraryElement();
				ECStateDialog d = new ECStateDialog(canvas, "Add EC State", newState, fbType);
				d.showCentered();
				if (d.wasUpdated()) {
					fbType.ecc.states.add(newState);
					canvas.refresh(newState);
					canvas.fireGraphEvent(newState, 2004);
				}
			}
		});
		popup.addSeparator();
		canvas.addMenuItems(popup);
		popup.show(canvas, x, y);
	}

	@Override
	public void adjustLocation(FBGraphElement selectedElement) {
		// Only transition labels are snapped; other elements keep the position they were dropped
		// at.
		if (!(selectedElement instanceof FBGTransition)) {
			return;
		}
		FBGTransition tran = (FBGTransition) selectedElement;
		Graphics graphics = canvas.getGraphics();
		FontMetrics fontMetrics = graphics.getFontMetrics();
		graphics.dispose();
		tran.setScaleFactor(fontMetrics);
		int h = fontMetrics.getHeight();
		Point loc = tran.getCenter();
		Point sloc = tran.src.getCenter();
		Point dloc = tran.dst.getCenter();
		// Each axis is handled independently. If the label is within one font height of the
		// destination it aligns with it, else with the source if close. With h=15, loc.x=108 and
		// dloc.x=100, the label moves by -8.
		if (Math.abs(dloc.x - loc.x) < h) {
			tran.moveBy(dloc.x - loc.x, 0);
		} else if (Math.abs(sloc.x - loc.x) < h) {
			tran.moveBy(sloc.x - loc.x, 0);
		}
		if (Math.abs(dloc.y - loc.y) < h) {
			tran.moveBy(0, dloc.y - loc.y);
		} else if (Math.abs(sloc.y - loc.y) < h) {
			tran.moveBy(0, sloc.y - loc.y);
		}
	}

	@Override
	public void doPopup(Declaration editedSpec, int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		final FBType fbType = (FBType) canvas.getLibraryElement();
		final ECC ecc = fbType.ecc;
		if (editedSpec instanceof ECState) {
			final ECState state = (ECState) editedSpec;
			popup.add(new AbstractAction("Add Action", ImageIconBank.get("ecaction")) {
				@Override
				public void actionPerformed(ActionEvent e) {
					ECAction action = new ECAction();
					ECActionDialog d = new ECActionDialog(canvas, "Add EC Action", action, fbType);
					d.showCentered();
					if (d.wasUpdated()) {
						state.actions.add(action);
						canvas.refresh(action);
						canvas.fireGraphEvent(action, 2004);
					}
				}
			});
			popup.addSeparator();
			popup.add(new DeleteAction(state) {
				@Override
				protected void doDelete() {
					// Transitions whose source or destination names the deleted state are removed
					// as well, so none point at a missing state.
					ecc.states.remove(state);
					String stateName = state.getName();
					for (Iterator<ECTransition> transitions = ecc.transitions.iterator(); transitions.hasNext();) {
						ECTransition transition = transitions.next();
						if (transition.getSource().equals(stateName) || transition.getDestination().equals(stateName)) {
							transitions.remove();
						}
					}
				}
			});
			popup.show(canvas, x, y);
		} else if (editedSpec instanceof ECAction) {
			final ECAction action = (ECAction) editedSpec;
			popup.add(new DeleteAction(editedSpec) {
				@Override
				protected void doDelete() {
					for (ECState state : ecc.states) {
						for (Iterator<ECAction> actions = state.actions.iterator(); actions.hasNext();) {
							// Compared by identity, and every state is scanned, so the action is
							// removed wherever it is held.
							if (action == actions.next()) {
								actions.remove();
							}
						}
					}
				}
			});
			popup.show(canvas, x, y);
		} else if (editedSpec instanceof ECTransition) {
			final ECTransition transition = (ECTransition) editedSpec;
			popup.add(new DeleteAction(transition) {
				@Override
				protected void doDelete() {
					ecc.transitions.remove(transition);
				}
			});
			popup.show(canvas, x, y);
		}
	}

	@Override
	public void edit(Declaration editedSpec) {
		FBType fbType = (FBType) canvas.getLibraryElement();
		ECC ecc = fbType.ecc;
		if (editedSpec instanceof ECState) {
			ECState state = (ECState) editedSpec;
			String oldName = state.getName();
			ECStateDialog d = new ECStateDialog(canvas, "Edit EC State", state, fbType);
			d.showCentered();
			if (d.wasUpdated()) {
				String newName = state.getName();
				// Renaming rewrites both ends of every matching transition, keeping name-based
				// links intact; an unchanged name skips the scan.
				if (!newName.equals(oldName)) {
					for (ECTransition transition : ecc.transitions) {
						if (transition.getSource().equals(oldName)) {
							transition.setSource(newName);
						}
						if (transition.getDestination().equals(oldName)) {
							transition.setDestination(newName);
						}
					}
				}
				canvas.refresh(state);
				canvas.fireGraphEvent(state, 2003);
			}
		} else if (editedSpec instanceof ECTransition) {
			ECTransition transition = (ECTransition) editedSpec;
			ECTransitionDialog d = new ECTransitionDialog(canvas, transition, fbType);
			d.showCentered();
			if (d.wasUpdated()) {
				canvas.refresh(transition);
				canvas.fireGraphEvent(transition, 2003);
			}
		} else if (editedSpec instanceof ECAction) {
			ECAction action = (ECAction) editedSpec;
			ECActionDialog d = new ECActionDialog(canvas, "Edit EC Action", action, fbType);
			d.showCentered();
			if (d.wasUpdated()) {
				canvas.refresh(action);
				canvas.fireGraphEvent(action, 2003);
			}
		}
	}

	@Override
	protected TransferHandler createTransferHandler() {
		// No transfer handler is provided, so this view supports no data transfer.
		return null;
	}

	@Override
	public String getContainmentHierarchy() {
		// The chart is always identified by the fixed segment ".ECC" under its parent path.
		return super.getContainmentHierarchy() + ".ECC";
	}
}
