package fb.tools;

import java.awt.*;
import java.util.*;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.*;
import javax.swing.Timer;

/** Test helper: answers the next modal dialog from the event thread. */
public class Modal {
  /** Runs action on the event thread on the next modal dialog (also JOptionPane's) that becomes
   *  visible, within 10 s, once it has the focus: JOptionPane clears its value on the shown event
   *  that the X server's mapping of the window sends before that. Returns at once. */
  public static void answer(Consumer<Window> action) {
    List<Window> before = new ArrayList<>();
    for (Window w : Window.getWindows()) if (w.isShowing()) before.add(w);
    long end = java.lang.System.currentTimeMillis() + 10000;
    int[] waited = {0};
    Timer t = new Timer(30, null);
    t.addActionListener(e -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && !before.contains(w)
            && (w.isFocused() || ++waited[0] > 30)) {
          t.stop();
          action.accept(w);
          return;
        }
      if (java.lang.System.currentTimeMillis() > end) t.stop();
    });
    t.start();
  }

  /** Sets the index-th JTextField (in component order) of c. */
  public static void setField(Container c, int index, String text) {
    find(c, JTextField.class, new int[] {index}, null).setText(text);
  }

  /** Presses the button labelled text in c. */
  public static void click(Container c, String text) {
    find(c, AbstractButton.class, null, text).doClick();
  }

  @SuppressWarnings("unchecked")
  private static <T extends Component> T find(Container c, Class<T> cl, int[] n, String text) {
    for (Component k : c.getComponents()) {
      if (cl.isInstance(k) && (text == null ? n[0]-- == 0 : text.equals(((AbstractButton) k).getText())))
        return (T) k;
      if (k instanceof Container) {
        T r = find((Container) k, cl, n, text);
        if (r != null) return r;
      }
    }
    return null;
  }
}
