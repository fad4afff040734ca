/*
 * A FileProvider subclass that only holds the authority string for this application's provider.
 */
package com.melnodex.child.story.ui.util.provider;

import androidx.core.content.FileProvider;

public class DFileProvider extends FileProvider {

    public static final String AUTHORITIES = "com.melnodex.child.story.cameraprovider";
}
