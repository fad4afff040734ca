/*
 * Returns an ItemParser of subtype T to callers that need one.
 */
package com.melnodex.child.story.ui.adapter.ViewParser;

public interface ParserSupplier<T extends ItemParser> {
    T getParser();
}
