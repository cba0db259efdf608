package fb.tools;

/** One VersionInfo of a library element. */
public class VersionInfo extends Declaration {

  public VersionInfo() {
    declare("Organization", "Version", "Author", "Date", "Remarks");
  }
}
