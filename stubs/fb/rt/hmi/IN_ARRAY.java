/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

/** A field whose [..] value goes to OUT, an ARRAY of N elements of TYPE. See {@link HMI}. */
public class IN_ARRAY extends HMI {
}
