/*
 * Gathers the FB networks of each application and of each resource of each device of the system,
 * and merges the TAGIN and TAGOUT blocks found there into one Tag per name. The table's
 * TagListModel starts empty and gets its rows and columns only when updateTags replaces its two
 * lists.
 */
package fb.tools.swing.tags;

import fb.tools.Application;
import fb.tools.Device;
import fb.tools.FB;
import fb.tools.FBD;
import fb.tools.Parameter;
import fb.tools.Resource;
import fb.xml.XMLException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

/** The tags of a system's TAGIN and TAGOUT function blocks, in its applications and resources. */
public class TagTable extends JTable {
    private static final long serialVersionUID = 1L;
    private final fb.tools.System system;

    public TagTable(fb.tools.System system) {
        super(new TagListModel());
        this.system = system;
    }

    /**
     * Collects the tags afresh.
     * @throws XMLException naming a parameter whose value differs between two FBs of one tag
     */
    public void updateTags() throws XMLException {
        List<FBD> networks = new ArrayList<FBD>();
        for (Application app : system.applications) networks.add(app.getFBD());
        for (Device device : system.devices) {
            for (Resource resource : device.resources) networks.add(resource.getFBD());
        }
        // Insertion-ordered, so rows follow the order in which tag names are first met,
        // application networks before resource networks.
        Map<String, Tag> tags = new LinkedHashMap<String, Tag>();
        List<String> names = new ArrayList<String>();
        for (FBD network : networks) {
            for (FB fb : network.fbs) {
                String tagName = Tag.getTagName(fb);
                if (tagName == null) continue;
                // Blocks sharing a name share one Tag, so a TAGIN and a TAGOUT both named T add to
                // T's parameters.
                Tag tag = tags.computeIfAbsent(tagName, Tag::new);
                for (Parameter p : fb.parameters) {
                    // The first value seen for a parameter is kept; a later block with the same
                    // value passes, e.g. PORT=1 then PORT=1, while PORT=1 then PORT=2 throws.
                    String old = tag.parameters.putIfAbsent(p.getName(), p.getValue());
                    if (old != null && !old.equals(p.getValue())) {
                        throw new XMLException(p, "Tag " + tagName + ": " + p.getName() + " is " + old + " elsewhere");
                    }
                    // Each parameter name becomes one column, in first-seen order across all tags.
                    if (!names.contains(p.getName())) names.add(p.getName());
                }
            }
        }
        // The model's lists are replaced only after every network has passed, so a throw leaves
        // the model as it was.
        TagListModel model = (TagListModel) getModel();
        model.tags = new ArrayList<Tag>(tags.values());
        model.parameterNames = names;
    }
}
