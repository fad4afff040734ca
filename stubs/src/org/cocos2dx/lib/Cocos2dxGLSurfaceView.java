// Stand-in for the cocos2d-x engine's Java part (org.cocos2dx.lib), which no registry serves.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The game's GL surface. Without the native engine no renderer is set, so it stays blank. */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }
}
