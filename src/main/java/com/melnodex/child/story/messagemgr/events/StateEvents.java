/*
 * Declares empty IdleEvent and ResetEvent markers, plus StateChange, which carries enabled and
 * visible flags fixed at construction.
 */
package com.melnodex.child.story.messagemgr.events;

public class StateEvents {

    public static class IdleEvent {}

    public static class ResetEvent {}

    public static class StateChange {
        private boolean enabled;
        private boolean visible;

        /**
         * The argument order is enabled then visible, the reverse of the getter order below.
         */
        public StateChange (boolean enabled, boolean visible) {
            this.enabled = enabled;
            this.visible = visible;
        }
        public boolean getVisible() {
            return visible;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
