package ro.evvono.dvt.cdt.model.reflection;

/**
 * Placeholder element that only carries a display name.
 */
public class RfDummyElement {
    
    /**
     * Only used for display; toString returns it unchanged, null included.
     */
    private final String name;
    
    public RfDummyElement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
