package com.galmetra.bus.consumer.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The app's name for android-query's AQuery (com.androidquery, on the class path): a chainable
 * helper that finds a view by id and sets its text, image, visibility, listeners and so on, and
 * downloads files and images in the background. All behaviour is the library's.
 */
public class AQuery extends com.androidquery.AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    /**
     * Also used by the library itself, through reflection, for the instances it creates.
     */
    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }
}
