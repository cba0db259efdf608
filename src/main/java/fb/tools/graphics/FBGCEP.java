package fb.tools.graphics;

import fb.tools.Declaration;

import java.awt.FontMetrics;

/** The loose end of a connection being drawn. */
public class FBGCEP extends FBGraphNode {

  public FBGCEP(FontMetrics fm, Declaration connection) {
    super(fm, connection, "", MARK);
  }

  public Declaration getConnection() {
    return decl;
  }
}
