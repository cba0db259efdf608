package fb.xml;

/**
 * A fault in a library element: its message and, where known, the element it concerns.
 */
public class XMLException extends Exception {
  private static final long serialVersionUID = 1L;
  private final FBElement element;

  public XMLException(String message) {
    super(message);
    element = null;
  }

  public XMLException(Throwable cause) {
    super(cause.getMessage(), cause);
    element = null;
  }

  public XMLException(FBElement element, String message) {
    super(message);
    this.element = element;
  }

  public FBElement getElement() {
    return element;
  }

  /** @return the 0-based XML line of the element, or -1 */
  public int getLine() {
    return element == null || element.getXMLline() < 0 ? -1 : element.getXMLline() - 1;
  }
}
