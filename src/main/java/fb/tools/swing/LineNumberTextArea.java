package fb.tools.swing;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;

/**
 * A text area whose enclosing scroll pane shows its line numbers in the row header. Its
 * selection stays painted without focus, and when its tab is selected it scrolls to its caret.
 */
public class LineNumberTextArea extends JTextArea implements ChangeListener {
    private static final long serialVersionUID = 1L;
    /** As tall as the text, so that it scrolls with it. */
    private final JTextArea gutter;

    public LineNumberTextArea(int rows, int cols) {
        super(rows, cols);
        gutter = new JTextArea(rows, 0);
        gutter.setEditable(false);
        gutter.setFocusable(false);
        gutter.setBackground(new Color(0xEEEEEE));
        ((DefaultCaret) gutter.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        DefaultCaret caret = new DefaultCaret() {
            private static final long serialVersionUID = 1L;
            @Override
            public void setSelectionVisible(boolean visible) {
                super.setSelectionVisible(true);
            }
        };
        caret.setBlinkRate(getCaret().getBlinkRate());
        setCaret(caret);
        caret.setSelectionVisible(true);
        renumber();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (scroll != null) scroll.setRowHeaderView(gutter);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        renumber();
    }

    /** Numbers the gutter for the current lines. */
    public void renumber() {
        StringBuilder sb = new StringBuilder("1");
        for (int i = 2; i <= getLineCount(); i++) sb.append('\n').append(i);
        gutter.setText(sb.toString());
    }

    /** Selects the 1-based line; 0 or a line out of range puts the caret at the top. */
    public void selectLine(int line) {
        try {
            selectText(getLineStartOffset(line - 1), getLineEndOffset(line - 1));
        } catch (BadLocationException e) {
            setCaretPosition(0);
        }
    }

    public void selectText(int start, int end) {
        select(start, end);
    }

    public JTextArea getTextArea() {
        return this;
    }

    /** When this area's tab is shown, its caret is scrolled into view. */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (isShowing()) SwingUtilities.invokeLater(() -> {
            try {
                scrollRectToVisible(modelToView2D(getCaretPosition()).getBounds());
            } catch (BadLocationException x) {
                // the caret is always inside the text
            }
        });
    }
}
