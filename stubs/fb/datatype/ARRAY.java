/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

import java.util.ArrayList;
import java.util.List;

/** An array of one element type, written as [1,2,3]. */
public class ARRAY extends ANY {
  public ANY[] value;
  private final String elementType;

  public ARRAY(String elementType, int size) {
    this.elementType = elementType;
    try {
      value = elements(size);
    } catch (FBDataTypeException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  private ANY[] elements(int n) throws FBDataTypeException {
    ANY[] a = new ANY[n];
    for (int i = 0; i < n; i++) {
      a[i] = createVar(elementType);
    }
    return a;
  }

  /** Reads [e1,e2,...]; the array takes the number of elements given. */
  @Override
  public void initialize(String s) throws FBDataTypeException {
    String t = s.trim();
    if (t.length() < 2 || t.charAt(0) != '[' || t.charAt(t.length() - 1) != ']') {
      throw new FBDataTypeException("INVALID_OBJECT: " + s);
    }
    t = t.substring(1, t.length() - 1);
    List<String> items = new ArrayList<String>();
    StringBuilder b = new StringBuilder();
    char quote = 0;
    for (char ch : t.toCharArray()) {
      if (quote == 0 && ch == ',') {
        items.add(b.toString());
        b.setLength(0);
        continue;
      }
      if (ch == quote) {
        quote = 0;
      } else if (quote == 0 && (ch == '"' || ch == '\'')) {
        quote = ch;
      }
      b.append(ch);
    }
    if (!t.trim().isEmpty()) {
      items.add(b.toString());
    }
    ANY[] a = elements(items.size());
    for (int i = 0; i < a.length; i++) {
      a[i].initialize(items.get(i));
    }
    value = a;
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder("[");
    for (ANY e : value) {
      b.append(b.length() > 1 ? "," : "").append(e);
    }
    return b.append(']').toString();
  }
}
