package net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.ralsadex.telegramwatch.R;

public class SplashVP2Fragment extends Fragment {
    //---------------views--------------- 
    TextView text;
    //---------------others--------------- 
    Context context;

    //---------------init--------------
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash_vp_step_2, container, false);
        initViews(v);
        context = getContext();
        return v;
    }

    public static SplashVP2Fragment newInstance() {
        Bundle arguments = new Bundle();
        SplashVP2Fragment myFragment = new SplashVP2Fragment();
        myFragment.setArguments(arguments);
        return myFragment;
    }

    private void initViews(View v) {
        text = v.findViewById(R.id.text);
    }


}
