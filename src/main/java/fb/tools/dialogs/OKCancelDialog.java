package fb.tools.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** A modal dialog with OK and Cancel buttons; OK closes it only if {@link #apply()} accepts the input. */
public class OKCancelDialog extends JDialog {
  private static final long serialVersionUID = 1L;
  private boolean updated;

  public OKCancelDialog(Component parent, String title) {
    super(getFrame(parent), title, ModalityType.APPLICATION_MODAL);
    JPanel buttons = new JPanel();
    JButton ok = new JButton("OK");
    ok.addActionListener(e -> {
      if (apply()) {
        updated = true;
        dispose();
      }
    });
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> dispose());
    buttons.add(ok);
    buttons.add(cancel);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(ok);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  /** @return the window that holds the component (null if none), as a parent for dialogs */
  public static Window getFrame(Component c) {
    return c == null || c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
  }

  /** Takes the input on OK. @return false to keep the dialog open */
  protected boolean apply() {
    return true;
  }

  /** Shows the dialog over its owner and returns when it is closed. */
  public void showCentered() {
    pack();
    setLocationRelativeTo(getOwner());
    setVisible(true);
  }

  /** @return whether the dialog was closed by OK with valid input */
  public boolean wasUpdated() {
    return updated;
  }
}
