package net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.ui.adapters.SplashViewPagerAdapter;

public class SplashVP4Fragment extends Fragment {
    //---------------views--------------- 
    TextView btnQR;
    TextView btnPhone;
    //---------------others--------------- 
    Context context;
    SplashViewPagerAdapter.iOnPagerLisener listener;
    ViewPager vp;

    //---------------init--------------
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash_vp_step_4, container, false);
        initViews(v);
        context = getContext();
        btnPhone.setOnClickListener(view -> {
            if (listener != null) {
                listener.chooseLoginType(false);
                listener.onEndBtnClick();
            }
        });
        btnQR.setOnClickListener(view -> {

            if (listener != null) {
                listener.chooseLoginType(true);
                listener.onEndBtnClick();
            }
        });
        return v;
    }

    public static SplashVP4Fragment newInstance(ViewPager vp, SplashViewPagerAdapter.iOnPagerLisener listener) {
        Bundle arguments = new Bundle();
        SplashVP4Fragment myFragment = new SplashVP4Fragment();
        myFragment.listener = listener;
        myFragment.vp = vp;
        myFragment.setArguments(arguments);
        return myFragment;
    }

    private void initViews(View v) {
        btnQR = v.findViewById(R.id.btn_qr);
        btnPhone = v.findViewById(R.id.btn_phone);
    }


}
