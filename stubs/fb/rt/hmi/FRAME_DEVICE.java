/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

import fb.datatype.ANY;
import fb.datatype.ARRAY;
import fb.datatype.DINT;
import fb.rt.Device;
import fb.rt.FBInstance;
import fb.rt.net.LocalGroupsManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JFrame;

/** A device shown as a frame; GRID=[cols,rows] of its PANEL_RESOURCEs, BOUNDS=[x,y,w,h]. */
public class FRAME_DEVICE extends Device {
  public final ARRAY GRID = new ARRAY("DINT", 2);
  public final ARRAY BOUNDS = new ARRAY("DINT", 4);
  private final JFrame frame = new JFrame();
  private LocalGroupsManager groups;

  public FRAME_DEVICE() { frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE); }

  public JFrame getContainer() { return frame; }

  public void setLocalGroupsManager(LocalGroupsManager groups) { this.groups = groups; }

  @Override
  public ANY ivNamed(String name) { return name.equals("GRID") ? GRID : name.equals("BOUNDS") ? BOUNDS : null; }

  private static int at(ARRAY a, int i) { return i < a.value.length ? ((DINT) a.value[i]).value : 0; }

  /** Starts the resources, then lays out their panels and shows the frame. */
  @Override
  public void start() {
    super.start();
    Container c = frame.getContentPane();
    c.removeAll();
    c.setLayout(new GridLayout(Math.max(1, at(GRID, 1)), Math.max(1, at(GRID, 0))));
    for (FBInstance fb : manager.fbs) {
      if (fb instanceof PANEL_RESOURCE) {
        c.add(((PANEL_RESOURCE) fb).panel);
      }
    }
    frame.setTitle(getName());
    Dimension min = frame.getPreferredSize();
    frame.setBounds(at(BOUNDS, 0), at(BOUNDS, 1), Math.max(at(BOUNDS, 2), min.width), Math.max(at(BOUNDS, 3), min.height));
    frame.setVisible(true);
  }
}
