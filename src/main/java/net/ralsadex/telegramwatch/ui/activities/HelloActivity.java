/*
 * Shows the first-run intro as a four-page swipe with a row of four dot indicators. The pager
 * adapter builds one fragment per page and hands each fragment the ViewPager itself. A page-change
 * listener calls changePoints to light the dot for the selected page and to show the top image
 * only on the first and last pages. Pressing back closes the activity and ends the whole process.
 */
package net.ralsadex.telegramwatch.ui.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.ui.fragments.hello_fragments.Hello0Fragment;
import net.ralsadex.telegramwatch.ui.fragments.hello_fragments.Hello1Fragment;
import net.ralsadex.telegramwatch.ui.fragments.hello_fragments.Hello2Fragment;
import net.ralsadex.telegramwatch.ui.fragments.hello_fragments.Hello3Fragment;
import net.ralsadex.telegramwatch.utils.Servicer;

public class HelloActivity extends AppCompatActivity{



    ImageView kgTextImage;
    ViewPager viewPager;
    Context baseContext;
    ImageView point1;
    ImageView point2;
    ImageView point3;
    ImageView point4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hello);
        Servicer.setScreenOrientation(this);

        initViews();

        baseContext = getBaseContext();

        HelloFragmentPagerAdapter pagerAdapter = new HelloFragmentPagerAdapter(getSupportFragmentManager(), baseContext);

        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        // Only page selection matters here, so the dots change when a page is selected, not during
        // a drag. changePoints is never called for the starting page, so the first dot state comes
        // from the layout.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changePoints(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * Maps positions 0 to 3 to Hello0Fragment through Hello3Fragment. The default branch is never
     * reached while getCount returns 4.
     */
    public class HelloFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 4;
        /**
         * getPageTitle returns an empty string for each of the four positions.
         */
        private String tabTitles[] = new String[] { "", "", "", "" };
        private Context context;

        public HelloFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() { return PAGE_COUNT; }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return Hello0Fragment.newInstance(viewPager);
                case 1:
                    return Hello1Fragment.newInstance(viewPager);
                case 2:
                    return Hello2Fragment.newInstance(viewPager);
                case 3:
                    return Hello3Fragment.newInstance(viewPager);
                default:
                    return Hello0Fragment.newInstance(viewPager);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }


    @Override
    public void onBackPressed() {
        finish();
        // System.exit(0) ends the whole process after finish, not just this screen.
        System.exit(0);
    }

    private void initViews(){

        viewPager = findViewById(R.id.viewpager);
        kgTextImage = findViewById(R.id.kgTextImage);
        point1 = findViewById(R.id.point_1);
        point2 = findViewById(R.id.point_2);
        point3 = findViewById(R.id.point_3);
        point4 = findViewById(R.id.point_4);

    }

    /**
     * Turns on the dot that matches order and turns off the other three. The top image is visible
     * on pages 0 and 3 and hidden on pages 1 and 2, and an order outside 0 to 3 changes nothing.
     */
    private void changePoints(int order){

        Drawable offDraw = getResources().getDrawable(R.drawable.ic_point_off);
        Drawable onDraw = getResources().getDrawable(R.drawable.ic_point_on);

        switch (order){
            case 0:
                kgTextImage.setVisibility(View.VISIBLE);
                point1.setImageDrawable(onDraw);
                point2.setImageDrawable(offDraw);
                point3.setImageDrawable(offDraw);
                point4.setImageDrawable(offDraw);
                break;
            case 1:
                kgTextImage.setVisibility(View.GONE);
                point1.setImageDrawable(offDraw);
                point2.setImageDrawable(onDraw);
                point3.setImageDrawable(offDraw);
                point4.setImageDrawable(offDraw);
                break;
            case 2:
                kgTextImage.setVisibility(View.GONE);
                point1.setImageDrawable(offDraw);
                point2.setImageDrawable(offDraw);
                point3.setImageDrawable(onDraw);
                point4.setImageDrawable(offDraw);
                break;
            case 3:
                kgTextImage.setVisibility(View.VISIBLE);
                point1.setImageDrawable(offDraw);
                point2.setImageDrawable(offDraw);
                point3.setImageDrawable(offDraw);
                point4.setImageDrawable(onDraw);
                break;
        }
    }

}
