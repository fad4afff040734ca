package com.melnodex.games.aiword.utils;

import com.melnodex.games.aiword.ui.model.PictureBook;

/** The picture book being worked through; the step screens read it from here. */
public class BookSession {

    /**
     * Static and shared by every screen. It is null until setCurrentBook runs.
     */
    private static PictureBook currentBook;

    public static PictureBook getCurrentBook() {
        return currentBook;
    }

    /**
     * Returns the same book as getCurrentBook.
     */
    public static PictureBook getCurrent() {
        return currentBook;
    }

    public static void setCurrentBook(PictureBook book) {
        currentBook = book;
    }
}
