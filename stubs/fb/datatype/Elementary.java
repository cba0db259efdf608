/* Stand-in for the function block runtime: a small working replacement. */
package fb.datatype;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One mechanism for all elementary types, driven by the type of their public field {@code value}. */
abstract class Elementary extends ANY {
  private static final Pattern TIME_PART = Pattern.compile("(\\d+(?:\\.\\d*)?)(ms|us|ns|d|h|m|s)");
  private static final List<String> UNITS = Arrays.asList("ms", "us", "ns", "d", "h", "m", "s");
  private static final double[] FACTORS = {1, 1e-3, 1e-6, 864e5, 36e5, 6e4, 1e3};

  private Field field() {
    try {
      return getClass().getField("value");
    } catch (NoSuchFieldException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Width of the unsigned integer and bit string types; 0 for the others. */
  private int bits() {
    String n = getClass().getSimpleName();
    return n.matches("USINT|BYTE") ? 8 : n.matches("UINT|WORD") ? 16 : n.matches("UDINT|DWORD") ? 32
        : n.matches("ULINT|LWORD") ? 64 : 0;
  }

  @Override
  public void initialize(String s) throws FBDataTypeException {
    Field f = field();
    Class<?> c = f.getType();
    String t = s.trim();
    try {
      if (c == String.class) {
        boolean quoted = t.length() > 1 && (t.charAt(0) == '"' || t.charAt(0) == '\'')
            && t.charAt(t.length() - 1) == t.charAt(0);
        f.set(this, quoted ? t.substring(1, t.length() - 1).replaceAll("\\\\(.)", "$1") : s);
        return;
      }
      if (t.matches("[A-Za-z_]+#.*")) { // type prefix: T#5s, INT#16#FF
        t = t.substring(t.indexOf('#') + 1);
      }
      t = t.replace("_", "");
      Object v;
      if (c == boolean.class) {
        v = t.equalsIgnoreCase("TRUE") || t.equals("1") ? Boolean.TRUE
            : t.equalsIgnoreCase("FALSE") || t.equals("0") ? Boolean.FALSE : null;
      } else if (c == float.class) {
        v = Float.parseFloat(t);
      } else if (c == double.class) {
        v = Double.parseDouble(t);
      } else if (this instanceof TIME) {
        v = time(t.toLowerCase());
      } else {
        v = integer(t, c);
      }
      if (v == null) {
        throw new NumberFormatException(t);
      }
      f.set(this, v);
    } catch (RuntimeException | IllegalAccessException e) {
      throw new FBDataTypeException("INVALID_OBJECT: " + s);
    }
  }

  private Number integer(String t, Class<?> c) {
    int h = t.indexOf('#');
    int radix = h < 0 ? 10 : Integer.parseInt(t.substring(0, h));
    int bits = bits();
    String digits = t.substring(h + 1);
    long x = bits == 64 ? Long.parseUnsignedLong(digits, radix) : Long.parseLong(digits, radix);
    Number v = c == byte.class ? (Number) (byte) x : c == short.class ? (Number) (short) x
        : c == int.class ? (Number) (int) x : (Number) x;
    if (bits > 0 && bits < 64 && (x < 0 || x >> bits != 0) || v.longValue() != x) {
      throw new NumberFormatException(t);
    }
    return v;
  }

  /** Milliseconds of a duration such as 1h2m3.5s, or of a plain number of milliseconds. */
  private static Long time(String t) {
    long sign = t.startsWith("-") ? -1 : 1;
    String u = sign < 0 ? t.substring(1) : t;
    if (u.matches("\\d+")) {
      return sign * Long.parseLong(u);
    }
    Matcher m = TIME_PART.matcher(u);
    double ms = 0;
    int end = 0;
    while (m.find() && m.start() == end) {
      ms += Double.parseDouble(m.group(1)) * FACTORS[UNITS.indexOf(m.group(2))];
      end = m.end();
    }
    if (end == 0 || end != u.length()) {
      throw new NumberFormatException(t);
    }
    return sign * Math.round(ms);
  }

  @Override
  public String toString() {
    Object v;
    try {
      v = field().get(this);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    if (v instanceof String) {
      return '"' + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
    if (this instanceof TIME) {
      return "T#" + v + "ms";
    }
    return bits() == 64 ? Long.toUnsignedString((Long) v) : String.valueOf(v);
  }
}
