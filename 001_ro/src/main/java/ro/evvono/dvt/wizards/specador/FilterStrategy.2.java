package ro.evvono.dvt.wizards.specador;

public enum FilterStrategy {
    /**
     * The name is a display label, separate from the constant's own name().
     */
    ALL("All"), LINE("Line");

    private final String name;

    FilterStrategy(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
