package fb.library;

import fb.tools.LibraryElement;
import fb.xml.XMLException;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.xml.sax.SAXException;

/**
 * The file library: the folder src/ under the working directory, whose root is package fb.rt,
 * and its index file, which maps each element's name to its path (COUNTER=math/COUNTER.fbt).
 * Elements it lacks are looked up in the zip library.
 */
public class FBLibrary {
  public static final String[] SUFFIXES = {".fbt", ".adp", ".dtp", ".res", ".dev", ".sys", ".seg"};
  public static final String FILE_SEPARATOR = File.separator;
  public static final String INDEX = "library.properties";
  private static FBLibrary fileLibrary;
  private static FBLibrary zipLibrary;
  protected final File root;
  protected final Properties index = new Properties();

  /** The library in src/ under the working directory. */
  public FBLibrary() {
    this(new File("src"));
    try (Reader r = new FileReader(new File(root, INDEX))) {
      index.load(r);
    } catch (IOException e) {
      // an empty library
    }
  }

  protected FBLibrary(File root) {
    this.root = root;
  }

  public static FBLibrary getFileLibrary() {
    if (fileLibrary == null) {
      fileLibrary = new FBLibrary();
    }
    return fileLibrary;
  }

  public static void setFileLibrary(FBLibrary library) {
    fileLibrary = library;
  }

  public static FBLibrary getZipLibrary() {
    return zipLibrary;
  }

  public static void setZipLibrary(ZipLibrary library) {
    zipLibrary = library;
  }

  /** @return the names and paths of the elements of this library */
  public Properties getIndex() {
    return index;
  }

  /** @return the element's path relative to its library's root, or null */
  public static String getProperty(String name) {
    String path = getFileLibrary().index.getProperty(name);
    return path != null || zipLibrary == null ? path : zipLibrary.index.getProperty(name);
  }

  /** @return the package of the element, fb.rt.x.y for the path x/y/NAME.fbt; fb.rt if it has no folder or no path */
  public static String getPackage(String name) {
    String path = getProperty(name);
    int n = path == null ? -1 : path.lastIndexOf('/');
    return n < 0 ? "fb.rt" : "fb.rt." + path.substring(0, n).replace('/', '.');
  }

  public static void removeProperty(String name) {
    getFileLibrary().index.remove(name);
  }

  public static boolean isFileLibraryElement(String name) {
    return getFileLibrary().index.containsKey(name);
  }

  /** @return whether the path is a URL, which is not written to the library */
  public static boolean isWebLibraryElement(String path) {
    return path.contains("://");
  }

  public void saveIndex() {
    root.mkdirs();
    try (Writer w = new FileWriter(new File(root, INDEX))) {
      index.store(w, "Library element paths");
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** @return the element read from the file library, else from the zip library */
  public static LibraryElement load(String name) throws XMLException {
    for (FBLibrary library : new FBLibrary[] {getFileLibrary(), zipLibrary}) {
      String path = library == null ? null : library.index.getProperty(name);
      if (path != null) {
        try (Reader r = library.open(path)) {
          return LibraryElement.parseXML(r);
        } catch (SAXException | IOException e) {
          throw new XMLException(name + ": " + e.getMessage());
        }
      }
    }
    throw new XMLException("No library element named " + name);
  }

  protected Reader open(String path) throws IOException {
    return new FileReader(new File(root, path));
  }

  /** @return the folder of the package relative to fb.rt, "x/y" for fb.rt.x.y */
  private static String folder(String pkg) {
    return pkg.equals("fb.rt") ? "" : pkg.replaceFirst("^fb\\.rt\\.", "").replace('.', '/');
  }

  private static File write(File dir, String file, String text) throws IOException {
    dir.mkdirs();
    File f = new File(dir, file);
    try (Writer w = new FileWriter(f)) {
      w.write(text);
    }
    return f;
  }

  /** Saves the XML in the package's folder and adds the element to the index. */
  public void saveAsXML(String pkg, String file, String text) throws IOException {
    write(new File(root, folder(pkg)), file, text);
    String path = folder(pkg).isEmpty() ? file : folder(pkg) + '/' + file;
    index.setProperty(file.substring(0, file.lastIndexOf('.')), path);
    saveIndex();
  }

  public void saveAsHTML(String pkg, String file, String text) throws IOException {
    write(new File("doc/fb/rt", folder(pkg)), file, text);
  }

  public void saveAsPNG(String pkg, String file, RenderedImage image) throws IOException {
    File dir = new File(new File("doc/fb/rt", folder(pkg)), "images");
    dir.mkdirs();
    ImageIO.write(image, "png", new File(dir, file));
  }

  public void saveAsJUnit(String pkg, String file, String text) throws IOException {
    write(new File(root, folder(pkg)), file, text);
  }

  public File saveAsJava(String pkg, String file, String text) throws IOException {
    return write(new File(root, folder(pkg)), file, text);
  }
}
