package fb.tools.graphics;

/** Receives the presses on a {@link Rosette}. */
public interface RosetteListener {
  /** @param direction 0 up, 1 down, 2 left, 3 right, 4 earlier in its list, 5 later in its list */
  void doRosetteMove(int direction);
}
