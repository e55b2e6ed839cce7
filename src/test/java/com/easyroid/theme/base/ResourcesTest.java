/*
 * Checks that the Application class is Tracking and that three screen layouts inflate under
 * AppTheme, each by finding one view the layout must contain.
 */
package com.easyroid.theme.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.velbetro.sayhi.Tracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build: the Application starts and each screen's layout inflates from the packaged resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void applicationStartsAndScreensInflate() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Tracking);
        // Wrapping the application in AppTheme makes theme attributes used in the layouts resolve
        // during inflation.
        final LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        assertNotNull(inflater.inflate(R.layout.main_instant, null).findViewById(R.id.viewpager));
        assertNotNull(inflater.inflate(R.layout.profile_others_new, null).findViewById(R.id.layout_inside_scroll));
        assertNotNull(inflater.inflate(R.layout.profile_group_new, null).findViewById(R.id.layout_member_list));
    }
}
