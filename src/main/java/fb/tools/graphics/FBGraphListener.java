package fb.tools.graphics;

/** Receives the graph events of a canvas. */
public interface FBGraphListener {
  void handleGraphEvent(FBGraphEvent e);
}
