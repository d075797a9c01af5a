package evbetra.app.speakerlouder90.registry;

// SKELETON (issue 4): the smallest form that compiles, replaced by the real purchase record.
public class Purchase2 {
    private final String name;
    private final String key;

    Purchase2(String name, String key) {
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
