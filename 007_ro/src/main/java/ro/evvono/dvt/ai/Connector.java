/*
 * Holds a connector's name, its provider and the provider options it requires, as public final
 * fields; the list is stored as given, without a copy.
 */
package ro.evvono.dvt.ai;

import java.util.List;

public class Connector {
    public final String name;
    public final String provider;
    public final List<String> requiredProviderOptions;

    public Connector(String name, String provider, List<String> requiredProviderOptions) {
        this.name = name;
        this.provider = provider;
        this.requiredProviderOptions = requiredProviderOptions;
    }
}
