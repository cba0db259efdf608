package fb.tools;

/** A connection in the EventConnections of a network. */
public class EventConnection extends Connection {
}
