/*
 * Groups course-study events: empty finish, error and progress markers, a StudyListEvent holding a
 * list of StudyBean, and an AudioListEvent holding audio beans that can be set after construction.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.gson.SingleAudioListBean;
import com.melnodex.child.story.gson.StudyBean;

import java.util.ArrayList;
import java.util.List;

/*
课程学习相关
 */
public class StudyEvents {
    public static class FinishEvent {
    }

    public static class ErrorEvent {
    }

    public static class StudyListEvent {
        /**
         * Package-private, so code in this package can read or replace the list without going
         * through the getter.
         */
        List<StudyBean> studies;
        public StudyListEvent (List<StudyBean> studies) {
            this.studies = studies;
        }

        public List<StudyBean> getStudies() {
            return studies;
        }
    }

    public static class ProgressEvent {
    }

    public static class AudioListEvent {
        private ArrayList<SingleAudioListBean.SingleAudioBean> audios;
        public AudioListEvent() {}
        public AudioListEvent(ArrayList<SingleAudioListBean.SingleAudioBean> audios) {
            this.audios = audios;
        }

        public void setAudios(ArrayList<SingleAudioListBean.SingleAudioBean> audios) {
            this.audios = audios;
        }

        public ArrayList<SingleAudioListBean.SingleAudioBean> getAudios() {
            // Creates and stores an empty list when none was set, so the getter never returns
            // null. This covers the no-argument constructor and a call of setAudios(null).
            if (audios == null) audios = new ArrayList<>();
            return audios;
        }
    }
}
