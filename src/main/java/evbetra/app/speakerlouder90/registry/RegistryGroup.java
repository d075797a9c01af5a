package evbetra.app.speakerlouder90.registry;

// SKELETON (issue 4): the smallest form that compiles, replaced by the real group.
public class RegistryGroup {
    private final String name;

    RegistryGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
