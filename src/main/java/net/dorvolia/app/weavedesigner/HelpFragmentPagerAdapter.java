/*
 * Supplies help pages to a ViewPager, one HelpFragment for each entry of HelpFragment.PAGES. It
 * keeps an optional IndicatorView set to the page count and the current page.
 */
package net.dorvolia.app.weavedesigner;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class HelpFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "HelpFlagPagerAdpt";

    private Context context;

    private IndicatorView indicator;

    public HelpFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return HelpFragment.newInstance(context, position);
    }

    @Override
    public int getCount() {
        return HelpFragment.PAGES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions start at 0 but titles count from 1: with four pages, position 0 gives "Help 1
        // / 4".
        return String.format("Help %s / %s", String.valueOf(position + 1), String.valueOf(getCount()));
    }

    /**
     * Accepts null; a non-null indicator is set to the full page count and the first page.
     */
    public void setIndicatorView(IndicatorView indicator) {
        this.indicator = indicator;
        if(this.indicator != null) {
            this.indicator.setCount(getCount());
            this.indicator.setCurrent(0);
        }
    }

    /**
     * Needs setIndicatorView to have been given a non-null view first.
     */
    public void setIndicatorPosition(int position) {
        indicator.setCurrentPosition(position);
    }

    public IndicatorView getIndicator() {
        return indicator;
    }
}
