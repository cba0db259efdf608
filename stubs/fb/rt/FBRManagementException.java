/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt;

/** A failed management request; the message is the reason of the response. */
public class FBRManagementException extends Exception {
  public static final FBRManagementException INVALID_OBJECT = new FBRManagementException("INVALID_OBJECT");
  public static final FBRManagementException NO_SUCH_OBJECT = new FBRManagementException("NO_SUCH_OBJECT");
  public static final FBRManagementException UNSUPPORTED_TYPE = new FBRManagementException("UNSUPPORTED_TYPE");
  public static final FBRManagementException INVALID_OPERATION = new FBRManagementException("INVALID_OPERATION");
  public static final FBRManagementException DUPLICATE_OBJECT = new FBRManagementException("DUPLICATE_OBJECT");
  public static final FBRManagementException TYPE_MISMATCH = new FBRManagementException("TYPE_MISMATCH");

  public FBRManagementException(String reason) { super(reason); }
}
