/*
 * Builds a library element's whole navigation tree in one static call: a private root node for the
 * element, then child nodes added through node, each given a user object, an optional label, a
 * further object and an optional editor factory. Member nodes get the owner list the navigator
 * deletes from, and nodes that take new members get additions pairs of a list and a Supplier. Each
 * root ends with the element's versions list as its last addition pair.
 */
package fb.tools.swing.tree;

import fb.tools.Algorithm;
import fb.tools.Application;
import fb.tools.Declaration;
import fb.tools.Device;
import fb.tools.DeviceType;
import fb.tools.FBType;
import fb.tools.LibraryElement;
import fb.tools.Mapping;
import fb.tools.Resource;
import fb.tools.ResourceType;
import fb.tools.VersionInfo;
import fb.tools.graphics.editors.DeviceTypeEditor;
import fb.tools.graphics.editors.ECCEditor;
import fb.tools.graphics.editors.FBDEditor;
import fb.tools.graphics.editors.FBNetworkEditor;
import fb.tools.graphics.editors.InterfaceEditor;
import fb.tools.graphics.editors.LDEditor;

import java.util.Arrays;
import java.util.function.Supplier;

/** The root node of a library element's navigation tree, which shows the element itself. */
public class LibraryElementNode extends NavigationTreeNode {
    private static final long serialVersionUID = 1L;

    private LibraryElementNode(LibraryElement e) {
        super(e, null, e, null);
    }

    /**
     * @return the tree of the element: a system's applications, devices with their resources,
     *   and mappings; a device type's resources; else the interface, then a basic FB type's ECC
     *   and algorithms or the network of a composite FB or resource type, and the service
     */
    public static NavigationTreeNode forLibraryElement(LibraryElement e) {
        LibraryElementNode root = new LibraryElementNode(e);
        if (e instanceof fb.tools.System) {
            fb.tools.System s = (fb.tools.System) e;
            // Adding from a system's root creates an Application or a Device through these
            // suppliers.
            root.additions = new Object[] {s.applications, (Supplier<Declaration>) Application::new,
                    s.devices, (Supplier<Declaration>) Device::new};
            for (Application a : s.applications) {
                // Each application node opens its FB network in an FBNetworkEditor titled with the
                // application's name.
                root.node(a, null, a.getFBD(), c -> new FBNetworkEditor(c, a.getFBD(), a.getName()))
                        .owner = s.applications;
            }
            for (Device d : s.devices) {
                // A device node has no editor and passes the system instead of the device; it
                // takes new resources.
                NavigationTreeNode dn = root.node(d, null, s, null);
                dn.owner = s.devices;
                dn.additions = new Object[] {d.resources, (Supplier<Declaration>) Resource::new};
                for (Resource r : d.resources) {
                    // Resource editors are titled device name, dot, resource name, e.g. DEV1.RES1.
                    dn.node(r, null, r.getFBD(),
                            c -> new FBNetworkEditor(c, r.getFBD(), d.getName() + '.' + r.getName()))
                            .owner = d.resources;
                }
            }
            // The Mappings node also has the system as user object and is told apart from the root
            // by its label.
            NavigationTreeNode mn = root.node(s, "Mappings", s, null);
            mn.xmlSelector = "<Mapping";
            mn.additions = new Object[] {s.mappings, (Supplier<Declaration>) Mapping::new};
            for (Mapping m : s.mappings) {
                mn.node(m, null, s, null).owner = s.mappings;
            }
        } else if (e instanceof DeviceType) {
            // A device type gets one Resources node, which edits the type itself in a
            // DeviceTypeEditor.
            root.node(e, "Resources", e, c -> new DeviceTypeEditor(c, (DeviceType) e));
        } else {
            root.node(e, "Interface", e, c -> new InterfaceEditor(c, e)).xmlSelector = "<InterfaceList";
            if (e.isBasicFB()) {
                FBType t = (FBType) e;
                // A new algorithm starts with an ST child whose Text is empty.
                root.additions = new Object[] {t.algorithms, (Supplier<Declaration>) () -> {
                    Algorithm a = new Algorithm();
                    a.addChild("ST").setAttribute("Text", "");
                    return a;
                }};
                root.node(t.ecc, "ECC", t.ecc, c -> new ECCEditor(c, t.ecc));
                for (Algorithm a : t.algorithms) {
                    // Algorithms with LD get an LDEditor, those with FBD an FBDEditor, and the
                    // others no editor.
                    root.node(a, null, a, a.getLD() != null ? c -> new LDEditor(c, a)
                            : a.getFBD() != null ? c -> new FBDEditor(c, a.getFBD(), a.getName()) : null)
                            .owner = t.algorithms;
                }
            } else if (e instanceof FBType && !e.isTemplate() || e instanceof ResourceType) {
                root.node(e.getFBD(), "FBNetwork", e.getFBD(),
                        c -> new FBNetworkEditor(c, e.getFBD(), "FBNetwork"));
            }
            if (e.getService() != null) {
                // The service node is built directly rather than through node and has no editor.
                NavigationTreeNode sn = new NavigationTreeNode(e.getService(), "Service", e, null);
                sn.xmlSelector = "<Service";
                root.add(sn);
            }
        }
        // The versions pair is appended after whatever additions were set above, so for a basic FB
        // type the Add items come as algorithms, then versions.
        Object[] additions = Arrays.copyOf(root.additions, root.additions.length + 2);
        additions[additions.length - 2] = e.versions;
        additions[additions.length - 1] = (Supplier<Declaration>) VersionInfo::new;
        root.additions = additions;
        return root;
    }
}
