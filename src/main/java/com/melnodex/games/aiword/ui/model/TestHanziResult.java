/*
 * Groups a list of TestHanzi with a page number.
 */
package com.melnodex.games.aiword.ui.model;

import java.util.List;

public class TestHanziResult {
    public List<TestHanzi> testHanziList;
    public int page;

}
