package net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.ui.adapters.SplashViewPagerAdapter;

public class SplashVP3Fragment extends Fragment {
    //---------------others--------------- 
    Context context;
    SplashViewPagerAdapter.iOnPagerLisener listener;

    //---------------init--------------
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash_vp_step_3, container, false);
        initViews(v);
        context = getContext();
        return v;
    }

    public static SplashVP3Fragment newInstance(SplashViewPagerAdapter.iOnPagerLisener listener) {
        Bundle arguments = new Bundle();
        SplashVP3Fragment myFragment = new SplashVP3Fragment();
        myFragment.listener = listener;
        myFragment.setArguments(arguments);
        return myFragment;
    }

    private void initViews(View v) {

    }


}
