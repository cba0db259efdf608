package fb.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The base of every element of a library element's XML (IEC 61499-2): ordered attributes,
 * child elements, its XML form and the XML line it was written at. A model class lists its
 * typed members in {@link #getChildren()} and creates them in {@link #addChild(String)}; an
 * element made with a tag keeps whatever children it is given.
 */
public class FBElement {
  private final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
  private String tag;
  private List<FBElement> elements;
  protected int xmlLine = -1;

  public FBElement() { }

  /** An element of the given name that keeps any children. */
  public FBElement(String tag) {
    this.tag = tag;
    elements = new Vector<>();
  }

  /** Presets attributes, in their XML order, to "". */
  protected void declare(String... names) {
    for (String name : names) {
      attributes.putIfAbsent(name, "");
    }
  }

  public String elementName() {
    return tag != null ? tag : getClass().getSimpleName();
  }

  /** @return the attribute's value, "" if it is absent */
  public String getAttribute(String name) {
    String v = attributes.get(name);
    return v == null ? "" : v;
  }

  public void setAttribute(String name, String value) {
    if (value == null) {
      attributes.remove(name);
    } else {
      attributes.put(name, value);
    }
  }

  public int getAttributeCount() {
    return attributes.size();
  }

  public String getAttributeName(int i) {
    return new ArrayList<>(attributes.keySet()).get(i);
  }

  public String getAttributeAt(int i) {
    return new ArrayList<>(attributes.values()).get(i);
  }

  /** @return the child elements in document order */
  public List<? extends FBElement> getChildren() {
    return elements != null ? elements : Collections.<FBElement>emptyList();
  }

  /**
   * Creates the child element of that name and adds it to this element.
   * @return the new child, or null if this element has no such child
   */
  public FBElement addChild(String name) {
    if (elements == null) {
      return null;
    }
    FBElement child = new FBElement(name);
    elements.add(child);
    return child;
  }

  /** Adds the child to the list. @return the child */
  protected static <T extends FBElement> T add(List<? super T> list, T child) {
    list.add(child);
    return child;
  }

  /** @return the 1-based line of the XML text where this element was last written or read, or -1 */
  public int getXMLline() {
    return xmlLine;
  }

  public String toXMLString() {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    write(sb, "", new int[] {2});
    return sb.toString();
  }

  /** Writes this element at line[0], counting the lines written. */
  protected void write(StringBuilder sb, String indent, int[] line) {
    xmlLine = line[0];
    sb.append(indent).append('<').append(elementName());
    attributes.forEach((name, value) -> {
      if (!value.isEmpty()) {
        sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
      }
    });
    List<? extends FBElement> children = getChildren();
    line[0]++;
    if (children.isEmpty()) {
      sb.append("/>\n");
      return;
    }
    sb.append(">\n");
    for (FBElement child : children) {
      child.write(sb, indent + "  ", line);
    }
    sb.append(indent).append("</").append(elementName()).append(">\n");
    line[0]++;
  }

  private static String escape(String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\n': sb.append("&#10;"); break;
        case '\r': sb.append("&#13;"); break;
        case '\t': sb.append("&#9;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Copies this element's attributes and children into c. */
  protected FBElement copyTo(FBElement c) {
    c.tag = tag;
    if (elements != null) {
      c.elements = new Vector<>();
    }
    c.attributes.putAll(attributes);
    for (FBElement child : getChildren()) {
      child.copyTo(c.addChild(child.elementName()));
    }
    return c;
  }

  /** @return a deep copy of this element, of the same class */
  public FBElement copyElement() {
    try {
      java.lang.reflect.Constructor<? extends FBElement> k = getClass().getDeclaredConstructor();
      k.setAccessible(true);
      return copyTo(k.newInstance());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Reads an XML document whose root element the factory makes from its name.
   * @throws SAXException if the text is not well formed, the root is unknown or an element is
   *   not expected where it stands
   */
  public static FBElement parse(Reader reader, Function<String, FBElement> rootFactory)
      throws SAXException, IOException {
    final Deque<FBElement> stack = new ArrayDeque<>();
    final FBElement[] root = new FBElement[1];
    DefaultHandler handler = new DefaultHandler() {
      Locator locator;

      @Override
      public void setDocumentLocator(Locator l) {
        locator = l;
      }

      @Override
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }

      @Override
      public void startElement(String uri, String local, String qName, Attributes atts)
          throws SAXException {
        FBElement e = stack.isEmpty() ? rootFactory.apply(qName) : stack.peek().addChild(qName);
        if (e == null) {
          throw new SAXException("Unexpected element <" + qName + ">"
              + (stack.isEmpty() ? "" : " in <" + stack.peek().elementName() + ">")
              + " at line " + locator.getLineNumber());
        }
        if (stack.isEmpty()) {
          root[0] = e;
        }
        for (int i = 0; i < atts.getLength(); i++) {
          e.setAttribute(atts.getQName(i), atts.getValue(i));
        }
        e.xmlLine = locator.getLineNumber();
        stack.push(e);
      }

      @Override
      public void endElement(String uri, String local, String qName) {
        stack.pop();
      }
    };
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), handler);
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
    return root[0];
  }
}
