/*
 * Task lifecycle states, each tied to a display label. fromLabel maps a label back to its state,
 * and toString returns the label rather than the constant name.
 */
package app.session;

public enum TaskState {

    IDLE("idle"),
    RUNNING("running"),
    DISABLED("disabled"),
    RETRYING("retrying"),
    COMPLETED("completed"),
    FAILED("failed"),
    STOPPING("stopping"),
    STOPPED("stopped"),
    COMPLETED_WITH_WARNINGS("completed with warnings")
    ;

    private String label;

    TaskState(String label) {
        this.label = label;
    }

    public static TaskState fromLabel(String label) {

        TaskState[] states = TaskState.values();

        for(TaskState state : states) {
            // The match is exact and case-sensitive; an unknown or null label falls through to
            // null.
            if(!state.getLabel().equals(label)) continue;
            return state;
        }

        return null;
    }


    public String getLabel() {
        return this.label;
    }

    public String toString() {
        return this.label;
    }

}
