package fb.tools.swing.editor.dialogs;

import fb.library.FBLibrary;
import fb.tools.LibraryElement;
import fb.tools.SegmentType;
import fb.tools.dialogs.OKCancelDialog;
import fb.tools.swing.editor.FBEditor;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the package of a library element and the forms to save it in. A
 * changed package rewrites the header of the element's CompilerInfo.
 */
public class SaveDialog extends OKCancelDialog {
	public final JCheckBox xmlbox = new JCheckBox("XML", true);
	public final JCheckBox htmlbox = new JCheckBox("HTML");
	public final JCheckBox pngbox = new JCheckBox("PNG");
	public final JCheckBox junitbox = new JCheckBox("JUnit");
	public final JCheckBox javabox = new JCheckBox("Java");
	private final JTextField packageField = new JTextField(24);
	private final LibraryElement spec;
	private final String oldPackage;
	private boolean headerChanged;

	public SaveDialog(FBEditor editor, LibraryElement spec) {
		super(editor, "Save " + spec.getName());
		this.spec = spec;
		String header = spec.compilerInfo.getAttribute("header").trim();
		oldPackage = header.startsWith("package ") ? header.substring(8).replace(";", "").trim()
				: FBLibrary.getPackage(spec.getName());
		packageField.setText(oldPackage);
		// Systems, segment types and templates have no Java class
		boolean hasJava = !(spec instanceof fb.tools.System || spec instanceof SegmentType || spec.isTemplate());
		javabox.setEnabled(hasJava);
		javabox.setSelected(hasJava);
		junitbox.setEnabled(hasJava);
		// A picture needs a diagram on the canvas
		pngbox.setEnabled(editor.getCanvas().getEditor() != null);
		JPanel form = new JPanel(new GridLayout(2, 1));
		JPanel pkg = new JPanel();
		pkg.add(new JLabel("Package:"));
		pkg.add(packageField);
		form.add(pkg);
		JPanel boxes = new JPanel();
		for (JCheckBox box : new JCheckBox[] { xmlbox, htmlbox, pngbox, junitbox, javabox })
			boxes.add(box);
		form.add(boxes);
		add(form);
	}

	/** Rewrite the CompilerInfo header if the package changed. */
	protected boolean apply() {
		if (!getPackage().equals(oldPackage)) {
			spec.compilerInfo.setAttribute("header", "package " + getPackage() + ";");
			headerChanged = true;
		}
		return true;
	}

	public boolean wasCancelled() {
		return !wasUpdated();
	}

	public boolean isHeaderChanged() {
		return headerChanged;
	}

	public String getPackage() {
		return packageField.getText().trim();
	}
}
