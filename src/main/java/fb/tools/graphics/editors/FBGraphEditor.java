package fb.tools.graphics.editors;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;
import fb.tools.Declaration;
import fb.tools.FB;
import fb.tools.LibraryElement;
import fb.tools.NamedElement;
import fb.tools.Parameter;
import fb.tools.VarDeclaration;
import fb.tools.dialogs.OKCancelDialog;
import fb.tools.graphics.FBGCEP;
import fb.tools.graphics.FBGraphConnection;
import fb.tools.graphics.FBGraphEditorInterface;
import fb.tools.graphics.FBGraphElement;
import fb.tools.graphics.FBGraphNode;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.graphics.Rosette;
import fb.tools.graphics.RosetteListener;
import fb.tools.graphics.dialogs.ParameterDialog;
import fb.tools.swing.ImageIconBank;
import fb.xml.XMLException;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;

public abstract class FBGraphEditor extends MouseMotionAdapter implements RosetteListener, FBGraphEditorInterface
{
	private static Declaration CLIP = null;
	
	public final FBGraphPanel canvas;
	public final Declaration viewedDeclaration;
	protected FBGraphNode startNode = null;
	public final Rosette rosette = new Rosette();
	
	protected FBGraphEditor(FBGraphPanel theCanvas, Declaration theDeclaration)
	{
		canvas = theCanvas;
		canvas.setTransferHandler(createTransferHandler());
		viewedDeclaration = theDeclaration;
		rosette.addListener(this);
		canvas.add(rosette);
		rosette.setVisible(true);
		rosette.setSize(rosette.getPreferredSize());
		canvas.validate();
		stateChanged(new ChangeEvent(canvas));
	}
	
	/**
	 * Listens for scrolling and ensures the rosette stays in place and visible
	 */
	public void stateChanged(ChangeEvent e)
	{
		Object source = e.getSource();
		if(source instanceof JViewport)
		{
			Rectangle viewRect = ((JViewport) source).getViewRect();
			rosette.setLocation(viewRect.x + viewRect.width - rosette.getWidth(), viewRect.y);
		}
		else
			rosette.setLocation(canvas.getWidth() - rosette.getWidth(), 0);
	}

	/*
	 * Tries to form a connection between endGraphElement (where the mouse currently
	 * is) and the connection-endpoint-element.
	 * Returns false if this new connection is unacceptable
	 */
	public boolean endConnect(Point endPoint, FBGraphElement endGraphElement, Declaration connection)
		{ return false; }	// override in subclass

	/*
	 * Override this method in a subclass in order to allow connections to be
	 * made between elements of the viewed declaration
	 */
	protected abstract Declaration getPrototypeConnection(Declaration startSpec, int x, int y);

	public FBGraphNode getStartNode()
		{ return startNode; }

	public abstract boolean isDragEnabled();

	/**
	 * returns a string appropriate for a heading for this tab
	 */
	public String toString()
		{ return String.valueOf(viewedDeclaration); }

	/**
	 * returns the list that the declaration should be in for
	 * up or down movement operations
	 */
	public abstract List<? extends Declaration> getListForMove(Declaration selectedDeclaration);
	
	/*
	 * This method is here in case a selected FB and a selected Parameter are to be moved as a unit
	 */
	public Declaration getDeclarationToMove(Declaration selectedDeclaration)
		{ return selectedDeclaration; }
	
	public void edit(Declaration editedSpec)
	{
		if(editedSpec instanceof LibraryElement)
			canvas.fireGraphEvent(editedSpec, 2006);
		else if(editedSpec instanceof Parameter)
		{
			Parameter parameter = (Parameter)editedSpec;
			FB theFB = parameter.getParent();
			LibraryElement fbType = null;
			try
				{ fbType = LibraryElement.get(theFB.getType()); }
			catch(XMLException exception)
				{ return; }

			VarDeclaration varDecl = fbType.getVarInputs().elementNamed(parameter.getName());
			if(varDecl == null)
				return;
			ANY value = null;
			try
				{ value = ANY.createVar(varDecl.typeString()); }
			catch(FBDataTypeException exception)
				{ return; }

			ParameterDialog d = new ParameterDialog(canvas, "Edit Parameter", parameter, value);
			d.showCentered();
			if(d.wasUpdated())
			{
				canvas.refresh(parameter);
				canvas.fireGraphEvent(parameter, 2003);
			}
		}
	}
	
