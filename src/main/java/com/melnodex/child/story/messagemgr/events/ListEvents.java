/*
 * Groups empty marker events for start, stop, pause and resume, plus IntegerListEvent, which holds
 * a list of integers by reference.
 */
package com.melnodex.child.story.messagemgr.events;

import java.util.List;

public class ListEvents {
    public static class StartEvent {
    }

    public static class StopEvent {
    }

    public static class IntegerListEvent {
        private List<Integer> integers;

        public IntegerListEvent(List<Integer> integers) {
            this.integers = integers;
        }

        public List<Integer> getIntegers() {
            return integers;
        }

        /**
         * Replaces the held list reference and leaves the previous list unchanged.
         */
        public void setIntegers(List<Integer> integers) {
            this.integers = integers;
        }
    }

    public static class PauseEvent {
    }
    public static class ResumeEvent {
    }
}
