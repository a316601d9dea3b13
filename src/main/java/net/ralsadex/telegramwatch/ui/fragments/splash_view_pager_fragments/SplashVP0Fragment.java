package net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.ralsadex.telegramwatch.R;

public class SplashVP0Fragment extends Fragment {
    Context context;
    ViewPager vp;

    //---------------init--------------
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash_vp_step_0, container, false);
        initViews(v);
        context = getContext();
        return v;
    }

    public static SplashVP0Fragment newInstance(ViewPager vp) {
        Bundle arguments = new Bundle();
        SplashVP0Fragment myFragment = new SplashVP0Fragment();
        myFragment.setArguments(arguments);
        myFragment.vp = vp;
        return myFragment;
    }

    private void initViews(View v) {

    }


}
