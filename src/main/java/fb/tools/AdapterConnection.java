package fb.tools;

/** A connection in the AdapterConnections of a network. */
public class AdapterConnection extends Connection {
}
