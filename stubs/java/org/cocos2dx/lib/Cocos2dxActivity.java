// Stand-in for the cocos2d-x engine's activity (a game engine that is not rebuilt here): it only
// records the context that the game's Java side reads through getContext().
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike cocos2d-x, no GL view or native library is set up here.
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
