/*
 * Stand-in for the cocos2d-x engine's activity, which is not rebuilt here: a plain Activity for
 * the game's activities to extend. The engine's GL view and its native loop are not part of it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
