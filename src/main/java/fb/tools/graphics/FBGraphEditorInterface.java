package fb.tools.graphics;

import fb.tools.Declaration;

import java.awt.event.MouseMotionListener;

import javax.swing.event.ChangeListener;

/**
 * The editor a canvas hands its mouse input to. It follows the canvas's viewport (ChangeListener)
 * and its drags (MouseMotionListener).
 */
public interface FBGraphEditorInterface extends ChangeListener, MouseMotionListener {
  /** @return the dot-delimited names of the element and part being edited */
  String getContainmentHierarchy();

  void edit(Declaration d);

  void doPopup(Declaration d, int x, int y);

  void doCanvasPopup(int x, int y);

  /** A press on a pin: perhaps the start of a connection. */
  void startConnect(int x, int y);

  /** The release of a connection's loose end; @return whether a connection was made */
  boolean endConnect();

  /** The release after a press on an element or on the canvas. */
  void endDrag(FBGraphElement selectedElement);

  Rosette getRosette();
}
