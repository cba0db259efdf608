/* Stand-in for the function block runtime: a small working replacement. */
package fb.rt;

/** java -jar system.jar NAME: shows a frame for the system and runs until killed. */
public class SystemLauncher {
  public static void main(String[] args) throws InterruptedException {
    DeviceLauncher.show(args[0], "");
  }
}
