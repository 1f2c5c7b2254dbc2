/*
 * Immutable pair of a spec id and its generation number, so two generations of one spec stay
 * distinct.
 */
package app.work.model;

/**
 * A work spec id together with the generation of that spec.
 */
public final class WorkGenerationalId {
    public final String workSpecId;
    public final int generation;

    public WorkGenerationalId(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }
}
