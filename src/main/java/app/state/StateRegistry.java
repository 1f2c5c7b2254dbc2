/*
 * Maps keys to state providers in registration order; registration locks the map and rejects a
 * second provider for a key already present.
 */
package app.state;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the {@link StateProvider}s whose state is saved with the activity, one per key.
 */
public final class StateRegistry {
    public final Map<String, StateProvider> providers = new LinkedHashMap<>();

    /** Registers {@code provider} under {@code key}; a key can be registered only once. */
    public void registerProvider(String key, StateProvider provider) {
        synchronized (providers) {
            // Duplicate keys throw instead of replacing, so an earlier provider is never silently
            // dropped.
            if (providers.containsKey(key)) {
                throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
            }
            providers.put(key, provider);
        }
    }
}
