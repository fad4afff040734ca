/*
 * Declares a CommonBean subtype that adds no fields or behaviour.
 */
package com.melnodex.child.story.data;

public class DirBean extends CommonBean{
}
