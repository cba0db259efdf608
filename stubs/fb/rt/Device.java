/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt;

/** A device: a resource whose function blocks are its resources. */
public class Device extends Resource {
}
