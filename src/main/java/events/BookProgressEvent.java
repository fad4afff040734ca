package events;

import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;

/** A step of a picture book (BookProgress) is finished. */
public class BookProgressEvent {
    public BookProgress progress;
    /**
     * The same object as progress; the constructor sets both from one argument.
     */
    public BookProgress step;
    public PictureBook book;

    public BookProgressEvent(BookProgress progress, PictureBook book) {
        this.progress = progress;
        this.step = progress;
        this.book = book;
    }
}
