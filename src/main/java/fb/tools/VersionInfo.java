package fb.tools;

import fb.xml.FBElement;

/** One VersionInfo of a library element. */
public class VersionInfo extends FBElement {

  public VersionInfo() {
    declare("Organization", "Version", "Author", "Date", "Remarks");
  }
}
