package fb.tools.swing.editor;

import fb.library.FBLibrary;
import fb.library.ZipLibrary;
import fb.rt.FBInstance;
import fb.rt.hmi.FRAME_DEVICE;
import fb.tools.Declaration;
import fb.tools.Device;
import fb.tools.FBJPreferences;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.tools.Parameter;
import fb.tools.RunnableElement;
import fb.tools.emit.FBHTMLEmitter;
import fb.tools.graphics.FBGraphEvent;
import fb.tools.graphics.FBGraphListener;
import fb.tools.graphics.FBGraphPanel;
import fb.tools.swing.ImageIconBank;
import fb.tools.swing.LibraryElementPanel;
import fb.tools.swing.LineNumberTextArea;
import fb.tools.swing.editor.actions.CloseTabAction;
import fb.tools.swing.editor.actions.EditPreferencesAction;
import fb.tools.swing.editor.actions.FindAction;
import fb.tools.swing.editor.actions.HelpAction;
import fb.tools.swing.editor.dialogs.SaveDialog;
import fb.tools.swing.tree.NavigationEvent;
import fb.tools.swing.tree.NavigationListener;
import fb.tools.swing.tree.NavigationTreeNode;
import fb.xml.XMLException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.xml.sax.SAXException;

/**
 * Editor frame for authoring and testing library elements such as Function
 * Block types and Systems. Shows a library navigator on the left and one tab
 * per opened library element on the right. Launches Systems and Devices as
 * separate Java processes and tests Function Block types through the
 * TestManager.
 */
