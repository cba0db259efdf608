/*
 * Reads library elements from fbrt.jar in the working directory. The constructor scans the jar
 * once to fill the inherited index, and each open call re-opens the jar to read one entry. Index
 * paths are relative to fb/rt/, like file-library paths.
 */
package fb.library;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The library elements packed under fb/rt/ in ./fbrt.jar, the runtime's own types; read only. */
public class ZipLibrary extends FBLibrary {

  public ZipLibrary() {
    super(new File("fbrt.jar"));
    try (ZipFile zip = new ZipFile(root)) {
      for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
        String path = e.nextElement().getName();
        int dot = path.lastIndexOf('.');
        if (path.startsWith("fb/rt/") && dot > 0
            && java.util.Arrays.asList(SUFFIXES).contains(path.substring(dot))) {
          // The name is the file name without its folder or extension, and the path drops the
          // 6-character fb/rt/ prefix: fb/rt/math/COUNTER.fbt gives COUNTER=math/COUNTER.fbt.
          index.setProperty(path.substring(path.lastIndexOf('/') + 1, dot), path.substring(6));
        }
      }
    } catch (IOException e) {
      // no runtime jar here: an empty library
    }
  }

  @Override
  protected Reader open(String path) throws IOException {
    try (ZipFile zip = new ZipFile(root);
         Reader r = new InputStreamReader(zip.getInputStream(zip.getEntry("fb/rt/" + path)),
             StandardCharsets.UTF_8)) {
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[4096];
      for (int n; (n = r.read(buf)) > 0;) {
        sb.append(buf, 0, n);
      }
      // The text is buffered so that the returned reader outlives the closed zip.
      return new StringReader(sb.toString());
    }
  }
}
