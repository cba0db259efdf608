/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

/** A cell showing LABEL. See {@link HMI}. */
public class FB_LABEL extends HMI {
}
