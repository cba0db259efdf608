package fb.tools.dialogs;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;
import fb.tools.Declaration;
import fb.tools.FBDContainer;
import fb.tools.LibraryElement;
import fb.xml.XMLException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits attributes of a declaration, one labelled text field each. On OK the fields are stored,
 * {@link #check()} judges the result, and a refused input is undone and told in a message.
 */
public class EditDialog extends OKCancelDialog {
  private static final long serialVersionUID = 1L;
  /** Attributes that dragging sets. */
  private static final List<String> LAYOUT = Arrays.asList("x", "y", "dx1", "dx2", "dy");
  protected final Declaration decl;
  private final Map<String, JTextField> fields = new LinkedHashMap<>();

  /** @param names the attributes to edit, or null for all but the layout coordinates */
  public EditDialog(Component parent, String title, Declaration decl, String[] names) {
    super(parent, title);
    this.decl = decl;
    if (names == null) {
      List<String> l = new ArrayList<>();
      for (int i = 0; i < decl.getAttributeCount(); i++) {
        if (!LAYOUT.contains(decl.getAttributeName(i))) {
          l.add(decl.getAttributeName(i));
        }
      }
      names = l.toArray(new String[0]);
    }
    JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
    form.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    for (String name : names) {
      JTextField field = new JTextField(value(name), 24);
      fields.put(name, field);
      form.add(new JLabel(name));
      form.add(field);
    }
    getContentPane().add(form, BorderLayout.CENTER);
  }

  /** @return the first text of the named field */
  protected String value(String name) {
    return decl.getAttribute(name);
  }

  /** @return the text of the named field */
  protected String get(String name) {
    return fields.get(name).getText().trim();
  }

  /** Stores the fields into the declaration. */
  protected void store() {
    for (String name : fields.keySet()) {
      if (!get(name).equals(decl.getAttribute(name))) {
        decl.setAttribute(name, get(name));
      }
    }
  }

  /** @return null if the stored input is valid, else "What: why" */
  protected String check() {
    return null;
  }

  /** Called once the stored input is valid. */
  protected void done() { }

  @Override
  protected boolean apply() {
    Map<String, String> old = attributes();
    store();
    String error = check();
    if (error == null) {
      done();
      return true;
    }
    for (String name : attributes().keySet()) {
      decl.setAttribute(name, old.get(name));
    }
    JOptionPane.showMessageDialog(this, error, "Invalid " + error.substring(0, error.indexOf(':')),
        JOptionPane.ERROR_MESSAGE);
    return false;
  }

  private Map<String, String> attributes() {
    Map<String, String> m = new LinkedHashMap<>();
    for (int i = 0; i < decl.getAttributeCount(); i++) {
      m.put(decl.getAttributeName(i), decl.getAttributeAt(i));
    }
    return m;
  }

  /**
   * @param names the holder of the names that must differ from the declaration's, or null
   * @return null, or why the name is no IEC identifier or already used
   */
  protected String checkName(FBDContainer names) {
    String name = decl.getName();
    if (!ANY.isIECidentifier(name)) {
      return "Name: '" + name + "' is not an IEC identifier";
    }
    if (names == null) {
      return null;
    }
    decl.setName("\0"); // stands aside, whether it is already a member or not
    try {
      return names.checkAllNames().contains(name) ? "Name: " + name + " is already used" : null;
    } catch (XMLException e) {
      return "Name: " + e.getMessage();
    } finally {
      decl.setName(name);
    }
  }

  /** @return null, or why the type is no elementary or ANY type nor a library element */
  protected static String checkType(String type) {
    if (type.startsWith("ANY") || LibraryElement.getNoException(type) != null) {
      return null;
    }
    try {
      ANY.createVar(type);
      return null;
    } catch (FBDataTypeException e) {
      return "Type: " + e.getMessage();
    }
  }

  /** @return null, or why the value does not fit the variable */
  protected static String checkValue(ANY var, String value) {
    try {
      var.initialize(value);
      return null;
    } catch (FBDataTypeException e) {
      return "Value: " + e.getMessage();
    }
  }
}
