package fb.tools.swing.editor.actions;

import fb.tools.swing.LineNumberTextArea;
import fb.tools.swing.ImageIconBank;
import fb.tools.swing.editor.FBEditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Ask for a text and select its next occurrence in the current text tab,
 * from the end of the selection and then from the top.
 */
public class FindAction extends AbstractAction {
	private final FBEditor editor;
	private String text = "";

	public FindAction(FBEditor editor) {
		super(null, ImageIconBank.get("Find16"));
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		LineNumberTextArea area = editor.getPanel() == null ? null : editor.getPanel().getCurrentTextArea();
		if (area == null) {
			editor.beep();
			return;
		}
		String s = JOptionPane.showInputDialog(editor, "Find:", text);
		if (s == null || s.isEmpty())
			return;
		text = s;
		String all = area.getText();
		int n = all.indexOf(s, area.getSelectionEnd());
		if (n < 0)
			n = all.indexOf(s);
		if (n < 0)
			editor.beep();
		else
			area.selectText(n, n + s.length());
	}
}
