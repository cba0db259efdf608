package fb.tools.swing.editor.actions;

import fb.tools.swing.editor.FBEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Close the current tab of the editor, asking about unsaved changes.
 */
public class CloseTabAction extends AbstractAction {
	private final FBEditor editor;

	public CloseTabAction(FBEditor editor) {
		super("x");
		putValue(SHORT_DESCRIPTION, "Close");
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		editor.closeCurrentTab();
	}
}
