/*
 * Feeds a ViewPager a fixed sequence of six splash pages, creating each page's fragment by
 * position and handing it the pager, the iOnPagerLisener callbacks or both. Every page title is an
 * empty string. Every page is reported as changed, so the pager rebuilds its pages after a
 * data-set change.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments.SplashVP0Fragment;
import net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments.SplashVP0_1Fragment;
import net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments.SplashVP1Fragment;
import net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments.SplashVP2Fragment;
import net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments.SplashVP3Fragment;
import net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments.SplashVP4Fragment;

public class SplashViewPagerAdapter extends FragmentPagerAdapter {

    final int PAGE_COUNT = 6;
    private Context context;
    private String tabTitles[] = new String[] { "", "","","","","" };
    ViewPager viewPager;
    iOnPagerLisener listener;

    public SplashViewPagerAdapter(FragmentManager fm, Context context, ViewPager viewPager, iOnPagerLisener listener) {
        super(fm);
        this.context = context;
        this.listener = listener;
        this.viewPager = viewPager;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 5 map to the six splash fragments in order; any other position falls back
        // to the first page.
        switch (position) {
            case 0:
                return SplashVP0Fragment.newInstance(viewPager);
            case 1:
                return SplashVP0_1Fragment.newInstance(viewPager, listener);
            case 2:
                return SplashVP1Fragment.newInstance(viewPager);
            case 3:
                return SplashVP2Fragment.newInstance();
            case 4:
                return SplashVP3Fragment.newInstance(listener);
            case 5:
                return SplashVP4Fragment.newInstance(viewPager, listener);
            default:
                return SplashVP0Fragment.newInstance(viewPager);
        }
    }

    @Override
    public CharSequence getPageTitle(int int_position) {
        // Indexes tabTitles directly, so a position outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return tabTitles[int_position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the ViewPager that no page keeps its position, so
        // notifyDataSetChanged removes and re-instantiates every attached page.
        return POSITION_NONE;
    }

    /**
     * Implemented by the pager's owner; pages 1, 4 and 5 receive it to report the chosen login
     * type and the end-button tap.
     */
    public interface iOnPagerLisener {
        void chooseLoginType(boolean choose);
        void onEndBtnClick();
    }
}
