package fb.tools;

/** A library element or device that can be run: a function block type under test, a system or a device. */
public interface RunnableElement {
  void setRunning(boolean running);

  boolean isRunning();
}
