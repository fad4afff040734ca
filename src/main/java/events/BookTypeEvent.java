package events;

/** Asks the main screen to open the library at a book type. */
public class BookTypeEvent {
    /**
     * Id of the book type the library should open at.
     */
    public int typeId;

    public BookTypeEvent(int typeId) {
        this.typeId = typeId;
    }
}
