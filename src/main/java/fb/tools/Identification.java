package fb.tools;

import fb.xml.FBElement;

/** The Identification of a library element. */
public class Identification extends FBElement {

  public Identification() {
    declare("Standard", "Classification", "ApplicationDomain", "Function", "Type", "Description");
  }
}
