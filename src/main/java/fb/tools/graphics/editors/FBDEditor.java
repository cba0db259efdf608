/*
 * Edits a function block diagram on a graph canvas: building data connections, moving FBs, and
 * running popup menus, edit dialogs and pasting. A connection drag runs in two calls that share
 * the fields below. getPrototypeConnection records the source port and builds a DataConnection
 * whose source is "fbName.portName". endConnect then fills in the destination, and canAdd and
 * isValid check it against the recorded sourceDecl and destDecl. An accepted connection is
 * appended to the diagram's dataConnections and announced with graph event 2004.
 */
package fb.tools.graphics.editors;

import fb.tools.AdapterType;
import fb.tools.Connection;
import fb.tools.DataConnection;
import fb.tools.Declaration;
import fb.tools.FB;
import fb.tools.FBD;
import fb.tools.FBDContainer;
import fb.tools.FBDContainerImpl;
import fb.tools.FBNetwork;
import fb.tools.Instantiation;
import fb.tools.LibraryElement;
import fb.tools.NamedElement;
import fb.tools.NamedList;
import fb.tools.Parameter;
import fb.tools.VarDeclaration;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGCompositeNode;
import fb.tools.graphics.FBGInstance;
import fb.tools.graphics.FBGraphConn35;
import fb.tools.graphics.FBGraphConnection;
import fb.tools.graphics.FBGraphElement;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.graphics.dialogs.FBDialog;
import fb.tools.graphics.menus.ConnectMenu;
import fb.tools.swing.ImageIconBank;
import fb.tools.swing.dnd.FBDTransferHandler;
import fb.xml.XMLException;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.SortedSet;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

public class FBDEditor extends FBGraphEditor
{
	/**
	 * Heading name of the diagram, used by toString and getContainmentHierarchy.
	 */
	public final String name;
	
	/**
	 * Port address "fbName.portName" of the end currently being connected, for example "F1.IN".
	 */
	protected String nodeID;
	protected AdapterType fbType;
	/**
	 * Source and destination ports recorded during a drag; isValid reads both, so it only gives
	 * meaningful results after getPrototypeConnection and endConnect have set them.
	 */
	protected Instantiation sourceDecl;
	protected Instantiation destDecl;
	
	public FBDEditor(FBGraphPanel theCanvas, FBD fbd, String fbdName)
	{
		super(theCanvas, fbd);
		name = fbdName;
	}

	@Override
	public boolean endConnect(Point endPoint, FBGraphElement endGraphElement, Declaration connection)
	{
		// Cleared first so that a failed cast below leaves no stale destination from an earlier
		// drag.
		fbType = null;
		destDecl = null;
		nodeID = "";
		try
		{
			FB destFB = getFB(endGraphElement);
			// If the element under the drop point is not an FB or the declaration there is not an
			// Instantiation, the cast throws and the drop is refused.
			destDecl = (Instantiation)canvas.declarationAt(endPoint.x, endPoint.y);
			Connection conn = (Connection)connection;
			nodeID = destFB.getName() + '.' + destDecl.getName();
			conn.setDestination(nodeID);
			// canAdd refuses duplicates and anything isValid rejects; only then is the connection
			// stored in the diagram.
			if(!canAdd(conn))
				return false;
			((FBD)viewedDeclaration).dataConnections.add((DataConnection)conn);
			canvas.fireGraphEvent(conn, 2004);
			return true;
		}
		catch(ClassCastException e) { return false; }
	}

	@Override
	protected Declaration getPrototypeConnection(Declaration startSpec, int x, int y)
	{
		if(startSpec == null)
			return null;
		// Reset so that a rejected start leaves no start node for startConnect to draw from.
		startNode = null;
		sourceDecl = null;
		destDecl = null; 
		fbType = null;
		nodeID = "";
		try
		{
			// Only a composite node can start a connection; any other selected element fails the
			// cast and yields null.
			FBGCompositeNode selectedElement = (FBGCompositeNode)canvas.firstSelectedGraphElement();
			sourceDecl = (Instantiation)startSpec;
			String nodeName = sourceDecl.getName();
			startNode = selectedElement.nodeNamed(nodeName);
			FB fb = getFB(selectedElement);
			nodeID = fb.getName() + '.' + nodeName;
			fbType = (AdapterType)LibraryElement.get(fb.getType());
			FBD fbd = (FBD)viewedDeclaration;
			// A connection may start only from an input of a plug FB or from an output of any
			// other FB.
			if(!(fbd.isPlug(fb) && fbType.getVarInputs().contains(startSpec)) &&
				!(!fbd.isPlug(fb) && fbType.getVarOutputs().contains(startSpec)))
					return null;
			// A source of type ANY may drive only one connection, so it is refused if an existing
			// data connection already starts at this address.
			if(sourceDecl.getType().equals("ANY"))
				for(FBGraphConnection edge : canvas.edges)
					if(edge.decl instanceof DataConnection)
						if(((DataConnection) edge.decl).getSource().equals(nodeID))
							return null;
			Connection conn = new DataConnection();
			conn.setSource(nodeID);
			return conn;
		}
		catch (ClassCastException e) { return null; }
		catch(XMLException e)
			{ return null; }
	}

