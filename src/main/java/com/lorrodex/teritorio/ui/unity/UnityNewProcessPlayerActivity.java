/*
 * Variant that uses a plain UnityPlayer, without the parent's empty kill override.
 */
package com.lorrodex.teritorio.ui.unity;

import com.unity3d.player.UnityPlayer;

public class UnityNewProcessPlayerActivity extends UnityPlayerActivity {

    @Override
    protected void createUnityPlayer() {
        unityPlayer = new UnityPlayer(this);
    }

}
