package evbetra.app.speakerlouder90.registry;

/**
 * One owned item of an ItemRegistry: its name is the product id (sku), its key the item type
 * ("inapp") that it was bought as.
 */
public class Purchase {
    private final String name;
    private final String key;

    Purchase(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
