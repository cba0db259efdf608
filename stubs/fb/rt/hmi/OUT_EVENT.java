/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

/** A label counting the REQ events. See {@link HMI}. */
public class OUT_EVENT extends HMI {
}
