package com.renvozo.library.media.renderarch.arch.common.lifecycle;

import androidx.fragment.app.FragmentManager;

/**
 * Follows the life of the fragment hosting the camera.
 */
public abstract class UILifecycleFragmentCallback extends FragmentManager.FragmentLifecycleCallbacks {
}