	public void doPopup(final Declaration editedSpec, int x, int y)
	{
		JPopupMenu popup = new JPopupMenu();
		
		if(editedSpec instanceof Parameter)
		{
			final Parameter parameter = (Parameter)editedSpec;
			popup.add(new DeleteAction(parameter)
			{
				@Override
				public void doDelete()
				{
					parameter.getParent().parameters.remove(parameter);
				}
			});
			popup.show(canvas, x, y);
		}
	}
	
	public void doCanvasPopup(int x, int y)
	{
		JPopupMenu popup = new JPopupMenu();
		canvas.addMenuItems(popup);
		popup.show(canvas, x, y);
	}
	
	public final void setXY(Declaration declaration, int x, int y)
	{
		float scaleFactor = (float) (100. / (canvas.getFontMetrics(canvas.getFont()).getHeight() + 4.0));
		declaration.setX(scaleFactor * x);
		declaration.setY(scaleFactor * y);
	}

	protected static class CopyAction extends AbstractAction
	{
		private final Declaration specToCopy;

		protected CopyAction(Declaration specToCopy)
		{
			super("Copy", ImageIconBank.get("Copy16"));
			this.specToCopy = specToCopy;
		}

		@Override
		public void actionPerformed(ActionEvent e)
			{ setClip(specToCopy); }
	}

	protected abstract class DeleteAction extends AbstractAction
	{
		final Declaration editedSpec;

		protected DeleteAction(Declaration editedSpec)
		{
			super("Delete", ImageIconBank.get("Delete16"));
			this.editedSpec = editedSpec;
		}

		public void actionPerformed(ActionEvent e)
		{
			if(JOptionPane.showConfirmDialog(OKCancelDialog.getFrame(canvas),
					"Delete " + editedSpec.toString() + '?',
					"Delete " + editedSpec.elementName(), JOptionPane.YES_NO_OPTION)
						!= JOptionPane.YES_OPTION)
				return;
			
			doDelete();
			canvas.refresh(null);
			canvas.fireGraphEvent(editedSpec, 2005);
		}

		protected abstract void doDelete();
	}

