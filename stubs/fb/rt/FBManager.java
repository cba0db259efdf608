/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;
import fb.xml.mgt.FBMConnection;
import fb.xml.mgt.FBMElement;
import fb.xml.mgt.FBMFB;
import fb.xml.mgt.FBMParameter;
import fb.xml.mgt.FBMRequest;
import fb.xml.mgt.FBMResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Executes management requests on a list of function blocks. */
public class FBManager {
  public final Vector<FBInstance> fbs = new Vector<FBInstance>();
  /** The resource holding the function blocks, or null. */
  protected final Resource resource;

  public FBManager(Resource resource) { this.resource = resource; }

  public FBInstance fbNamed(String name) throws FBRManagementException {
    for (FBInstance fb : fbs) {
      if (fb.getName().equals(name)) {
        return fb;
      }
    }
    throw FBRManagementException.NO_SUCH_OBJECT;
  }

  /** CREATE of an FB or a connection, WRITE of a parameter, START; failures come back as the reason. */
  public FBMResponse executeRequest(FBMRequest req) {
    String action = req.getAction();
    FBMElement obj = req.getObject();
    try {
      if (action.equals("START") && obj == null) {
        for (FBInstance fb : fbs) {
          fb.start();
        }
      } else if (action.equals("CREATE") && obj instanceof FBMFB) {
        createInstance(obj.getAttribute("Name"), obj.getAttribute("Type"));
      } else if (action.equals("CREATE") && obj instanceof FBMConnection) {
        connect(obj.getAttribute("Source"), obj.getAttribute("Destination"));
      } else if (action.equals("WRITE") && obj instanceof FBMParameter) {
        String[] dst = path(obj.getAttribute("Destination"));
        ANY iv = fbNamed(dst[0]).ivNamed(dst[1]);
        if (iv == null) {
          throw FBRManagementException.NO_SUCH_OBJECT;
        }
        iv.initialize(obj.getAttribute("Source"));
      } else {
        throw FBRManagementException.INVALID_OPERATION;
      }
      return answer(req, "");
    } catch (FBRManagementException e) {
      return answer(req, e.getMessage());
    } catch (FBDataTypeException e) {
      return answer(req, FBRManagementException.INVALID_OBJECT.getMessage());
    } catch (ClassCastException e) {
      return answer(req, FBRManagementException.TYPE_MISMATCH.getMessage());
    }
  }

  static FBMResponse answer(FBMRequest req, String reason) {
    FBMResponse rsp = new FBMResponse();
    rsp.setID(req.getID());
    rsp.setReason(reason);
    return rsp;
  }

  /** "FB.NAME" split in two. */
  private static String[] path(String s) throws FBRManagementException {
    int n = s.indexOf('.');
    if (n < 1) {
      throw FBRManagementException.INVALID_OBJECT;
    }
    return new String[] {s.substring(0, n), s.substring(n + 1)};
  }

  private void createInstance(String name, String type) throws FBRManagementException {
    for (FBInstance fb : fbs) {
      if (fb.getName().equals(name)) {
        throw FBRManagementException.DUPLICATE_OBJECT;
      }
    }
    Class<?> c = typeNamed(type);
    if (c == null || !FBInstance.class.isAssignableFrom(c)) {
      throw FBRManagementException.UNSUPPORTED_TYPE;
    }
    FBInstance fb;
    try {
      fb = (FBInstance) c.getConstructor().newInstance();
    } catch (ReflectiveOperationException | LinkageError e) {
      throw FBRManagementException.UNSUPPORTED_TYPE;
    }
    fb.setName(name);
    fbs.add(fb);
  }

  /**
   * An event output goes to an event input; a data output is shared with the input. A source that
   * has no fixed output type (an HMI input block) first takes the type of the input.
   */
  private void connect(String src, String dst) throws FBRManagementException {
    String[] s = path(src);
    String[] d = path(dst);
    FBInstance from = fbNamed(s[0]);
    FBInstance to = fbNamed(d[0]);
    EventOutput eo = from.eoNamed(s[1]);
    if (eo != null) {
      EventServer ei = to.eiNamed(d[1]);
      if (ei == null) {
        throw FBRManagementException.NO_SUCH_OBJECT;
      }
      eo.connectTo(ei);
      return;
    }
    ANY ov = from.ovNamed(s[1]);
    ANY iv = to.ivNamed(d[1]);
    if (ov == null) {
      throw FBRManagementException.NO_SUCH_OBJECT;
    }
    if (iv != null && !iv.getClass().isInstance(ov)) {
      try {
        ANY typed = iv.getClass().getConstructor().newInstance();
        from.connectOV(s[1], typed);
        ov = typed;
      } catch (ReflectiveOperationException | FBRManagementException e) {
        // the output keeps its type
      }
    }
    to.connectIV(d[1], ov);
  }

  /** The class named type in package fb.rt or a sub-package of it on the class path, or null. */
  static Class<?> typeNamed(String type) {
    if (!ANY.isIECidentifier(type)) {
      return null;
    }
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      File f = new File(entry);
      List<String> names = new ArrayList<String>();
      try {
        if (f.isDirectory() && new File(f, "fb/rt").isDirectory()) {
          Path root = f.toPath();
          try (Stream<Path> s = Files.walk(root.resolve("fb/rt"))) {
            s.forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
          }
        } else if (f.isFile()) {
          try (JarFile jar = new JarFile(f)) {
            jar.stream().forEach(e -> names.add(e.getName()));
          }
        }
      } catch (IOException e) {
        continue;
      }
      for (String n : names) {
        if (n.startsWith("fb/rt/") && n.endsWith("/" + type + ".class")) {
          try {
            return Class.forName(n.substring(0, n.length() - 6).replace('/', '.'));
          } catch (ClassNotFoundException | LinkageError e) {
            // not loadable: look further
          }
        }
      }
    }
    return null;
  }
}
