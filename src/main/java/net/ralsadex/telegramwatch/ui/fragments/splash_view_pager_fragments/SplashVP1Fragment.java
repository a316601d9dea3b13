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

public class SplashVP1Fragment extends Fragment {
    //---------------views--------------- 
    TextView text;
    TextView btnNo;
    TextView btnYes;
    //---------------others--------------- 
    Context context;
    ViewPager vp;
    //---------------init--------------
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash_vp_step_1, container, false);
        initViews(v);
        btnNo.setOnClickListener(view -> vp.setCurrentItem(vp.getCurrentItem() + 1));
        btnYes.setOnClickListener(view -> vp.setCurrentItem(5));
        context = getContext();
        return v;
    }

    public static SplashVP1Fragment newInstance(ViewPager vp) {
        Bundle arguments = new Bundle();
        SplashVP1Fragment myFragment = new SplashVP1Fragment();
        myFragment.vp = vp;
        myFragment.setArguments(arguments);
        return myFragment;
    }

    private void initViews(View v) {
        text = v.findViewById(R.id.text);
        btnNo = v.findViewById(R.id.btn_no);
        btnYes = v.findViewById(R.id.btn_yes);
    }


}
