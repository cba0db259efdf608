package fb.tools.swing.tags;

import fb.tools.FB;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tag of a system: the TAGIN and TAGOUT function blocks of one name share it, with the values
 * of their parameters.
 */
public class Tag {
    public final String name;
    public final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public Tag(String name) {
        this.name = name;
    }

    /** @return the FB's name if it is a TAGIN or TAGOUT, else null */
    public static String getTagName(FB fb) {
        String type = fb.getType();
        return type.equals("TAGIN") || type.equals("TAGOUT") ? fb.getName() : null;
    }

    /** Writes the tag's parameters into the FB. */
    public void applyTo(FB fb) {
        for (Map.Entry<String, String> p : parameters.entrySet()) {
            fb.setParameter(p.getKey(), p.getValue());
        }
    }
}
