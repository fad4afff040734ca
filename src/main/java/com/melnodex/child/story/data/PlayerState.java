package com.melnodex.child.story.data;

/**
 * Snapshot of playback: id, speed, loop and play flags, count, title and url.
 */
public class PlayerState {
    private long id;
    private double speed;
    private boolean looping;
    private boolean playing;
    private int count;
    private String title;
    private String url;

    public PlayerState() {
    }

    /**
     * Title defaults to an empty string, not null.
     */
    public PlayerState(long id, float speed) {
        this(id, speed, "");
    }

    /**
     * The float speed widens to double. The default constructor leaves speed at 0.0, title and url
     * null.
     */
    public PlayerState(long id, float speed, String title) {
        this.id = id;
        this.speed = speed;
        this.title = title;
    }

    /**
     * @return the playing
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }


    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @return the speed
     */
    public double getSpeed() {
        return speed;
    }

    /**
     * @return the looping
     */
    public boolean isLooping() {
        return looping;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @param playing the playing to set
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * @param looping the looping to set
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * @param speed the speed to set
     */
    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
