/*
 * Has no members, so it carries no data and defines no behaviour.
 */
package com.melnodex.child.story.messagemgr.events;

public class EventGroup {
}
