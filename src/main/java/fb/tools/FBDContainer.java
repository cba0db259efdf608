package fb.tools;

import fb.xml.XMLException;

import java.util.SortedSet;

/** Something whose function block names must be unique. */
public interface FBDContainer {
  /**
   * @return the names in use, sorted
   * @throws XMLException naming a duplicate
   */
  SortedSet<String> checkAllNames() throws XMLException;
}