public class FBEditor extends JFrame implements FBGraphListener,
		FBLogger, NavigationListener {
	/**
	 * Zero insets for icon buttons.
	 */
	public static final Insets ICON_BUTTON_MARGIN = new Insets(0, 0, 0, 0);

	/**
	 * Project-wide constant equal to System.getProperty("path.separator").
	 */
	public static final String PATH_SEPARATOR = System
			.getProperty("path.separator");

	/**
	 * Project-wide constant equal to System.getProperty("line.separator").
	 */
	static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Project-wide constant equal to "Done." plus LINE_SEPARATOR.
	 */
	static final String DONE_MESSAGE = "Done." + LINE_SEPARATOR;

	public final LibraryNavigator libTree;
	public final JTabbedPane tabbedPane = new JTabbedPane();
	public final JScrollPane libTreePane;
	private final JSplitPane topLevelSplitPane;
	public final Hashtable<String, String> oldXML = new Hashtable<String, String>(16, .75f);

	/**
	 * Launched processes, keyed by the System name, or by the library element
	 * name followed by a period and the Device name.
	 */
	final Hashtable<String, Process> processes = new Hashtable<String, Process>(8, .75f);

	/**
	 * Reused for every launched process.
	 */
	private final List<String> commands = new Vector<String>(32);
	final ProcessBuilder processBuilder = new ProcessBuilder(commands);

	/**
	 * Runs one monitor per launched process, waiting for its termination.
	 * 
	 * @see #processes
	 */
	final ExecutorService processMonitors = Executors.newCachedThreadPool();

	/**
	 * Message shown after a successful compilation.
	 */
	private final String[] COMPILATION_SUCCEEDED_MESSAGE = {
			"If you have already loaded and run a previous version of this class,",
			"exit and restart the FBEditor before testing the new version." };
	final TestManager testManager = new TestManager(this);

	private final JMenuBar toolbar = new JMenuBar();
	final JButton saveAsButton = new JButton(new AbstractAction(null, ImageIconBank.get("SaveAs16")) {
		public void actionPerformed(ActionEvent e) {
			fileSaveAs(getSpec());
		}
	});
	public final JButton findButton = new JButton(new FindAction(this));
	final JButton preferencesButton = new JButton(new EditPreferencesAction(this));
	final JMenu helpMenu = new JMenu();
	private final TransferHandler importHandler = new TransferHandler() {
		public boolean canImport(TransferSupport support) {
			if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				return false;
			int copyAction = DnDConstants.ACTION_COPY & support.getSourceDropActions();
			if (copyAction != DnDConstants.ACTION_COPY)
				return false;
			support.setDropAction(DnDConstants.ACTION_COPY);
			return true;
		}

		@SuppressWarnings("unchecked")
		public boolean importData(TransferSupport support) {
			if (!canImport(support))
				return false;
			Transferable t = support.getTransferable();
			List<File> list;
			try {
				list = (List<File>) t
						.getTransferData(DataFlavor.javaFileListFlavor);
			} catch (UnsupportedFlavorException ufe) {
				return false;
			} catch (IOException ioe) {
				return false;
			}
			// Extension of file name must agree with one of
			// the types maintained on the FileLibrary.
			for (File file : list) {
				String name = file.getName();
				String specParts[] = name.split("\\.");
				String suffix;
				if (specParts.length < 2)
					return showSuffixMessage(file);
				// Test to see if library element is already open in Editor
				for (int i = 0; i < tabbedPane.getTabCount(); ++i) {
					if (tabbedPane.getTitleAt(i).equals(specParts[0])) {
						JOptionPane.showMessageDialog(null, specParts[0]
								+ " is already open.", "Can't import "
								+ file.getName(),
								JOptionPane.WARNING_MESSAGE);
						return false;
					}
				}
				suffix = "." + specParts[specParts.length - 1];
				boolean suffixFound = false;
				for (String ending : FBLibrary.SUFFIXES) {
					if (ending.equals(suffix)) {
						suffixFound = true;
						break;
					}
				}
				if (!suffixFound)
					return showSuffixMessage(file);
				try (FileReader fr = new FileReader(file)) {
					LibraryElement newSpec = LibraryElement.parseXML(fr);
					openInTab(newSpec);
					oldXML.put(newSpec.getName(), "");
				} catch (SAXException saxx) {
					JOptionPane.showMessageDialog(null, saxx
							.getMessage(), "Can't import " + file.getName(),
							JOptionPane.WARNING_MESSAGE);
					return false;
				} catch (IOException iox) {
					JOptionPane.showMessageDialog(null, iox
							.getMessage(), "Can't import " + file.getName(),
							JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
			return true;
		}
	};

	private final String productName;
	private final String productWebBase;

	/**
	 * Build the editor frame for the given product, loading preferences and
	 * restoring the window bounds from them.
	 */
	public FBEditor(String product) {
		super(product + " Editor from Example Controls Inc");
		productName = product;
		productWebBase = "http://www.vendor.example/"
				+ product.toLowerCase() + '/';
		// Initialize data, models, etc
		FBJPreferences.loadPrefs("editor.ini");
		FBLibrary.setFileLibrary(new FBLibrary());
		FBLibrary.setZipLibrary(new ZipLibrary());

		// User interface components for navigating Library Elements from left,
		// updating components on the right.
		libTree = new LibraryNavigator();
		libTreePane = new JScrollPane(libTree);
		libTree.setDragEnabled(true);

		libTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Object comp = libTree.getLastSelectedPathComponent();
				if (!(comp instanceof DefaultMutableTreeNode)) {
					return;
				}
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) comp;
				final String nodeName = node.getUserObject().toString();
				// Don't open the same Spec twice.
				int n = tabbedPane.getTabCount();
				for (int i = 0; i < n; ++i) {
					if (tabbedPane.getTitleAt(i).equals(nodeName)) {
						tabbedPane.setSelectedIndex(i);
						return;
					}
				}
				if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 2)
					openComponent(nodeName);
				else
					if (e.getButton() == MouseEvent.BUTTON3
						&& e.getClickCount() == 1
						&& FBLibrary.isFileLibraryElement(nodeName)) {
						JPopupMenu popup = new JPopupMenu();
						popup.add(new JMenuItem(new AbstractAction("Delete",
								ImageIconBank.get("Delete16")) {
							public void actionPerformed(ActionEvent a) {
								deleteLibraryElement(node, nodeName);
							}
						}));
						popup.show(libTree, e.getX(), e.getY());
					}
			}
		});
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int selector = tabbedPane.getSelectedIndex();
				int tabCount = tabbedPane.getTabCount();

				for (int t = 0; t < tabCount; ++t) {
					Box box = (Box) tabbedPane.getTabComponentAt(t);
					// The tab component may not be set yet
					if (box != null) {
						JButton button = (JButton) box.getComponent(2);
						button.setEnabled(t == selector);
					}
				}

				// Scroll the navigation tree to match (and show) the active tab
				if (selector >= 0)
					libTree.selectPathTo(tabbedPane.getTitleAt(selector));
			}
		});
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(toolbar, BorderLayout.NORTH);
		leftPanel.add(libTreePane);
		topLevelSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				leftPanel, tabbedPane);
		topLevelSplitPane.setDividerLocation(200);
		add(topLevelSplitPane);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		final FBEditor me = this;
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				me.closeWindow();
			}
		});
		setIconImage(ImageIconBank.get("editor").getImage());
		setFont(new Font("Dialog", Font.PLAIN, 12));
		fillMenuBar();
		setBounds(FBJPreferences.getBounds());
		setName("EditorFrame");
		setTransferHandler(importHandler);
		setVisible(true);
	}

	/**
	 * Kill a named process - which could be running a System or Device in a
	 * separate JVM.
	 */
	public void shutDown(String parentDotDeviceOrName) {
		// remove returns null if the process is no longer recorded
		Process process = processes.remove(parentDotDeviceOrName);
		if (process != null)
			process.destroy();
	}

	/**
	 * Close all tabs, asking about unsaved changes. If all tabs are closed,
	 * kill all launched processes, close the test frames and dispose this
	 * window.
	 */
	public void closeWindow() {
		while (tabbedPane.getTabCount() > 0) {
			tabbedPane.setSelectedIndex(0);
			if (!closeCurrentTab())
				return;
		}

		processMonitors.shutdownNow();

		Enumeration<String> processNames = processes.keys();
		while (processNames.hasMoreElements()) {
			String processName = processNames.nextElement();
			// Destroy process and purge from records, unless its interrupted monitor already did
			shutDown(processName);
		}
		// Iterate over a copy, since the original is modified in the loop
		Vector<FBInstance> fbs = new Vector<FBInstance>(testManager.fbs);
		for (FBInstance fb : fbs) {
			testManager.fbs.remove(fb);

			JFrame testFrame = (JFrame) ((FRAME_DEVICE) fb).getContainer();
			testFrame.dispatchEvent(new WindowEvent(testFrame,
					WindowEvent.WINDOW_CLOSING));
		}
		dispose();
	}

	/**
	 * Fill the toolbar with the Save As, Find and Preferences buttons and the
	 * Help menu.
	 */
	protected void fillMenuBar() {
		saveAsButton.setToolTipText("Save As...");
		saveAsButton.setMargin(ICON_BUTTON_MARGIN);
		saveAsButton.setEnabled(false);
		toolbar.add(saveAsButton);

		findButton.setEnabled(false);
		findButton.setMargin(ICON_BUTTON_MARGIN);
		findButton.setToolTipText("Find...");
		toolbar.add(findButton);

		preferencesButton.setMargin(ICON_BUTTON_MARGIN);

		toolbar.add(preferencesButton);

		// Help menu shown as an icon in the toolbar
		helpMenu.setIcon(ImageIconBank.get("Help16a"));
		helpMenu.setToolTipText("Help...");
		helpMenu.add(new JMenuItem(new HelpAction(this, "Help16", "How To...",
				"fbdk2/howto.htm")));

		helpMenu.add(new JMenuItem(new HelpAction(this, "TipOfTheDay16",
				"Design Patterns", "despats/index.htm")));

		helpMenu.add(new HelpAction(this, "editor", productName
				+ " Home Page", productWebBase + "index.htm"));

		helpMenu.add(new HelpAction(this, "WebComponent16", "About "
				+ productName, productWebBase + "about.htm"));

		helpMenu.addSeparator();

		helpMenu.add(new HelpAction(this, "fbicon", "FBNavigator",
				"navigator.htm"));

		helpMenu.add(new HelpAction(this, "WebComponent16",
				"Compliance Profile", "ita/index.htm"));

		helpMenu.add(new HelpAction(this, "WebComponent16",
				"FBDK Group", "http://groups.google.com/group/fbdk/"));

		helpMenu.add(new HelpAction(this, "WebComponent16",
				"FBDK 2 Blog", "http://blog.vendor.example/"));

		helpMenu.add(new HelpAction(this, "WebComponent16",
				"Example Controls Inc",
				"http://www.vendor.example"));

		toolbar.add(helpMenu);
	}

	/**
	 * Select the tab of the named library element, or load it and open it in
	 * a new tab.
	 * 
	 * @see #closeCurrentTab()
	 */
	public void openComponent(String cname) {
		int n = tabbedPane.getTabCount();
		for (int i = 0; i < n; ++i) {
			if (tabbedPane.getTitleAt(i).equals(cname)) {
				tabbedPane.setSelectedIndex(i);
				return;
			}
		}
		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			openInTab(LibraryElement.get(cname));
		} catch (XMLException x) {
			writeException(x);
		}
		setCursor(oldCursor);
	}

	/**
	 * Show the exception's message in an error dialog titled with the
	 * exception's class name.
	 */
	private void writeException(Exception x) {
		JOptionPane.showMessageDialog(
		// this editor frame
				this,
				// message from Java Exception
				x.getMessage(),
				// something to show that the Exception is in there
				"ERROR: " + x.getClass().getName(),
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * @return library element of the currently visible panel, or null if no
	 *         tabs found.
	 */
	public LibraryElement getSpec() {
		return getPanel() == null ? null : getPanel().getLibraryElement();
	}

	/**
	 * @return Component resident in active tab of tabbed pane as a Panel, or
	 *         null if no tabs found.
	 */
	public LibraryElementPanel getPanel() {
		return (LibraryElementPanel) tabbedPane.getSelectedComponent();
	}

	/**
	 * Open library elements selected on the canvas, and start or stop Devices
	 * on request from the canvas.
	 * 
	 * @see #openInTab(LibraryElement)
	 */
	public void handleGraphEvent(FBGraphEvent graphEvent) {
		int id = graphEvent.getID();
		Object source = graphEvent.getSource();
		switch (id) {
		case 2006: // open library element
			if (source instanceof LibraryElement)
				openComponent(((LibraryElement) source).getName());
			return;
		case 2010: // start device
			Device device = (Device) source;
			device.setRunning(launchDevice(device));
			getPanel().canvas.refresh(device);
			return;
		case 2011: // stop device
			device = (Device) source;
			shutDown(getSpec().getName() + '.'
					+ device.getName());
			device.setRunning(false);
			getCanvas().refresh(device);
			return;
		default:
			return;
		}
	}

	/**
	 * Get the Canvas for the panel currently bridging the LibraryElement held
	 * in this Editor.
	 * 
	 * @return FBGraphPanel instance associated to active JPanel, or null if
	 *         none.
	 */
	public FBGraphPanel getCanvas() {
		LibraryElementPanel panel = getPanel();
		return panel == null ? null : panel.canvas;
	}

	/**
	 * Provide an audible alert from modal warning dialogs.
	 */
	public void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Write a message to the current panel, and also to its log if enabled.
	 * 
	 * @see LineNumberTextArea#append(String)
	 */
	public void log(String s, boolean isLoggingEnabled) {
		LibraryElementPanel pnl = getPanel();
		if (pnl == null) {
			return;
		}
		pnl.log(s);
		if (isLoggingEnabled)
			pnl.getLog().append(s);
	}

	/**
	 * Beep and show the exception in the current panel, as an XML error if
	 * this is an XMLException.
	 */
	public void log(Throwable e) {
		beep();
		LibraryElementPanel panel = getPanel();
		if (panel == null) {
			return;
		}
		if (e instanceof XMLException)
			getPanel().writeXMLException((XMLException) e);
		else
			getPanel().writeException(e);
	}

	/**
	 * Close the current tab, asking first whether to discard unsaved changes.
	 * 
	 * @return false if the user chose to keep the tab open
	 */
	public boolean closeCurrentTab() {
		LibraryElement spc = getSpec();
		String specName = spc.getName();
		final String newXML = spc.toXMLString();
		if (!newXML.equals(oldXML.get(spc.getName()))) {
			beep();
			String mess = "Discard changes in " + specName
					+ "?";
			int ans = JOptionPane.showConfirmDialog(this, mess,
					"Unsaved changes in " + specName,
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
					null);
			if (ans != JOptionPane.YES_OPTION) {
				return false;
			}
			LibraryElement.LoadedSpecs.remove(spc);
		}
		tabbedPane.remove(getPanel());
		// Nothing left to find or save
		if (tabbedPane.getTabCount() <= 0) {
			findButton.setEnabled(false);
			saveAsButton.setEnabled(false);
		}
		return true;
	}

	/**
	 * Renumber the lines of the current panel's log.
	 */
	public void refreshLog() {
		LibraryElementPanel pnl = getPanel();
		if (pnl == null) {
			return;
		}

		pnl.getLog().renumber();
	}

	/**
	 * Show the log of the current panel.
	 */
	public void showLog() {
		LibraryElementPanel pnl = getPanel();
		if (pnl != null)
			pnl.showLog();
	}

	/**
	 * Get the text of the named tab in the current panel.
	 * 
	 * @return the text, or an empty String if there is no panel.
	 * @param tabTitle
	 *            title of tabpanel from whose JTextArea to retrieve String
	 *            content
	 */
	public String getText(String tabTitle) {
		LibraryElementPanel panel = getPanel();
		return panel == null ? "" : panel.getText(tabTitle);
	}

	/**
	 * Launch the Device in a separate JVM, prepending "sudo" on Linux. <br>
	 * The command is:<br>
	 * <code>java -jar device.jar deviceName deviceType {parameterName parameterValue}</code>
	 * 
	 * @param device
	 *            Device instance to launch
	 * @return true if the process was started
	 */
	boolean launchDevice(Device device) {
		commands.clear();
		// sudo only on Linux
		if (System.getProperty("os.name").equals("Linux")) {
			commands.add("sudo");
		}
		commands.add(FBJPreferences.getJava());
		commands.add("-jar");
		commands.add("device.jar");
		commands.add(device.getName());
		commands.add(device.getType());
		for (Parameter parm : device.parameters) {
			commands.add(parm.getName());
			commands.add(parm.getValue());
		}

		String processName = getSpec().getName() + '.'
				+ device.getName();
		return launchJavaProcess(processName, device);
	}

	/**
	 * Handle requests from the navigation tree of the current library element:
	 * <ul>
	 * <li>Rename the tab after a rename.</li>
	 * <li>Run a System, or test an FB type.</li>
	 * <li>Stop a System.</li>
	 * </ul>
	 */
	public void handleNavigationEvent(NavigationEvent e) {
		NavigationTreeNode node = (NavigationTreeNode) e.getSource();
		if (node.getUserObject() != getSpec())
			return;
		LibraryElement spec = getSpec();
		int n;
		switch (e.getID()) {
		case 2003: // rename
			n = tabbedPane.getSelectedIndex();
			String label = spec.getName();
			tabbedPane.setTitleAt(n, label);
			Box tabHeader = (Box) tabbedPane.getTabComponentAt(n);
			JLabel tabLabel = (JLabel) tabHeader.getComponent(0);
			tabLabel.setText(label);
			return;
		case 2010: // run
			if (spec instanceof fb.tools.System) {
				fb.tools.System system = (fb.tools.System) spec;
				system.setRunning(launchSystem(system));
				getCanvas().refresh(system);
			} else {
				FBType fbType = (FBType) spec;
				Point org = getCanvas().getLocationOnScreen();
				Rectangle bounds = getCanvas().getDrawingBounds();
				bounds.translate(bounds.width + org.x, org.y);
				testManager.launch(fbType, bounds);
				getCanvas().refresh(fbType);
			}
			return;
		case 2011: // stop
			fb.tools.System system = (fb.tools.System) spec;
			shutDown(system.getName());
			system.setRunning(false);
			getCanvas().refresh(system);
			return;
		}
	}

	/**
	 * Save the library element in the formats chosen in the SaveDialog (XML,
	 * HTML, PNG, JUnit, Java), compiling the Java source where applicable.
	 * Progress and errors go to the log.
	 * 
	 * @param spec
	 *            library element to save
	 */
	void fileSaveAs(LibraryElement spec) {
		LibraryElementPanel panel = getPanel();
		String specName = spec.getName();
		String newXML = spec.toXMLString();
		panel.getXmlTextArea().setText(newXML);
		if (spec.versions.isEmpty()) {
			JOptionPane.showMessageDialog(this,
					"You must enter at least one Version for this library element.", "No Versions for " + specName, JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		SaveDialog dialog = new SaveDialog(this, spec);
		dialog.showCentered();
		if (dialog.wasCancelled())
			return;

		panel.showProgress(true);
		showLog();
		if (dialog.isHeaderChanged()) {
			newXML = spec.toXMLString();
			panel.updateText();
			panel.selectSourceOf(spec.compilerInfo);
		}
		String packageName = dialog.getPackage();
		String fileName = spec.getName() + '.'
				+ spec.xmlFileType();

		try {
			if (dialog.xmlbox.isSelected()) {
				log("Saving " + fileName + "...", true);
				FBLibrary.getFileLibrary().saveAsXML(packageName, fileName, newXML);
				oldXML.put(spec.getName(), newXML);
				libTree.updateModel(specName);
				log(DONE_MESSAGE, true);
			}
			if (dialog.htmlbox.isSelected()) {
				fileName = spec.getName() + ".htm";
				log("Saving " + fileName + "...", true);
				FBHTMLEmitter emitter = new FBHTMLEmitter();
				emitter.emit(spec);
				FBLibrary.getFileLibrary().saveAsHTML(packageName, fileName, emitter.toString());
				log(DONE_MESSAGE, true);
			}
			if (dialog.pngbox.isSelected()) {
				fileName = panel.canvas.getEditor().getContainmentHierarchy()
						+ ".png";
				log("Saving " + fileName + "...", true);
				FBLibrary.getFileLibrary().saveAsPNG(packageName, fileName,
						panel.canvas.getImage());
				log(DONE_MESSAGE, true);
			}
			if (dialog.junitbox.isSelected()) {
				fileName = spec.getName() + "Test.java";
				log("Saving " + fileName + "...", true);
				FBLibrary.getFileLibrary().saveAsJUnit(packageName, fileName, getText("JUnit"));
				log(DONE_MESSAGE, true);
			}
			if (dialog.javabox.isSelected()) {
				fileName = spec.getName() + ".java";
				log("Saving " + fileName + "...", true);
				File javaFile = FBLibrary.getFileLibrary().saveAsJava(packageName, fileName, getText("Java"));
				log(DONE_MESSAGE, true);
				if (new File(".settings").exists()) {
					log("Close this application, return to Eclipse and Refresh the project to compile this file.", true);
				} else {
					compile(javaFile);
				}
			}
		} catch (IOException iox) {
			log(iox.getMessage(), true);
			JOptionPane.showMessageDialog(this, "Consult the Log for details.", "Operation Failed!", JOptionPane.ERROR_MESSAGE);
		}
		refreshLog();
		panel.showProgress(false);
	}

	/**
	 * Rename the file of the given library element, replacing its suffix with
	 * ".bakXX", after prompting the user for confirmation, and update the
	 * library index and the tree.
	 * 
	 * @param node
	 *            corresponding to library element
	 * @param libraryElementName
	 *            name of library element to be deleted (renamed)
	 */
	void deleteLibraryElement(final DefaultMutableTreeNode node,
			final String libraryElementName) {
		String[] message = { "Delete " + libraryElementName + '?',
				"It will be renamed to " + libraryElementName + ".bakXX" };
		int result = JOptionPane.showConfirmDialog(this, message,
				"Delete Library Element", JOptionPane.OK_CANCEL_OPTION);
		if (result != JOptionPane.OK_OPTION) return;

		FBLibrary library = FBLibrary.getFileLibrary();
		String sep = FBLibrary.FILE_SEPARATOR;
		String wdir = System.getProperty("user.dir");
		final String fileName = wdir + sep + "src" + sep
				+ FBLibrary.getProperty(libraryElementName);
		final File file = new File(fileName);
		int n = fileName.lastIndexOf('.');
		if (file.exists())
			file.renameTo(new File(fileName.substring(0, n) + ".bakXX"));

		// web file will not be written to library
		if (!FBLibrary.isWebLibraryElement(fileName)) {
			FBLibrary.removeProperty(libraryElementName);
			library.saveIndex();
			libTree.updateModel(libraryElementName);
		}
	}

	/**
	 * Start a process with the current commands, record it, and monitor it
	 * until it terminates, then mark the element as not running.
	 * 
	 * @see #processBuilder
	 * @see #processes
	 * @param processName
	 *            see #launchDevice(Device)
	 * @param element
	 *            to set running of on command exit
	 * @return true if the process was started
	 */
	private boolean launchJavaProcess(final String processName,
			final RunnableElement element) {
		processBuilder.directory(null);
		Process process = null; // scope
		try {
			process = processBuilder.start();
			// This ensures that we can kill it later
			processes.put(processName, process);
			// Monitor its exit status
			final Process processFinal = process;
			processMonitors.submit(new Runnable() {
				public void run() {
					waitForProcess(processFinal, processName);
					// still running if it was started again under the same name
					element.setRunning(processes.containsKey(processName));
					// on the UI thread, and only if the current diagram shows it
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							FBGraphPanel canvas = getCanvas();
							if (canvas != null && canvas.getView().canSelectSource((Declaration) element))
								canvas.refresh((Declaration) element);
						}
					});
				}
			});
			return true;
		} catch (IOException iox) {
			JOptionPane.showMessageDialog(this, iox.toString(), "Can't Launch "
					+ processName, JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	/**
	 * Wait for the Process to terminate, report its exit value, and remove it
	 * from the map of current processes, unless another process took its name.
	 * 
	 * @param process
	 *            Process to wait for
	 * @param processName
	 *            name of the Process shown in the dialog
	 */
	protected void waitForProcess(Process process, String processName) {
		String title = "Process Terminated";
		int messageType = JOptionPane.INFORMATION_MESSAGE;
		try {
			int exitValue = process.waitFor();
			if (Thread.interrupted())
				throw new InterruptedException();
			String message = processName + " terminated with exit value "
					+ exitValue;
			JOptionPane.showMessageDialog(this, message, title, messageType);
		} catch (InterruptedException e) {
			process.destroy();
		}
		processes.remove(processName, process);
	}

	/**
	 * Run with:<br>
	 * <code>java -jar system.jar systemName</code>
	 * 
	 * @param system
	 *            System to launch
	 * @see #launchDevice(Device)
	 */
	boolean launchSystem(fb.tools.System system) {
		commands.clear();

		// sudo only on Linux
		if (System.getProperty("os.name").equals("Linux")) {
			commands.add("sudo");
		}
		commands.add(FBJPreferences.getJava());
		commands.add("-jar");
		commands.add("system.jar");
		commands.add(system.getName());
		String processName = system.getName();
		return launchJavaProcess(processName, system);
	}

	/**
	 * Execute the associated JDK Compiler and post errors to the Log. No effect
	 * in case file named fb4e.txt exists in the local directory (where the
	 * editor was launched).
	 * 
	 * @throws IOException
	 *             in case the compiler fails to execute or reports errors
	 */
	void compile(File f) throws IOException {
		// Compilation is skipped when fb4e.txt is present
		File noCompileFile = new File("fb4e.txt");
		if (noCompileFile.exists())
			return;

		log("Compiling " + f.getName() + "..." + LINE_SEPARATOR, true);
		String[] fileSaveCommands = {
				// First item: full path of the javac command
				FBJPreferences.getJavac(),
				// Second item: classpath option
				"-classpath",
				// Third item: classpath
				"./lib;./fbrt.jar".replace(";", PATH_SEPARATOR),
				// Fourth item: destination directory option
				"-d",
				// Fifth item: where to compile .class file
				"./lib",
				// Sixth item: full path of source file
				f.getCanonicalPath() };
		Process compile = new ProcessBuilder(fileSaveCommands).start();
		LineNumberTextArea log = getPanel().getLog();
		LineNumberReader reader = new LineNumberReader(new InputStreamReader(compile.getErrorStream()));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			log.append(line);
			log.append(LINE_SEPARATOR);
		}
		reader.close();

		if (reader.getLineNumber() > 0) {
			throw new IOException("Compilation Errors!");
		}
		// No error output means success
		String statusMessage = f.getName() + " - Compiled!";
		log(statusMessage + LINE_SEPARATOR, true);
		JOptionPane.showMessageDialog(this, COMPILATION_SUCCEEDED_MESSAGE,
				statusMessage, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @param newSpec
	 *            library element to open in a new tab
	 */
	public void openInTab(LibraryElement newSpec) {
		LibraryElementPanel editpanel = new LibraryElementPanel(newSpec);

		// Get index of the tab we are about to add so we can set its name
		int n = tabbedPane.getTabCount();
		String specName = newSpec.getName();
		tabbedPane.add(editpanel);
		tabbedPane.setTitleAt(n, specName);

		// Horizontal configuration of content in tab, with label and close box
		Box tab = Box.createHorizontalBox();
		tab.add(new JLabel(specName));
		tab.add(Box.createHorizontalStrut(10));

		JButton closeTabButton = new JButton(new CloseTabAction(this));
		closeTabButton.setMargin(ICON_BUTTON_MARGIN);
		closeTabButton.setBorder(BorderFactory.createEmptyBorder());
		closeTabButton.setOpaque(false);
		tab.add(closeTabButton);
		tabbedPane.setTabComponentAt(n, tab);
		tabbedPane.setSelectedComponent(editpanel);
		FBGraphPanel diagram = getCanvas();
		diagram.addGraphListener(this); // add as Listener for selecting
		
		editpanel.navTree.addNavigationListener(this);
		editpanel.navTree.addNavigationListener(editpanel);

		// Remember the saved XML to detect unsaved changes
		oldXML.put(newSpec.getName(), newSpec.toXMLString());
		findButton.setEnabled(true);
		saveAsButton.setEnabled(true);
		// Permit system tag values to be copied to Devices on the diagram
		JTable tagTable = editpanel.getTagTable();
		if (tagTable != null)
			tagTable.setDragEnabled(true);
	}

	/**
	 * Tell the user that the suffix of the file is not one of the allowed
	 * library suffixes.
	 * 
	 * @param file
	 *            File that could not be imported
	 * @return always false
	 * @see #importHandler
	 */
	boolean showSuffixMessage(File file) {
		// List the allowed suffixes
		int suffixCount = FBLibrary.SUFFIXES.length;
		String suffixMessage[] = new String[suffixCount + 1];
		// First the message text
		suffixMessage[0] = "File suffix must be one of:";
		// Then the values
		System.arraycopy(FBLibrary.SUFFIXES, 0, suffixMessage, 1, suffixCount);
		JOptionPane.showMessageDialog(this, suffixMessage, "Can't import "
				+ file.getName(), JOptionPane.WARNING_MESSAGE);
		return false;
	}

	/**
	 * Start the editor.
	 * 
	 * @param args
	 *            optional product name as first argument
	 */
	public static void main(String args[]) {
		try {
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
		} catch (ClassNotFoundException cnfx) {
			cnfx.printStackTrace();
		} catch (InstantiationException ix) {
			ix.printStackTrace();
		} catch (IllegalAccessException iax) {
			iax.printStackTrace();
		} catch (UnsupportedLookAndFeelException x) {
			x.printStackTrace();
		}
		String productName = args.length > 0 ? args[0] : "";

		new FBEditor(productName).setVisible(true);
	}
}
