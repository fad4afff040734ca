package events;

/** A book was added to or removed from the favourites. */
public class BookFavorEvent {
    public long bookId;
    /**
     * True when the book was added, false when removed.
     */
    public boolean favor;

    public BookFavorEvent(long bookId, boolean favor) {
        this.bookId = bookId;
        this.favor = favor;
    }
}
