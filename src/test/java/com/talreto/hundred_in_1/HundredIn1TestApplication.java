package com.talreto.hundred_in_1;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseTestReset;

/**
 * The app as the tests start it (robolectric.properties). Robolectric builds a new Application for
 * every test while Parse and the image loader keep process-wide state: it is cleared here, just
 * before the app sets them up again. Cleared when a test ends instead, the late callbacks of that
 * test, which Robolectric runs while it sets up the next one, would find neither.
 */
public class HundredIn1TestApplication extends HundredIn1Application {

    @Override
    public void onCreate() {
        ParseTestReset.reset();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }
}
