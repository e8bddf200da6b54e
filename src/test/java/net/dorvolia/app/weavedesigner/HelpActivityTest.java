/*
 * Checks with Robolectric that the help screen has three pages and that its indicator follows the
 * pager to the page picked. It also checks that the second page holds the second help text, and
 * that the close button starts MainActivity and finishes the help screen.
 */
package net.dorvolia.app.weavedesigner;

import static net.dorvolia.app.weavedesigner.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void threePagesIndicatorFollowsAndCloseOpensList() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        IndicatorView indicator = activity.findViewById(R.id.indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, indicator.getCurrentPosition());

        pager.setCurrentItem(1);
        // Draining the main looper lets work posted by the page change run before the indicator
        // and the fragment's view are read.
        idle();

        assertEquals(1, indicator.getCurrentPosition());
        // The fragment at index 1 is the second page, and its root view is the TextView itself, so
        // the cast holds.
        TextView page = (TextView) activity.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(activity.getString(R.string.help_page_2), page.getText().toString());

        activity.findViewById(R.id.btn_close).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
