// Stand-in for Unity's UnityPlayerActivity: a plain Activity with no player view and no native libraries,
// so the project's MainActivity (which extends it) runs its own code only.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
