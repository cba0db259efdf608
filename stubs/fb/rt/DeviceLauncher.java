/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** java -jar device.jar NAME TYPE {parameter value}: shows a frame for the device and runs until killed. */
public class DeviceLauncher {
  public static void main(String[] args) throws InterruptedException {
    StringBuilder text = new StringBuilder();
    for (int i = 2; i + 1 < args.length; i += 2) {
      text.append(args[i]).append(" = ").append(args[i + 1]).append('\n');
    }
    show(args[0] + " (" + args[1] + ")", text.toString());
  }

  static void show(String title, String text) throws InterruptedException {
    System.out.println(title + " running");
    if (GraphicsEnvironment.isHeadless()) {
      Thread.currentThread().join();
    }
    JFrame frame = new JFrame(title);
    JTextArea area = new JTextArea(text, 6, 30);
    area.setEditable(false);
    frame.add(new JScrollPane(area));
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
  }
}
