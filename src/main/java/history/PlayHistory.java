package history;

import com.melnodex.child.games.babysong.R;

/**
 * One saved child profile, a row of the CHILD_DATA table (ChildDataDao). The field names are the
 * table's own: time is the creation time in seconds and serves as the child's id (the chosen id
 * kept in prefs), type is the age group, index the sex (0 girl, 1 boy, -1 unknown), score and level
 * the birthday year and month, cover the index of the default avatar. A record whose time is 0
 * stands for the "add" entry of the child list.
 */
public class PlayHistory {
    /** Default avatars, picked by cover index. */
    private static final int[] DEFAULT_COVERS = {
            R.drawable.ic_child_cover_0, R.drawable.ic_child_cover_1, R.drawable.ic_child_cover_2,
            R.drawable.ic_child_cover_3, R.drawable.ic_child_cover_4};

    /**
     * Row key of the table; the child's id is time, not this.
     */
    private Long id;
    private long time;
    private int type;
    private int index;
    private String name;
    private int score;
    private int level;
    private int cover;

    public PlayHistory() {
    }

    public PlayHistory(Long id, long time, int type, int index, String name, int score, int level,
                       int cover) {
        this.id = id;
        this.time = time;
        this.type = type;
        this.index = index;
        this.name = name;
        this.score = score;
        this.level = level;
        this.cover = cover;
    }

    /**
     * The avatar drawn for a child; a cover index outside the five defaults wraps around.
     */
    public static int defaultCoverOf(PlayHistory child) {
        int cover = child == null ? 0 : child.getCover();
        // cover 7 gives avatar 2 and cover -3 avatar 3; a null child gets avatar 0.
        return DEFAULT_COVERS[Math.abs(cover) % DEFAULT_COVERS.length];
    }

    /** The age group, the same value as {@link #getType()}. */
    public int getAgeGroup() {
        // These aliases read the same fields as getType, getScore and getLevel; they have no
        // setters of their own, so write through those.
        return type;
    }

    /** The stored birthday year (read by BirthdayPicker as the default year), as {@link #getScore()}. */
    public int getMonth() {
        // The name does not match the value: this is the year, and setScore changes it.
        return score;
    }

    /** The stored birthday month, as {@link #getLevel()}. */
    public int getGrade() {
        // This is the month, and setLevel changes it.
        return level;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }
}
