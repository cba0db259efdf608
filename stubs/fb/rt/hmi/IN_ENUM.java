/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

/** A field whose value goes to OUT. See {@link HMI}. */
public class IN_ENUM extends HMI {
}
