/*
 * Shows one library element as a vertical split: on top a status line, a navigation tree and a
 * graph canvas, and below a set of read-only tabs (XML, src and doc, plus Java, JUnit, Tags and
 * Log depending on the element and on use). The panel registers itself as a listener on the tree,
 * the canvas and the doc pane, so tree selections, graph events and tree edits all come back
 * through it. Those handlers regenerate text from the element, switch the canvas view and editor,
 * and highlight the matching line in each text tab, which they find by tab title. The element,
 * editedSpec, and the tag table and log (both built only when first needed) are the state these
 * paths share.
 */
package fb.tools.swing;

import fb.library.FBLibrary;
import fb.tools.Application;
import fb.tools.Declaration;
import fb.tools.Device;
import fb.tools.FB;
import fb.tools.LibraryElement;
import fb.tools.Mapping;
import fb.tools.Resource;
import fb.tools.SegmentType;
import fb.tools.emit.FBCodeEmitter;
import fb.tools.graphics.FBGraphEditorInterface;
import fb.tools.graphics.FBGraphEvent;
import fb.tools.graphics.FBGraphListener;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.swing.editor.actions.HelpAction;
import fb.tools.swing.tags.Tag;
import fb.tools.swing.tags.TagListModel;
import fb.tools.swing.tags.TagTable;
import fb.tools.swing.tree.LibraryElementNavigator;
import fb.tools.swing.tree.LibraryElementNode;
import fb.tools.swing.tree.NavigationEvent;
import fb.tools.swing.tree.NavigationListener;
import fb.tools.swing.tree.NavigationTreeNode;
import fb.xml.FBElement;
import fb.xml.XMLException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * LibraryElementPanel is intended to provide a way of displaying and inspecting 
 * a library element: i.e. anything that can go into the library. It displays 
 * the text representation(s) of the element, a navigation tree for choosing 
 * structural, behavioural or resource includes of the element, and a graphical 
 * view of the selected item on its canvas. It is also responsible for updating
 * all these displays to account for changes made on the graphical display.
 */
