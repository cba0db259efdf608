package fb.tools;

/** A connection in the DataConnections of a network. */
public class DataConnection extends Connection {
}
