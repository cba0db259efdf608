/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

/** A button; pressing it fires IND. See {@link HMI}. */
public class IN_EVENT extends HMI {
}
