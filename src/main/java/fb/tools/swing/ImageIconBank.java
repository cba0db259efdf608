package fb.tools.swing;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/** The editor's icons by name. No art exists: each is a blank 16x16 placeholder, one per name. */
public final class ImageIconBank {
  private static final Map<String, ImageIcon> ICONS = new HashMap<String, ImageIcon>();

  private ImageIconBank() { }

  public static synchronized ImageIcon get(String name) {
    return ICONS.computeIfAbsent(name,
        n -> new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), n));
  }
}