	@Override
	public boolean isDragEnabled()
	{
		Declaration decl = canvas.getSelectedDeclaration();
		// Only FBs and connections may be dragged or nudged with the rosette.
		if(!(decl instanceof FB) && !(decl instanceof Connection))
			return false;
		return true;
	}

	public boolean isValid(Connection conn)
	{
		if(conn instanceof DataConnection)
		{
			// Each destination may have at most one driver, so an address already targeted by an
			// existing data connection is refused.
			String destination = conn.getDestination();
			for(FBGraphConnection edge : canvas.edges)
				if(edge.decl instanceof DataConnection)
					if(((DataConnection)edge.decl).getDestination().equals(destination))
						return false;
			// Determine if the destination is wrong
			String[] destAddress = destination.split("\\.");
			FB destFB = (FB)canvas.nodeNamed(destAddress[0]).decl;
			try
			{
				AdapterType destFBType = (AdapterType)LibraryElement.get(destFB.getType());
				// Inputs are checked for a plug and outputs for any other FB; a destination naming
				// one of those variables is refused.
				boolean isPlug = viewedDeclaration instanceof FBNetwork && 
					((FBNetwork)viewedDeclaration).plugs.contains(destFB);
				NamedList<VarDeclaration> vars = isPlug ? destFBType.getVarInputs() :
					destFBType.getVarOutputs();
				if(vars.elementNamed(destAddress[1]) != null)
					return false;
			}
			catch(XMLException e) { return false; }		
			// A port already set by a parameter of the destination FB cannot also take a
			// connection.
			for(Parameter parameter : destFB.parameters)
				if(parameter.getName().equals(destAddress[1]))
					return false;
			
			// ANY on either side matches anything; equal types also need equal array sizes; for
			// example INT to REAL is refused.
			String sourceType = sourceDecl.getType();
			if(sourceType.equals("ANY"))
				return true;
			String destType = destDecl.getType();
			if(destType.equals("ANY"))
				return true;
			if(sourceType.equals(destType))
				return ((VarDeclaration)sourceDecl).getArraySize().
						equals(((VarDeclaration)destDecl).getArraySize());
			return false;
		}
		return false;
	}

	protected final boolean canAdd(Connection conn)
	{
		// An exact duplicate of an existing edge is refused before the slower validity checks run.
		for(FBGraphConnection edge : canvas.edges)
			if(conn.equals(edge.decl))
				return false;
		return isValid(conn);
	}

	protected FB getFB(FBGraphElement graphElement) throws ClassCastException
	{
		// Callers catch the ClassCastException thrown when the element is not an FB.
		return (FB)graphElement.decl;
	}

	public void adjustLocation(FBGraphElement selectedElement)
	{
		// When an FB instance is moved, each FBGraphConn35 edge is laid out again to follow it.
		if(selectedElement instanceof FBGInstance)
			for(FBGraphConnection edge : canvas.edges)
				if(edge instanceof FBGraphConn35)
					edge.doLayout();
	}

	public String toString()
	{
		return "FBD " + name;
	}

	public List<? extends Declaration> getListForMove(Declaration selectedDeclaration)
	{
		FBD fbd = (FBD)viewedDeclaration;
		// Only FBs can be reordered; for anything else null makes moveSelectedDeclaration do
		// nothing.
		if(fbd.fbs.contains(selectedDeclaration))
			return fbd.fbs;
		return null;
	}

