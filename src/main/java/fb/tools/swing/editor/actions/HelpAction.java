package fb.tools.swing.editor.actions;

import fb.tools.FBJPreferences;
import fb.tools.swing.ImageIconBank;
import fb.tools.swing.editor.FBEditor;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Open a help page in the desktop's browser; a relative URL resolves against the help base of
 * the preferences.
 */
public class HelpAction extends AbstractAction {
	private final FBEditor editor;
	private final String url;

	public HelpAction(FBEditor editor, String iconName, String menuText, String url) {
		super(menuText, ImageIconBank.get(iconName));
		this.editor = editor;
		this.url = url;
	}

	public void actionPerformed(ActionEvent e) {
		showHelp(editor, url);
	}

	/** Browse the URL, or show it in a message where no browser can be used. */
	public static void showHelp(Component parent, String url) {
		String page = url;
		try {
			page = new URI(FBJPreferences.getHelpBase()).resolve(url).toString();
			Desktop.getDesktop().browse(new URI(page));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(parent, page, "Help", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