	/*
	 * Called when the left mouse button is clicked within an
	 * element, but not another drag operation is already in
	 * progress.  It determines if a connection is being made.
	 * If so, a new FBGCEP is created if possible.
	 */
	public final void startConnect(int x, int y)
	{
		canvas.dragList.clear();
		Declaration conn = getPrototypeConnection(canvas.selectedDeclaration, x, y);
		// check for a new connection that is being started
		if(conn == null)
		{
			// Not the start of a new connection.
			// Assume a (possible) drop target.
			canvas.deselectAll();
			canvas.repaint();
			return;
		}

		// Found a new connection that is being started.
		FBGraphNode src = getStartNode();
		if(src != null)
		{
			// create the (tentative) connection
			FontMetrics fm = canvas.getFontMetrics(canvas.getFont());
			FBGCEP cep = new FBGCEP(fm, conn);
			canvas.selectGraphElement(cep);
			Dimension d = cep.getSize();
			cep.setLocation(x - d.width / 2, y - d.height / 2);
			canvas.nodes.add(cep);
			canvas.edges.add(new FBGraphConnection(fm, src, cep));
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		if(canvas.selectedGraphElements.isEmpty())
			return;
		dragSelectedElements(e.getX() - canvas.dragBase.x, e.getY()- canvas.dragBase.y);
	}

	/**
	 * Drags the selected declaration; it may be an element or a Parameter
	 * @param dragDx the distance moved in X, less the initial dragX
	 * @param dragDy the distance moved in Y, less the initial dragY
	 */
	public void dragSelectedElements(int dragDx, int dragDy)
	{
		// Dragging proceeds only while a connection endpoint is being dragged
		// or when the selection may be moved
		if(!(canvas.nodes.lastElement() instanceof FBGCEP) && !isDragEnabled())
			return;
		
		int dx = dragDx, dy = dragDy;
		
		for(FBGraphElement graphElement : canvas.selectedGraphElements)
		{
			Rectangle elementBounds = graphElement.getBounds();
			dx = Math.max(dx, -elementBounds.x);
			dy = Math.max(dy, -elementBounds.y);
		}

		for(FBGraphElement graphElement : canvas.dragList)
		{
			Rectangle elementBounds = graphElement.getBounds();
			dx = Math.max(dx, -elementBounds.x);
			dy = Math.max(dy, -elementBounds.y);
		}

		if(dx == 0 && dy == 0)
			return;
		
		canvas.wasDragged = true;
		for(FBGraphElement graphElement : canvas.selectedGraphElements)
			graphElement.moveBy(dx, dy);
		dragFromList(dx, dy);
		canvas.dragBase.x += dx;
    	canvas.dragBase.y += dy;
		canvas.repaint();
	}

	private void dragFromList(int dx, int dy)
	{
		for(FBGraphElement el : canvas.dragList)
			el.moveBy(dx, dy);
	}

	public boolean endConnect()
	{
		FBGCEP cep = (FBGCEP)canvas.firstSelectedGraphElement();
		canvas.selectGraphElement(null);
		canvas.nodes.remove(canvas.nodes.size() - 1);
		canvas.edges.remove(canvas.edges.size() - 1);
		Point center = cep.getCenter();
		FBGraphElement el = canvas.elementAt(center.x, center.y);
		// Accept the CEP only if it has been attached.
		if(el == null || !(el.decl instanceof NamedElement))
			return false;	        		
		Declaration conn = cep.getConnection();
		if(!endConnect(center, el, conn))
			return false;
		canvas.refresh(conn);

		return true;
	}

	public void endDrag(FBGraphElement selectedElement)
	{
		canvas.wasDragged = false;
		if(canvas.selectedDeclaration != null)
		{
			canvas.selectDeclaration(canvas.selectedDeclaration);
			int eventID = 2000;
			if(isDragEnabled())
			{
				eventID = 2001;
				adjustLocation(selectedElement);
			}
			canvas.fireGraphEvent(canvas.selectedDeclaration, eventID);
		}		
	}

	public void adjustLocation(FBGraphElement selectedElement) {}	// override to actually make use of this

	public void moveSelectedDeclaration(int direction)
	{
		@SuppressWarnings("unchecked")
		List<Declaration> list = (List<Declaration>)getListForMove(canvas.selectedDeclaration);
		if(list == null)
			return;
		Declaration declarationToMove = getDeclarationToMove(canvas.selectedDeclaration);
		int n = list.indexOf(declarationToMove);
		if(direction == 0 && n > 0)
		{
			list.remove(n);
			list.add(n-1, declarationToMove);
		}
		else if(direction == 1 && n < list.size() - 1)
		{
			list.remove(n);
			list.add(n+1, declarationToMove);
		}
		else
			return;
		canvas.show(canvas.view);
		canvas.selectDeclaration(canvas.selectedDeclaration);
		canvas.fireGraphEvent(canvas.selectedDeclaration, 2003);
	}

	public void doRosetteMove(int direction)
	{
		if(direction >= 4)
		{
			moveSelectedDeclaration(direction - 4);
			return;
		}

		if(canvas.selectedGraphElements.isEmpty() || !isDragEnabled())
			return;
	
		switch(direction)
		{
			case 0:
				dragSelectedElements(0, -1);
				break;
			case 1:
				dragSelectedElements(0, 1);
				break;
			case 2:
				dragSelectedElements(-1, 0);
				break;
			case 3:
				dragSelectedElements(1, 0);
				break;
		}
		canvas.fireGraphEvent(canvas.getSelectedDeclaration(), 2001);
	}

	public static Declaration getClip()
		{ return CLIP; }
	
	public static void setClip(Declaration clip)
		{ CLIP = clip; }
	
	public Rosette getRosette()
		{ return rosette; }
	
	protected abstract TransferHandler createTransferHandler();
	
	/**
	 * Extend this method to append the names of containing elements
	 * @return the dot-delimited hierarchy in which this declaration
	 * is located
	 */
	public String getContainmentHierarchy()
	{
		return canvas.getLibraryElement().getName();
	}
}
