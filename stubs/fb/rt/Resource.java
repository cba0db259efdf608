/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt;

import fb.xml.mgt.FBMRequest;
import fb.xml.mgt.FBMResponse;

/** A resource: function blocks managed together, addressed as "" (here) or "R" / "R.S" (contained resources). */
public class Resource extends FBInstance {
  public final FBManager manager = new FBManager(this);

  public FBMResponse transmitCommand(String dst, FBMRequest req) {
    if (dst.isEmpty()) {
      return manager.executeRequest(req);
    }
    int n = dst.indexOf('.');
    if (n == 0 || n == dst.length() - 1) {
      return invalidAddress(req);
    }
    try {
      FBInstance r = manager.fbNamed(n < 0 ? dst : dst.substring(0, n));
      return ((Resource) r).transmitCommand(n < 0 ? "" : dst.substring(n + 1), req);
    } catch (FBRManagementException e) {
      return FBManager.answer(req, e.getMessage());
    } catch (ClassCastException e) {
      return FBManager.answer(req, FBRManagementException.INVALID_OBJECT.getMessage());
    }
  }

  public static FBMResponse invalidAddress(FBMRequest req) { return FBManager.answer(req, "INVALID_DST"); }

  @Override
  public void start() {
    for (FBInstance fb : manager.fbs) {
      fb.start();
    }
  }
}