	public void doPopup(final Declaration editedSpec, int x, int y)
	{
		JPopupMenu popup = new JPopupMenu();

		if(editedSpec instanceof FB)
		{
			popup.add(new CopyAction(editedSpec));
			popup.addSeparator();
			popup.add(new DeleteAction(editedSpec)
			{
				@Override
				protected void doDelete()
				{
					deleteFB((FB)editedSpec);
				}
			});
			popup.show(canvas, x, y);
		}
		else if(editedSpec instanceof DataConnection)
		{
			popup.add(new DeleteAction(editedSpec)
			{
				@Override
				protected void doDelete()
				{
					((FBD)viewedDeclaration).removeConnection((DataConnection)editedSpec);
				}
			});
			popup.show(canvas, x, y);
		}
		else if(editedSpec instanceof VarDeclaration)
		{
			// The variable's owning FB is the first selected graph element.
			FB fb = (FB)canvas.firstSelectedGraphElement().decl;
			ConnectMenu connectItem = new ConnectMenu((NamedElement)editedSpec, canvas, 
					canvas.getLibraryElement(), (FBD)viewedDeclaration, fb);
			// The connect menu is shown only when it offers at least one target.
			if(connectItem.getItemCount() > 0)
			{
				popup.add(connectItem);
				popup.show(canvas, x, y);
			}
		}
		else
			super.doPopup(editedSpec, x, y);
	}

	public void edit(Declaration editedSpec)
	{
		if(editedSpec instanceof FB)
		{
			final FBD fbd = (FBD)viewedDeclaration;
			FB fn = (FB)editedSpec;
			String oldName = fn.getName();
			// The dialog's name checks are delegated to the library element's checkAllNames.
			FBDContainer container = new FBDContainerImpl(fbd)
			{
				@Override
				public SortedSet<String> checkAllNames() throws XMLException
				{
					return FBDEditor.this.canvas.getLibraryElement().checkAllNames();
				}
			};
			FBDialog d = new FBDialog(canvas, "Edit Function", fn, canvas.getLibraryElement(), container);
			d.showCentered();
			if(d.wasUpdated())
			{
				// The diagram is told the old name only when the dialog actually changed it.
				if(!oldName.equals(fn.getName()))
					fbd.rename(fn, oldName);
				canvas.refresh(fn);
				canvas.fireGraphEvent(fn, 2003);
			}
		}
		else if(editedSpec instanceof Connection)
		{
			Connection connection = (Connection)editedSpec;
			EditDialog d = new EditDialog(canvas, "Edit " + connection.keyword(), connection, null);
			d.showCentered();
			if(d.wasUpdated())
				canvas.fireGraphEvent(connection, 2003);
		}
		else
			super.edit(editedSpec);
	}
	
	protected void deleteFB(FB fb)
	{
		((FBD)viewedDeclaration).remove(fb);
	}

	public void doCanvasPopup(final int x, final int y)
	{
		JPopupMenu popup = new JPopupMenu();
		final Declaration specToPaste = getClip();
		
		// Paste is offered only for a copied FB whose type resolves to a template library element;
		// anything else gets the base canvas menu.
		if(!(specToPaste instanceof FB))
		{
			super.doCanvasPopup(x, y);
			return;
		}
		
		final FB clipFB = (FB)specToPaste;
		String typeName = clipFB.getType();
		LibraryElement copiedType = LibraryElement.getNoException(typeName);
		if(copiedType != null && copiedType.isTemplate())
		{
			popup.add(new AbstractAction("Paste", ImageIconBank.get("Paste16"))
			{
				public void actionPerformed(ActionEvent evt)
				{
					FB fbCopy = (FB)clipFB.copy();
					// The pasted copy gets a marked name, for example "F1" becomes "*F1*", before
					// the add dialog opens.
					fbCopy.setName("*" + clipFB.getName() + '*');
					addFunction(fbCopy, x, y);
				}
			});
			popup.addSeparator();
		}

		canvas.addMenuItems(popup);
		popup.show(canvas, x, y);
	}
	
	public boolean addFunction(FB fb, int x, int y)
	{
		// Stores the position scaled by 100/(font height+4); with a font height of 16 the factor
		// is 5, so x=40 is stored as 200.
		setXY(fb, x, y);
		FBD fbd = (FBD)viewedDeclaration;
		FBDialog d = new FBDialog(canvas, "Add Function", fb, canvas.getLibraryElement(), canvas.getLibraryElement());
		d.showCentered();

		// The FB joins the diagram only if the dialog reports an update; cancelling leaves the
		// diagram unchanged.
		if(d.wasUpdated())
		{
			fbd.fbs.add(fb);
		    canvas.refresh(fb);
			canvas.fireGraphEvent(fb, 2004);
			return true;
		}

		return false;
	}

	@Override
	protected TransferHandler createTransferHandler()
	{
		return new FBDTransferHandler(this);
	}

	public String getContainmentHierarchy()
	{
		// For library "Lib" and diagram "D1" this yields "Lib.D1".
		return super.getContainmentHierarchy() + '.' + name;
	}
}
