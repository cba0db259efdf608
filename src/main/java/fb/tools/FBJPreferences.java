package fb.tools;

import java.awt.Rectangle;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/** The editor's preferences, kept in a properties file such as editor.ini. */
public class FBJPreferences {
  private static final Properties prefs = new Properties();
  private static String file = "editor.ini";

  private FBJPreferences() { }

  /** Loads the preferences from the file, which later saves them; a missing file leaves the defaults. */
  public static void loadPrefs(String fileName) {
    file = fileName;
    prefs.clear();
    try (Reader r = new FileReader(fileName)) {
      prefs.load(r);
    } catch (IOException e) {
      // no preferences saved yet
    }
  }

  public static void savePrefs() throws IOException {
    try (Writer w = new FileWriter(file)) {
      prefs.store(w, "Editor preferences");
    }
  }

  public static Rectangle getBounds() {
    String[] b = prefs.getProperty("bounds", "50,50,1000,700").split(",");
    return new Rectangle(Integer.parseInt(b[0].trim()), Integer.parseInt(b[1].trim()),
        Integer.parseInt(b[2].trim()), Integer.parseInt(b[3].trim()));
  }

  public static String getJava() {
    return prefs.getProperty("java", "java");
  }

  public static void setJava(String java) {
    prefs.setProperty("java", java);
  }

  public static String getJavac() {
    return prefs.getProperty("javac", "javac");
  }

  public static void setJavac(String javac) {
    prefs.setProperty("javac", javac);
  }

  public static boolean isLoggingEnabled() {
    return Boolean.parseBoolean(prefs.getProperty("logging", "false"));
  }

  public static void setLoggingEnabled(boolean logging) {
    prefs.setProperty("logging", String.valueOf(logging));
  }

  /** @return the base against which relative help URLs resolve */
  public static String getHelpBase() {
    return prefs.getProperty("helpBase", "");
  }

  public static void setHelpBase(String base) {
    prefs.setProperty("helpBase", base);
  }
}
