package fb.tools;

import fb.xml.FBElement;

import java.util.List;

/** A segment type: the parameters (variable inputs) of a network segment. */
public class SegmentType extends LibraryElement {

  @Override
  public String xmlFileType() {
    return "seg";
  }

  @Override
  public List<? extends FBElement> getChildren() {
    List<FBElement> l = header();
    l.addAll(varInputs);
    return l;
  }

  @Override
  public FBElement addChild(String name) {
    if (name.equals("VarDeclaration")) {
      return add(varInputs, new VarDeclaration());
    }
    return super.addChild(name);
  }
}
