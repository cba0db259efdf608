/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

/** A field showing IN. See {@link HMI}. */
public class OUT_ANY extends HMI {
}
