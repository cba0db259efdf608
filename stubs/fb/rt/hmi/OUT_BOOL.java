/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

/** A check box showing IN. See {@link HMI}. */
public class OUT_BOOL extends HMI {
}
