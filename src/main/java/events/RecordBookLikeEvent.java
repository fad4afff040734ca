package events;

/** The like state of a recording changed. */
public class RecordBookLikeEvent {
    /**
     * The constructor sets rid and recordId to one value, and like and liked likewise.
     */
    public long rid, recordId;
    public int like, liked;

    public RecordBookLikeEvent(long rid, int like) {
        this.rid = this.recordId = rid;
        this.like = this.liked = like;
    }
}
