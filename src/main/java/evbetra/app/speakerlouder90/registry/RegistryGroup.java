package evbetra.app.speakerlouder90.registry;

/** A product of an ItemRegistry, kept by its name (the product id). */
public class RegistryGroup {
    private final String name;

    RegistryGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
