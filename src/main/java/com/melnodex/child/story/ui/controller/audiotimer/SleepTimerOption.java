/*
 * Lists the sleep-timer choices. Each one pairs a string resource for its label with a value that
 * counts either songs or minutes, and its type tells which.
 */
package com.melnodex.child.story.ui.controller.audiotimer;

import com.melnodex.child.games.babysong.R;

public enum SleepTimerOption {
    Audio1(R.string.one_song, 1),
    Audio2(R.string.two_songs, 2),
    Audio5(R.string.five_songs, 5),
    Audio10(R.string.ten_songs, 10),
    Minutes15(R.string.fifteen_mins, 15),
    Minutes30(R.string.thirty_mins, 30),
    Minutes45(R.string.forty_five_mins, 45),
    Minutes60(R.string.sixty_mins, 60),
    /**
     * TypeNull has value 0 and is missing from the static block below, so its type stays 0, the
     * no-limit case.
     */
    TypeNull(R.string.unlimit, 0);;

    private int des;
    private int value;
    private int type;// 类型 0 无 1 音频  2 分钟

    public static final int TYPE_SONGS = 1;
    public static final int TYPE_MINUTES = 2;
    static {
        // Types are set here because the constructor takes only the label and the value. Any
        // constant not named here keeps type 0.
        Audio1.type = TYPE_SONGS;
        Audio2.type = TYPE_SONGS;
        Audio5.type = TYPE_SONGS;
        Audio10.type = TYPE_SONGS;
        Minutes15.type = TYPE_MINUTES;
        Minutes30.type = TYPE_MINUTES;
        Minutes45.type = TYPE_MINUTES;
        Minutes60.type = TYPE_MINUTES;
    }

    SleepTimerOption(int des, int value) {
        this.des = des;
        this.value = value;
    }


    /**
     * Returns the song count for the four song options and 0 for every other option. For example,
     * Audio5 gives 5, but Minutes30 gives 0 even though its value is 30.
     */
    public int getNums() {
        switch (this) {
            case Audio1:
            case Audio2:
            case Audio5:
            case Audio10:
                return getValue();
            default:
                return 0;
        }
    }


    public int getDes() {
        return des;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
