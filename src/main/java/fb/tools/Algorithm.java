package fb.tools;

import fb.xml.FBElement;

import java.util.Collections;
import java.util.List;

/** An algorithm of a basic function block type; its body is ST, LD, FBD or Other text. */
public class Algorithm extends Declaration implements NamedElement {
  public Declaration body;

  public Algorithm() {
    declare("Name", "Comment");
  }

  @Override
  public List<? extends FBElement> getChildren() {
    return body == null ? Collections.<FBElement>emptyList() : Collections.singletonList(body);
  }

  @Override
  public FBElement addChild(String name) {
    switch (name) {
      case "ST":
      case "Other":
        return body = new Declaration(name);
      case "LD":
        return body = new LD();
      case "FBD":
        return body = new FBD();
      default:
        return null;
    }
  }

  /** @return ST, LD, FBD, or the Language of Other text */
  public String getLanguage() {
    return body == null ? "" : body.elementName().equals("Other") ? body.getAttribute("Language")
        : body.elementName();
  }

  /** @return the text of ST or Other */
  public String getText() {
    return body == null ? "" : body.getAttribute("Text");
  }

  public LD getLD() {
    return body instanceof LD ? (LD) body : null;
  }

  public FBD getFBD() {
    return body instanceof FBD ? (FBD) body : null;
  }
}
