/*
 * Groups playback-progress events: empty markers for mute, repeat, buffer, seek and prepare, plus
 * two events carrying a long time value. One of those adds a finished flag and the other adds text
 * and subtitle strings. All carried values are set once in constructors and have getters only.
 */
package com.melnodex.child.story.messagemgr.events;

public class ProgressEvents {
    /*
     * 进度相关
     */
    public static class MuteEvent {
    }

    public static class RepeatEvent {
    }

    public static class BufferEvent {
    }

    public static class TimedFlagEvent {
        private long time;
        private boolean finished;
        public TimedFlagEvent(long time, boolean finished) {
            this.time = time;
            this.finished = finished;
        }

        public long getTime() {
            return time;
        }

        public boolean isFinished() {
            return finished;
        }
    }

    public static class SeekEvent {
    }

    public static class PrepareEvent {
    }

    public static class TimedTextEvent {
        private long time;
        private String text;
        private String subtitle;

        /**
         * Text and subtitle are stored as given, with no null check.
         */
        public TimedTextEvent(long time, String text, String subtitle) {
            this.time = time;
            this.text = text;
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getText() {
            return text;
        }

        public long getTime() {
            return time;
        }
    }
}