public class LibraryElementPanel extends JSplitPane implements 
    FBGraphListener, TreeSelectionListener, NavigationListener, HyperlinkListener {
    
    /**
     * Holds the element's XML form; updateText rebuilds it, and graph event 2001 rebuilds it alone
     * without touching the other tabs.
     */
    private final LineNumberTextArea xmlTextArea = new LineNumberTextArea(60,80);

    /**
     * Holds the element's source form; selectSourceOf scrolls it to the line that
     * item.getSrcline() gives.
     */
    private final LineNumberTextArea srcTextArea = new LineNumberTextArea(60,80);
    
    /**
     * Stays null for systems, segment types and templates; every direct use checks for null, and
     * lookups by the title "Java" find no tab in that case.
     */
    protected LineNumberTextArea javaTextArea = null;
    
    /**
     * Null under the same conditions as javaTextArea and only created in the constructor.
     */
    protected LineNumberTextArea junitTextArea = null;
    
    /**
     * Null until getLog first runs, which creates it and adds the Log tab.
     */
    protected LineNumberTextArea log;
    
    /**
     * Kept so showLog can select the Log tab by its component.
     */
    private JScrollPane logScroll;
    
    /**
     * Built only by updateText when the element is a system; several methods treat null as "no tag
     * support" and return early.
     */
    private TagTable tagTable;
    
    /**
     * Read-only view for the doc tab; links activated in it are passed to hyperlinkUpdate.
     */
    private final JEditorPane docPane = new JEditorPane();
    
    /**
     * Tabs are looked up by title, so the titles given to addTab must match those passed to
     * selectLine, getText and selectSourceText.
     */
    public final JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Draws and edits the view chosen in the navigation tree; its graph events come back to
     * handleGraphEvent.
     */
    public final FBGraphPanel canvas = new FBGraphPanel();
    
    /**
     * The scroll pane for the graphical display
     */
    public final JScrollPane canvasScroll = new JScrollPane(canvas);
    
    /**
     * The navigation pane - provides an overall view of all available FB 
     * elements..
     */
    public final JPanel navpane = new JPanel(new BorderLayout());
    
    /**
     * An inspectable tree of all the elements in the current library element
     */
    public final LibraryElementNavigator navTree;
    
    /**
     * The scroll-pane that scrolls the navigation tree
     */
    private final JScrollPane navScroll;
    
    /**
     * The current library element in this environment.
     */
    private LibraryElement libraryDocument;
    
    /**
     * The status panel - contains a status line and a progress bar.
     */
    public final Box statusPanel = new Box(BoxLayout.X_AXIS);
    
    /**
     * The top status line of the panel.
     */
    public final JLabel statusLine = new JLabel();
    
    /**
     * The progress bar on the top status line
     */
    public final JProgressBar progressBar = new JProgressBar();

    /**
     * The top pane of the panel, containing the status panel, the navigation 
     * pane and the canvas.
     */
    private final JPanel topPane = new JPanel();
    
    /**
     * Contains the navigation pane and the canvas.
     */
    public final JSplitPane topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
            navpane, canvasScroll);
    
    /**
     * Shared by every text area; when one loses the focus, the navigation tree takes it.
     */
    private final FocusListener focusGrabber = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            navTree.requestFocusInWindow();
        }
    };
    
    /**
     * The declaration the latest graph event or tree selection refers to; handleGraphEvent sets it
     * before its switch and valueChanged sets it from the node, and applyTag reads it, so it must
     * be assigned before applyTag runs.
     */
    public Declaration editedSpec;
    
    /**
     * Order matters here: navScroll must exist before initComponents adds it to navpane, and the
     * Java and JUnit areas must exist before updateText fills them.
     */
    public LibraryElementPanel(LibraryElement element) {
        super();
        libraryDocument = element;
        navTree = new LibraryElementNavigator(libraryDocument);
        navScroll = new JScrollPane(navTree);
        
        // This panel listens to the navTree.
        navTree.addTreeSelectionListener(this);
        navTree.addNavigationListener(this);

        canvas.setLibraryElement(element);
        initComponents();
        
        // The canvas is managed through this panel.
        canvas.addGraphListener(this);

        // Systems, segment types and templates count as basic and get no Java or JUnit tab.
        boolean isBasic = element instanceof SegmentType
                || (element instanceof fb.tools.System)
                || element.isTemplate();
        if (!isBasic) {
            // The Java and JUnit tabs are only created for elements that are
            // neither systems, segment types nor templates.
            javaTextArea = new LineNumberTextArea(60,80);
            javaTextArea.setEditable(false);
            tabbedPane.addTab("Java", new JScrollPane(javaTextArea));
            tabbedPane.addChangeListener(javaTextArea);
            
            junitTextArea = new LineNumberTextArea(60,80);
            junitTextArea.setEditable(false);
            // Uses the same focusGrabber as the XML and src areas.
            junitTextArea.getTextArea().addFocusListener(focusGrabber);
            tabbedPane.addTab("JUnit", new JScrollPane(junitTextArea));
            tabbedPane.addChangeListener(junitTextArea);
        }

        // Text is filled first; setUpTree then selects row 0, which fires valueChanged through the
        // listener added above and refreshes the text and canvas for that selection.
        updateText();
        setUpTree(libraryDocument);
        // Fitting runs last, after the tree selection has given the canvas a view to show.
        canvas.fitCanvas();
    }

    /**
     * Lays out the fixed tabs and the top area; the Java, JUnit, Tags and Log tabs are appended
     * later, so XML, src and doc always take the first three places.
     */
    private void initComponents() {
        // We need to keep a reference to ourselves for the listeners...
        final LibraryElementPanel me = this;
        
        setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        setLeftComponent(topPane);
        setRightComponent(tabbedPane);
        // The divider is placed at the current height less 225; with resize weight 1, any extra
        // height later goes to the top pane, and the tab area keeps its size.
        setDividerLocation(getHeight() - 225);
        setDividerSize(5);
        setOrientation(JSplitPane.VERTICAL_SPLIT);
        setResizeWeight(1);
        tabbedPane.addTab("XML", new JScrollPane(xmlTextArea));
        
        tabbedPane.addTab("src", new JScrollPane(srcTextArea));

        tabbedPane.addTab("doc", new JScrollPane(docPane));
        docPane.setEditable(false);
        docPane.addHyperlinkListener(this);
        // The property keyed by the element name supplies the page name, cut at its first dot; for
        // example, a value "Foo.java" gives "Foo.htm".
        String docLocation = FBLibrary.getProperty(libraryDocument.getName());
        try {
            docPane.setPage("http://fbdocs.example/doc/fb/rt/"+
                    docLocation.substring(0,docLocation.indexOf('.'))+".htm");
        } catch (IOException | NullPointerException e) {
            // Reached when the page cannot load or when no property exists, because substring on a
            // null value throws; the pane then shows a plain message.
            docPane.setText("On-line documentation for "+libraryDocument+" is unavailable.");
        }

        tabbedPane.addChangeListener(xmlTextArea);
        tabbedPane.addChangeListener(srcTextArea);

        statusLine.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        statusLine.setForeground(Color.black);
        statusPanel.add(statusLine);
        statusPanel.add(Box.createGlue());
        // The bar is 200 wide and exactly as tall as the status text, so the status row keeps its
        // height.
        progressBar.setPreferredSize(new Dimension(200, statusLine.getPreferredSize().height));
        statusPanel.add(progressBar);
        // Stays hidden until showProgress(true).
        progressBar.setVisible(false);
        navpane.add(navScroll, BorderLayout.CENTER);
        srcTextArea.setEditable(false);
        xmlTextArea.setEditable(false);

        // Return keyboard focus to the tree if focus is lost in the text panels.
        xmlTextArea.getTextArea().addFocusListener(focusGrabber);
        srcTextArea.getTextArea().addFocusListener(focusGrabber);

        topPane.setLayout(new BorderLayout());
        topPane.add(statusPanel, BorderLayout.NORTH);
        topPane.add(topSplit, BorderLayout.CENTER);
        topSplit.setDividerSize(5);
        // The navigation pane starts 150 pixels wide.
        topSplit.setDividerLocation(150);
        topSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        // Each resize of the scroll pane lets viewportResized grow the canvas to fill the new
        // space.
        canvasScroll.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {me.viewportResized();}
        });
    }

    /**
     * Handle an exception thrown during XML writing.
     * @param e the XMLException
     */
    public void writeXMLException(XMLException e) {
        xmlTextArea.selectLine(e.getLine()+1);
        FBElement el = e.getElement();
        // A Declaration makes every text tab jump to its lines; any other element just resets src
        // and Java to the top.
        if (el instanceof Declaration) {
            selectSourceOf((Declaration)el);
        } else {
            srcTextArea.setCaretPosition(0);
            if (javaTextArea != null) {
                javaTextArea.setCaretPosition(0);
            }
        }
        // The status is written last because selectSourceOf calls updateStatus, which would
        // otherwise overwrite the red error text.
        writeException(e);
    }

    /**
     * Handle an exception thrown while a library element is being created or 
     * modified.
     * @param e the Exception.
     */
    public void writeException(Throwable e) {
        java.awt.Toolkit.getDefaultToolkit().beep();
        // Keeps only the simple class name: for java.io.IOException, lastIndexOf finds the last
        // dot and leaves "IOException"; a name with no dot gives -1 and stays whole. A non-empty
        // message follows after " : ".
        String error = e.getClass().getName();
        int n = error.lastIndexOf('.');
        error = error.substring(n+1);
        String mess = e.getMessage();
        if (mess != null && !mess.isEmpty()) error += " : " + mess;
        statusLine.setForeground(Color.red);
        statusLine.setIcon(ImageIconBank.get("Stop16"));
        statusLine.setText(error);
    }

    /**
     * Update all source text panels to display source elements corresponding to
     * a given Declaration.
     * @param item The FB element - not necessarily a behavioural element (State
     * or Transition)
     */
    public void selectSourceOf(Declaration item) {
        // String.valueOf turns a null item into the text "null" instead of throwing.
        updateStatus(String.valueOf(item));
        
        if (canvas.getView().canSelectSource(item)) {
            selectLine("src", item.getSrcline());
            selectLine("Java", item.getJavaLine());
            // The XML line is clamped so that a negative value is never passed on.
            selectLine("XML", Math.max(0,item.getXMLline()));
        } else {
            selectLine("src", 0);
            selectLine("Java", 0);
            selectLine("XML", 0);
        }
        
        // Tag rows exist only for systems; for items that are not FBs, the table selection stays
        // as it was.
        if (tagTable == null) return;
        if (!(item instanceof FB)) return;
        // Go through the rows of the tagTable, until we find an entry
        // with the name of the FB
        ListSelectionModel selectionModel = tagTable.getSelectionModel();
        // When getTagName returns null, the table selection is cleared.
        String tname = Tag.getTagName((FB)item);
        if (tname == null) {
            selectionModel.clearSelection();
            return;
        }
        TableModel tmod = tagTable.getModel();
        int trows = tmod.getRowCount();
        // Scans column 0 for the first row equal to the tag name, then selects it and scrolls it
        // into view; with no match, the earlier selection remains.
        for (int i=0; i<trows; i++) {
            if (tname.equals(tmod.getValueAt(i,0))) {
                selectionModel.setSelectionInterval(i,i);
                tagTable.scrollRectToVisible(tagTable.getCellRect(i, 0, true));
                break;
            }
        }
    }

    /**
     * Update the source and XML text panels to show the library element in
     * this panel.
     */
    public void updateText() {
        // Both texts are rebuilt from the element on every call and both carets go back to the
        // top, so any earlier highlight is lost until selectLine runs again.
        xmlTextArea.setText(libraryDocument.toXMLString());
        srcTextArea.setText(libraryDocument.toSourceString());
        xmlTextArea.setCaretPosition(0);
        srcTextArea.setCaretPosition(0);
        if (libraryDocument instanceof fb.tools.System) {
            // The table and its tab are created once, on the first update of a system; later calls
            // only refresh it.
            if (tagTable == null) {
                tagTable = new TagTable((fb.tools.System)libraryDocument);
                tabbedPane.addTab("Tags", new JScrollPane(tagTable));
            }
            // If updateTags throws XMLException, the error is shown as an XML error, and the
            // structure-change event and column widths are skipped.
            try {
                tagTable.updateTags();
                ((TagListModel)tagTable.getModel()).fireTableStructureChanged();
                ((TagListModel)tagTable.getModel()).updateColumnWidths(tagTable);
            } catch (XMLException e) {
                writeXMLException(e);
            }
        } else {
            // Other elements have their Java and JUnit text rebuilt where those tabs exist, and
            // the Java tab is scrolled to the element's own line.
            if (javaTextArea != null) {
                javaTextArea.setText(FBCodeEmitter.toJavaString(libraryDocument));
                selectLine("Java", libraryDocument.getJavaLine());
            }
            if (junitTextArea != null) {
                junitTextArea.setText(FBCodeEmitter.toJUnitString(libraryDocument));
                junitTextArea.setCaretPosition(0);
            }
        }
    }

    /**
     * Select text in one of the internal text areas, and make it the current
     * text area. If text is not found, highlight the first line.
     * @param tabTitle the title of the tab to be used
     * @param text the text to select
     */
    public void selectSourceText(String tabTitle, String text) {
        // Unknown titles and tabs whose view is not a LineNumberTextArea, such as doc or Tags, are
        // ignored.
        Component tabContents = getTabContents(tabTitle);
        if (!(tabContents instanceof LineNumberTextArea)) return;
        LineNumberTextArea textArea = (LineNumberTextArea)tabContents;
        int n = textArea.getText().indexOf(text);
        if (n >= 0) textArea.selectText(n, n+text.length());
        else textArea.selectLine(1);
    }

    /**
     * When the viewport is resized, the canvas should be resized if that 
     * provides increased resolution  
     */
    void viewportResized() {
        // The canvas only grows: each side becomes the larger of its old preferred size and the
        // viewport size less 4. For example, 300x200 in a 500x150 viewport becomes 496x200, and
        // layout is redone only when the size changed.
        Dimension newsize = new Dimension();
        Dimension oldsize = canvas.getPreferredSize();
        Dimension vpsize = canvasScroll.getSize();
        newsize.height = Math.max(oldsize.height, vpsize.height-4);
        newsize.width = Math.max(oldsize.width, vpsize.width-4);
        if (!newsize.equals(oldsize)) {
            canvas.setPreferredSize(newsize);
            canvasScroll.invalidate();
            validate();
        }
    }

    // The canvas is managed through this panel
    @Override
    public void handleGraphEvent(FBGraphEvent e) {
        // Set before the switch, so applyTag and every branch see the declaration carried by this
        // event.
        editedSpec = e.getDeclaration();
        switch (e.getID()) {
        case 2000:
            // Update the source selection for the declaration.
            selectSourceOf(editedSpec);
            return;
        case 2001:
            // Refresh the XML text only; do not reload the canvas.
            xmlTextArea.setText(libraryDocument.toXMLString());
            selectSourceOf(editedSpec);
            return;
        case 2002:
            // Select the source of the declaration selected in the tree.
            NavigationTreeNode node = (NavigationTreeNode)navTree.getLastSelectedPathComponent();
            Object decl = node.getUserObject();
            if (decl instanceof Declaration) selectSourceOf((Declaration)decl);
            return;
        case 2003:
            // A declaration was edited.
            applyTag();
            updateText();
            // The tree learns of the change first, the text selection follows, and the canvas is
            // refreshed last.
            navTree.elementEdited(editedSpec);
            selectSourceOf(editedSpec);
            canvas.refresh(editedSpec);
            return;
        case 2004:
            // A declaration was added.
            applyTag();
            updateText();
            navTree.elementAdded(editedSpec);
            selectSourceOf(editedSpec);
            canvas.refresh(editedSpec);
            return;
        case 2005:
            // A declaration was deleted.
            navTree.elementDeleted(editedSpec);
            // Calling valueChanged with null reloads the panel as for a fresh selection, even
            // though no selection event occurred.
            valueChanged(null);
            return;
        case 2008:
            // A mapping's destination changed: select the target resource.
            Mapping mapping = (Mapping)editedSpec;
            // The destination is split at dots into a device name and a resource name, e.g.
            // "D1.R1" gives D1 and R1; the element is cast to a system here.
            String[] targetNames = mapping.getDestination().split("\\.");
            Device device = ((fb.tools.System)libraryDocument).deviceNamed(targetNames[0]);
            Resource resource = device.getResources().elementNamed(targetNames[1]);
            NavigationTreeNode rootNode = (NavigationTreeNode)navTree.getModel().getRoot();
            // Selecting the resource node fires valueChanged, so the canvas has switched view
            // before the mapping is refreshed and its source selected.
            navTree.setSelectionPath(new TreePath(rootNode.getNodeForObject(resource).getPath()));
            canvas.refresh(mapping);
            selectSourceOf(mapping);
            return;
        case 2009:
            // A mapping's source changed: select the source application.
            mapping = (Mapping)editedSpec;
            // Only the part before the first dot of the source is used, as the application name.
            String[] sourceNames = mapping.getSource().split("\\.");
            Application app = ((fb.tools.System)libraryDocument).applications.elementNamed(sourceNames[0]);
            rootNode = (NavigationTreeNode)navTree.getModel().getRoot();
            navTree.setSelectionPath(new TreePath(rootNode.getNodeForObject(app).getPath()));
            canvas.refresh(mapping);
            selectSourceOf(mapping);
        }
    }

    /**
     * If editedSpec is an instance of a TAGIN or TAGOUT, and tagTable is not
     * null, then manipulate the Tag with the same name as the edited specifier,
     * so as to ensure consistent editing.
     */
    private void applyTag() {
        // Acts only on TAGIN and TAGOUT FBs in a system with a tag table; the tag with the FB's
        // name, if there is one, writes its settings into the FB.
        if (tagTable == null) return;
        if (!(editedSpec instanceof FB)) return;
        FB fb = (FB)editedSpec;
        String type = fb.getType();
        if (!(type.equals("TAGIN") || type.equals("TAGOUT"))) return;
        Tag t = ((TagListModel)tagTable.getModel()).tagNamed(fb.getName());
        if (t != null) t.applyTo(fb);
    }

    /**
     * Get the single XML text area of this panel.
     * @return The XML text area
     */
    public LineNumberTextArea getXmlTextArea() {
        return xmlTextArea;
    }

    /**
     * Get the currently selected source area. This is distinct from the XML 
     * text area insofar as there may be many source areas (for example Java and
     * JUnit) but only one for the XML
     * @return The currently displayed source 
     */
    public LineNumberTextArea getCurrentTextArea() {
        // Returns null when no tab is selected, when the tab component is not a scroll pane, or
        // when its view is not a LineNumberTextArea, as with doc or Tags.
        int tabIndex = tabbedPane.getSelectedIndex();
        if (tabIndex < 0) return null;
        Component tabScroll = tabbedPane.getComponentAt(tabIndex);
        if (!(tabScroll instanceof JScrollPane)) return null;
        Component tabComponent = ((JScrollPane)tabScroll).getViewport().getView();
        if (tabComponent instanceof LineNumberTextArea) {
            return (LineNumberTextArea)tabComponent;
        } else {
            return null;
        }
    }

    /**
     * Get the tag editor for this panel. This will be null if the 
     * library element is not a system specifier.
     * @return the tag editor.
     */
    public TagTable getTagTable() {
        return tagTable;
    }

    /**
     * Get the currently selected Tag. This is only relevant if the tag table is visible.
     * @return the currently selected Tag
     */
    public Tag getSelectedTag() {
        if (!isTagTableVisible()) return null;
        // With no row selected, getSelectedRow gives -1, and that value is passed straight to
        // tagAt.
        return ((TagListModel)tagTable.getModel()).tagAt(tagTable.getSelectedRow());
    }

    /**
     * Does this editor currently have its Tag table visible?
     * @return true if the tag table is visible, otherwise false;
     */
    public boolean isTagTableVisible() {
        if (tagTable == null) return false;
        int n = tabbedPane.getSelectedIndex();
        if (n < 0) return false;
        // Counts as visible only when the Tags tab is the selected tab, not merely when it exists.
        return "Tags".equals(tabbedPane.getTitleAt(n));
    }

    /**
     * Get a log window, first creating it and making it visible if necessary.
     * @return the log window
     */
    public LineNumberTextArea getLog() {
        // The Log tab is added on first use only; later calls return the same area.
        if (log == null) {
            log = new LineNumberTextArea(60,80);
            log.setEditable(true);
            logScroll = new JScrollPane(log);
            tabbedPane.addTab("Log",logScroll);
        }
        return log;
    }

    /**
     * Force the log window to be visible.
     */
    public void showLog() {
        getLog();
        // Selecting by component works because getLog has just made sure logScroll is set.
        tabbedPane.setSelectedComponent(logScroll);
    }

    /**
     * Show the user that some significant process is engaged, by showing an
     * indeterminate progress bar on the status line; hide it again when show
     * is false.
     * <p>
     * To show that a process has begun, we call showProgress(true), and when that
     * process is complete, call showProgress(false).
     * @param show whether to display the progress bar.
     */
    public void showProgress(boolean show) {
        // Indeterminate mode means no progress values have to be supplied.
        progressBar.setIndeterminate(show);
        progressBar.setVisible(show);
    }

    /**
     * Update the status line with a new message.
     * @param message the new mesage.
     */
    public void updateStatus(String message) {
        // Clears any red colour and stop icon left behind by writeException.
        statusLine.setForeground(Color.BLACK);
        statusLine.setIcon(null);
        statusLine.setText(message);
    }

    /**
     * Set up the navigation tree with nodes corresponding to the current library element.
     * Reselect the first element of the list, usually the library element itself.
     * @param element the library element to navigate
     */
    public void setUpTree(LibraryElement element) {
        // Replaces the whole model; selecting row 0 after expandAll fires valueChanged for the
        // root node.
        navTree.setModel(new DefaultTreeModel(LibraryElementNode.forLibraryElement(element)));
        navTree.expandAll();
        navTree.setSelectionRow(0);
    }
    
    /*-------------------------------------------------------------------------
     * The following methods are provided to hide certain implementation details
     * of the LibraryElementPanel, so as to maintain future flexibility with
     * respect to its implementation.
     *-------------------------------------------------------------------------*/
    
    public Component getTabContents(String tabTitle) {
        try {
            // indexOfTab gives -1 for an unknown title, getComponent(-1) then throws
            // ArrayIndexOutOfBoundsException, and null is returned; the cast expects every tab to
            // be a JScrollPane, as all addTab calls here supply.
            return ((JScrollPane)tabbedPane.getComponent(tabbedPane.indexOfTab(tabTitle))).getViewport().getView();
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
    
    /**
     * Get the text from the status text area corresponding to the named tab;
     * possible values are "XML", "src", "Java", "JUnit", "Tags" and "Log". It 
     * also makes no sense to pass the "doc" tab.
     * @param tabTitle the title of the selected text area.
     * @return the text being displayed in that tab.
     */
    public String getText(String tabTitle) {
        // Returns an empty string, never null, for unknown titles and for tabs that are not text.
        Component textArea = getTabContents(tabTitle);
        if (textArea instanceof LineNumberTextArea) {
            return ((LineNumberTextArea)textArea).getText();
        } else {
            return "";
        }
    }
    
    /**
     * Select and highlight a line in one of the status text areas.
     * @param tabTitle the title of the selected text area.
     * @param line the line to be highlighted.
     */
    public void selectLine(String tabTitle, int line) {
        // Unknown titles, such as "Java" on a basic element, are silently ignored.
        Component textArea = getTabContents(tabTitle);
        if (textArea instanceof LineNumberTextArea) {
            ((LineNumberTextArea)textArea).selectLine(line);
        }
    }
    
    /**
     * Get the user object of the last selected TreeNode.
     * @return the user object.
     */
    public Object getUserObject() {
        // Requires a current tree selection.
        return ((NavigationTreeNode)navTree.getLastSelectedPathComponent()).getUserObject();
    }

    /**
     * Get the source text area of this panel.
     * @return the source text area
     */
    public LineNumberTextArea getSrcTextArea() {
        return srcTextArea;
    }

    /**
     * Get the displayed library element.
     * @return the displayed library element.
     */
    public LibraryElement getLibraryElement() {
        return libraryDocument;
    }

    // React to the movement of the tree selection; update the panel
    // as though a new library document had been selected.
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // e is null when this is called directly, e.g. after a deletion.
        if (e == null || e.isAddedPath()) {
            // Deselection events do nothing; the text is regenerated before the view, editor and
            // selection change.
            updateText();
            NavigationTreeNode node = (NavigationTreeNode) navTree.getLastSelectedPathComponent();
            // The node decides which declaration is edited, which view the canvas shows and which
            // editor it uses.
            editedSpec = node.getDeclarationToEdit();
            canvas.show(node.getView(canvas));
            FBGraphEditorInterface editor = node.getEditor(canvas);
            canvas.setEditor(editor);
            if (editor != null) {
                JViewport viewport = canvasScroll.getViewport();
                // From here on the editor tracks viewport changes, and it is sent one event at
                // once so it starts in step with the current viewport.
                viewport.addChangeListener(editor);
                editor.stateChanged(new ChangeEvent(viewport));
            }
            selectSourceOf(editedSpec);
            // The XML selector refines the selection: a Declaration selects its lines, a String is
            // searched for in the XML text, and anything else resets every tab through
            // selectSourceOf(null) and then restores the status text to the edited declaration.
            Object xmlSelector = node.getXMLSelector();
            if (xmlSelector instanceof Declaration) {
                selectSourceOf((Declaration)xmlSelector);
            } else if (xmlSelector instanceof String) {
                selectSourceText("XML", (String)xmlSelector);
            } else {
                selectSourceOf(null);
                updateStatus(String.valueOf(editedSpec));
            }
        }
    }

    /**
     * Handle an edit, addition or deletion made in the navigation tree.
     * @param e the navigation event; its source is the affected tree node
     */
    @Override
    public void handleNavigationEvent(NavigationEvent e) {
        // The event source is the tree node that was changed.
        NavigationTreeNode node = (NavigationTreeNode)e.getSource();
        switch (e.getID()) {
        case 2003:
        case 2004:
            // A node was edited or added.
            Object userObject = node.getUserObject();
            // The canvas is refreshed before the text is regenerated, and only when the node holds
            // a Declaration.
            if (userObject instanceof Declaration)
                canvas.refresh((Declaration)userObject);
            updateText();
            Object xmlSelector = node.getXMLSelector();
            if (xmlSelector instanceof Declaration) {
                selectSourceOf((Declaration)xmlSelector);
            } else if (xmlSelector instanceof String) {
                selectSourceText("XML",(String)xmlSelector);
            }
            return;
        case 2005:
            // A node was deleted.
            navTree.setSelectionInterval(0, 0);
            break;
        default:
            break;
        }
    }

    /**
     * Display a message in the status line. This is equivalent to updateStatus, 
     * but leaves the icon unchanged.
     * @param message the message to be displayed
     */
    public void log(String message) {
        // Unlike updateStatus, the icon is left alone, so a stop icon from writeException can stay
        // beside a black message.
        statusLine.setForeground(Color.BLACK);
        statusLine.setText(message);
    }
    
    /**
     * Handle a hyper-link, by activating it.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only ACTIVATED events open help; hover enter and exit events are ignored.
        if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
            HelpAction.showHelp(null, e.getURL().toString());
        }
    }

}
