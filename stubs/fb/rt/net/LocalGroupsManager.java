/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.net;

/** Manages the local communication groups of the test devices; the stand-in has none to manage. */
public class LocalGroupsManager {
}
