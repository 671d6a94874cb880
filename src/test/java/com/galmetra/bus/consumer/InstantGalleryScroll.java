package com.galmetra.bus.consumer;

import android.view.KeyEvent;
import android.widget.Gallery;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * Test harness: Robolectric's clock stands still while the main looper runs, so a Gallery's
 * animated scroll (the banner autoplay and swipes) would repost itself forever. Here a step left
 * or right moves the selection at once, as the finished animation would.
 */
@Implements(Gallery.class)
public class InstantGalleryScroll extends ShadowAbsSpinner {
    @RealObject
    private Gallery gallery;

    @Implementation
    protected boolean onKeyDown(int keyCode, KeyEvent event) {
        int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : 0;
        int next = gallery.getSelectedItemPosition() + step;
        if (step == 0 || next < 0 || next >= gallery.getCount()) {
            return false;
        }
        gallery.setSelection(next);
        return true;
    }
}
