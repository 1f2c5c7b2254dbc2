/*
 * Turns a DatabaseConfiguration into an OpenHelper, so the helper implementation can be swapped.
 */
package app.db;

/**
 * Builds an {@link OpenHelper} from a {@link DatabaseConfiguration}.
 */
public interface OpenHelperFactory {
    OpenHelper create(DatabaseConfiguration configuration);
}
