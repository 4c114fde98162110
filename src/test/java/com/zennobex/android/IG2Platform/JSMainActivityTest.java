/*
 * Launches JSMainActivity with Engine's shadow app and checks the view setup, the first nativeInit
 * arguments, and that manifest meta-data becomes app properties.
 */
package com.zennobex.android.IG2Platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zennobex.android.jgxcore.Engine;
import com.zennobex.android.jgxcore.HyperView;
import com.zennobex.android.jgxcore.JNIApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.ShadowApp.class})
public class JSMainActivityTest {
    @Test
    public void startShowsTheGameScreen() throws Exception {
        ActivityController<JSMainActivity> controller = Engine.launch();
        JSMainActivity activity = controller.get();
        JNIApp app = activity.mMainApp;
        FrameLayout frame = app.mGameFrame;
        // The GL view must be the game frame's first child, and the main layout the content view's
        // first child.
        assertSame(app.mGLView, frame.getChildAt(0));
        assertSame(app.mMainLayout, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(JSMainPlatform.class, activity.myJSPlatform.getClass());
        Engine.surface(controller);
        // Read after Engine.surface; expects width 800, height 480 and 2.
        assertEquals(java.util.Arrays.asList(800, 480, 2), Engine.of("nativeInit").get(0));
    }

    @Test
    public void manifestMetaDataBecomesProperties() throws Exception {
        // Edits the installed package info before launch, so the activity reads this meta-data
        // when it is created. The string "Yes" becomes property OK, and the boolean DEBUG sets the
        // activity's Debug field.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zennobex.android.IG2Platform");
        for (ActivityInfo activity : info.activities) {
            if (activity.name.equals(JSMainActivity.class.getName())) {
                activity.metaData = new Bundle();
                activity.metaData.putBoolean("DEBUG", true);
                activity.metaData.putString("OK", "Yes");
            }
        }
        JSMainActivity activity = Engine.launch().get();
        assertEquals("Yes", activity.mMainApp.getProperty("OK"));
        assertTrue(activity.Debug);
    }
}
