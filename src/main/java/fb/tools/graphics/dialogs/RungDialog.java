/*
 * Checks a ladder rung against the variables of the canvas's element. The output must be a
 * variable, and each identifier in the expression must be a variable or a keyword. The first
 * failure is returned.
 */
package fb.tools.graphics.dialogs;

import fb.tools.LibraryElement;
import fb.tools.Rung;
import fb.tools.dialogs.EditDialog;
import fb.tools.graphics.FBGraphPanel;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Edits a ladder rung: its output and the names in its expression must be variables of the element. */
public class RungDialog extends EditDialog {
  private static final long serialVersionUID = 1L;
  private static final List<String> KEYWORDS = Arrays.asList("AND", "OR", "XOR", "NOT", "TRUE", "FALSE");
  private final LibraryElement libraryElement;

  public RungDialog(FBGraphPanel canvas, String title, Rung rung) {
    super(canvas, title, rung, null);
    libraryElement = canvas.getLibraryElement();
  }

  @Override
  protected String check() {
    Rung rung = (Rung) decl;
    if (libraryElement.anyVarNamed(rung.getOutput()) == null) {
      return "Output: " + rung.getOutput() + " is not a variable";
    }
    // An identifier is a letter or underscore followed by word characters. In "a and not b1", the
    // matches are a, and, not and b1. The words and and not pass because they are upper-cased
    // before the keyword test.
    Matcher m = Pattern.compile("[A-Za-z_]\\w*").matcher(rung.getExpression());
    while (m.find()) {
      if (libraryElement.anyVarNamed(m.group()) == null && !KEYWORDS.contains(m.group().toUpperCase())) {
        return "Expression: " + m.group() + " is not a variable";
      }
    }
    // An empty expression finds no identifiers, so it only fails here.
    return rung.getExpression().isEmpty() ? "Expression: it is empty" : null;
  }
}
