package fb.tools;

/** A declaration known by its name within its container. */
public interface NamedElement {
  String getName();
}
