/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt.hmi;

import fb.datatype.ANY;
import fb.datatype.UINT;
import fb.rt.EventOutput;
import fb.rt.FBInstance;
import fb.rt.Resource;

import java.awt.GridLayout;

import javax.swing.JPanel;

/** A resource shown as a panel of COLS columns holding its HMI blocks; its START block fires COLD on start. */
public class PANEL_RESOURCE extends Resource {
  public final UINT COLS = new UINT(1);
  final JPanel panel = new JPanel();
  private final EventOutput cold = new EventOutput();

  public PANEL_RESOURCE() {
    FBInstance start = new FBInstance() {
      @Override
      public EventOutput eoNamed(String name) { return name.equals("COLD") ? cold : null; }
    };
    start.setName("START");
    manager.fbs.add(start);
  }

  @Override
  public ANY ivNamed(String name) { return name.equals("COLS") ? COLS : null; }

  /** Lays out the HMI blocks in the order they were created, starts the blocks, then fires START.COLD. */
  @Override
  public void start() {
    panel.removeAll();
    panel.setLayout(new GridLayout(0, Math.max(1, COLS.value)));
    for (FBInstance fb : manager.fbs) {
      if (fb instanceof HMI) {
        panel.add(((HMI) fb).view());
      }
    }
    super.start();
    cold.serviceEvent(cold);
  }
}
