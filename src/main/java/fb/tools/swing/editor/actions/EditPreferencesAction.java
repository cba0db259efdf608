/*
 * Shows a form filled with the current java and javac commands, help base and logging switch, and
 * only on OK writes the trimmed texts and the checkbox back to FBJPreferences and saves them. A
 * failed save is reported in an error dialog. The action has no text, only its icon and tooltip.
 */
package fb.tools.swing.editor.actions;

import fb.tools.FBJPreferences;
import fb.tools.swing.ImageIconBank;
import fb.tools.swing.editor.FBEditor;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Edit the java and javac commands, the logging switch and the help base,
 * and save them to the preferences file.
 */
public class EditPreferencesAction extends AbstractAction {
	private final FBEditor editor;

	public EditPreferencesAction(FBEditor editor) {
		super(null, ImageIconBank.get("Preferences16"));
		putValue(SHORT_DESCRIPTION, "Preferences...");
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		JTextField java = new JTextField(FBJPreferences.getJava(), 30);
		JTextField javac = new JTextField(FBJPreferences.getJavac(), 30);
		JTextField helpBase = new JTextField(FBJPreferences.getHelpBase(), 30);
		JCheckBox logging = new JCheckBox("Logging", FBJPreferences.isLoggingEnabled());
		// JOptionPane lays out the array's entries one under another, so each label sits above its
		// field and the checkbox comes last.
		Object[] form = { "java:", java, "javac:", javac, "Help base:", helpBase, logging };
		// Cancel or closing the dialog returns here and leaves the preferences untouched.
		if (JOptionPane.showConfirmDialog(editor, form, "Preferences", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		FBJPreferences.setJava(java.getText().trim());
		FBJPreferences.setJavac(javac.getText().trim());
		FBJPreferences.setHelpBase(helpBase.getText().trim());
		FBJPreferences.setLoggingEnabled(logging.isSelected());
		try {
			// The new values are already set in memory even if this save throws.
			FBJPreferences.savePrefs();
		} catch (IOException x) {
			JOptionPane.showMessageDialog(editor, x.getMessage(), "Preferences not saved",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
