/*
 * Plain label and value pair for one choice. It is enabled unless the flag is cleared.
 */
package com.melnodex.child.story.data;

public class ChoiceItem {
    public String label;
    public String value;
    public boolean enabled = true;
}
