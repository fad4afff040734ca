/*
 * Opens the same writing screen as HanziWriteActivity under its own activity class.
 */
package com.melnodex.games.aiword.ui.activity;

public class HanziWrite2Activity extends HanziWriteActivity {


}
