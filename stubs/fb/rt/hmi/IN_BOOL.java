/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

/** A check box whose state goes to OUT. See {@link HMI}. */
public class IN_BOOL extends HMI {
}
