/*
 * Collects purchase items and groups in two maps keyed by name, so adding a second entry with a
 * name already present replaces the first.
 */
package evbetra.app.speakerlouder90.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemRegistry {
    Map<String, RegistryGroup> groups = new HashMap();
    Map<String, Purchase> items = new HashMap();

    ItemRegistry() {
    }

    void addItem(Purchase item) {
        this.items.put(item.getName(), item);
    }

    void addGroup(RegistryGroup group) {
        this.groups.put(group.getName(), group);
    }

    /**
     * Scans every item and returns the names whose key equals the argument, in map iteration
     * order. If nothing matches, the list is empty.
     */
    List<String> getNamesByKey(String key) {
        List<String> names = new ArrayList<>();
        for (Purchase item : this.items.values()) {
            if (item.getKey().equals(key)) {
                names.add(item.getName());
            }
        }
        return names;
    }

    /**
     * Returns a new list, so callers can change it without affecting the registry. Its order
     * follows HashMap iteration and is not fixed.
     */
    public List<Purchase> getItems() {
        return new ArrayList(this.items.values());
    }
}
