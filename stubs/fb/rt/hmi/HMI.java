/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

import fb.datatype.ANY;
import fb.datatype.ARRAY;
import fb.datatype.BOOL;
import fb.datatype.FBDataTypeException;
import fb.datatype.UINT;
import fb.datatype.WSTRING;
import fb.rt.EventInput;
import fb.rt.EventOutput;
import fb.rt.EventServer;
import fb.rt.FBInstance;
import fb.rt.FBRManagementException;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The HMI blocks, one behaviour per class name: IN_EVENT is a button firing IND; IN_* put the
 * value of a field or check box into OUT on INIT and REQ; OUT_* show IN on INIT and REQ;
 * OUT_EVENT counts its REQ events; FB_LABEL shows LABEL. QI=FALSE turns INIT off.
 */
public abstract class HMI extends FBInstance {
  public final EventServer INIT = new EventInput(this);
  public final EventServer REQ = new EventInput(this);
  public final EventOutput INITO = new EventOutput();
  public final EventOutput CNF = new EventOutput();
  public final EventOutput IND = new EventOutput();
  public final BOOL QI = new BOOL();
  public final WSTRING LABEL = new WSTRING();
  /** The type of OUT (element type for IN_ARRAY); else OUT takes the type of the input it feeds. */
  public final WSTRING TYPE = new WSTRING();
  public final UINT N = new UINT();
  public ANY IN = new WSTRING();
  public ANY OUT;
  private JComponent view;
  private String caption;
  private int count;

  private Object member(String name, String names) {
    try {
      return name.matches(names) ? getClass().getField(name).get(this) : null;
    } catch (ReflectiveOperationException e) {
      return null;
    }
  }

  @Override
  public EventServer eiNamed(String name) { return (EventServer) member(name, "INIT|REQ"); }

  @Override
  public EventOutput eoNamed(String name) { return (EventOutput) member(name, "INITO|CNF|IND"); }

  @Override
  public ANY ivNamed(String name) { return (ANY) member(name, "QI|LABEL|TYPE|N|IN"); }

  @Override
  public ANY ovNamed(String name) { return name.equals("OUT") ? out() : null; }

  @Override
  public void connectIV(String ivName, ANY newIV) throws FBRManagementException {
    if (!ivName.equals("IN")) {
      super.connectIV(ivName, newIV);
    }
    IN = newIV;
  }

  @Override
  public void connectOV(String ovName, ANY newOV) throws FBRManagementException {
    if (!ovName.equals("OUT")) {
      super.connectOV(ovName, newOV);
    }
    OUT = newOV;
  }

  private String kind() { return getClass().getSimpleName(); }

  /** OUT, made on first use from TYPE (and N). */
  private ANY out() {
    if (OUT == null) {
      String k = kind();
      String t = k.equals("IN_BOOL") ? "BOOL" : TYPE.value.isEmpty() ? "WSTRING" : TYPE.value;
      try {
        OUT = k.equals("IN_ARRAY") ? new ARRAY(t, N.value) : ANY.createVar(t);
      } catch (FBDataTypeException | IllegalArgumentException e) {
        OUT = new WSTRING();
      }
    }
    return OUT;
  }

  /** The component shown in the panel, made on first use. */
  JComponent view() {
    if (view == null) {
      String k = kind();
      caption = LABEL.value.isEmpty() ? getName().replaceFirst("^\\$_", "") : LABEL.value;
      if (k.equals("IN_EVENT")) {
        JButton b = new JButton(caption);
        b.addActionListener(e -> IND.serviceEvent(IND));
        view = b;
      } else if (k.equals("OUT_EVENT") || k.equals("FB_LABEL")) {
        view = new JLabel(k.equals("FB_LABEL") ? LABEL.value : caption, SwingConstants.CENTER);
      } else if (k.endsWith("_BOOL")) {
        view = new JCheckBox(caption);
        view.setEnabled(k.startsWith("IN_"));
      } else {
        JTextField f = new JTextField(8);
        f.setEditable(k.startsWith("IN_"));
        f.setBorder(BorderFactory.createTitledBorder(caption));
        view = f;
      }
      if (k.startsWith("IN_")) {
        show(out());
      }
    }
    return view;
  }

  private void show(ANY v) {
    if (view instanceof AbstractButton) {
      ((AbstractButton) view).setSelected(v.toString().equals("true"));
    } else if (view instanceof JTextField) {
      ((JTextField) view).setText(v.toString());
    }
  }

  @Override
  public void serviceEvent(EventServer e) {
    if (e == INIT && QI.value || e == REQ) {
      String k = kind();
      view();
      if (k.equals("OUT_EVENT") && e == REQ) {
        ((JLabel) view).setText(caption + " (" + ++count + ")");
      } else if (k.startsWith("OUT_")) {
        show(IN);
      } else if (k.startsWith("IN_") && !k.equals("IN_EVENT")) {
        String text = view instanceof JCheckBox ? String.valueOf(((JCheckBox) view).isSelected())
            : ((JTextField) view).getText();
        try {
          out().initialize(text);
          view.setForeground(Color.BLACK);
        } catch (FBDataTypeException x) {
          view.setForeground(Color.RED);
        }
      }
    }
    EventOutput confirm = e == INIT ? INITO : CNF;
    confirm.serviceEvent(confirm);
  }
}
