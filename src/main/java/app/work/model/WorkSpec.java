/*
 * Immutable work record holding only its string id.
 */
package app.work.model;

/**
 * One unit of work as stored in the work database. Only its id is read here.
 */
public final class WorkSpec {
    public final String id;

    public WorkSpec(String id) {
        this.id = id;
    }
}
