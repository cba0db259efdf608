package fb.tools;

/** A plug or socket of a function block type: an adapter instance in its network. */
public class AdapterDeclaration extends FB {
}
