package net.ralsadex.telegramwatch.ui.fragments.splash_view_pager_fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.Response;
import net.ralsadex.telegramwatch.elariapi.pojo.SendPushToAppRequest;
import net.ralsadex.telegramwatch.ui.adapters.SplashViewPagerAdapter;
import net.ralsadex.telegramwatch.utils.Servicer;

import retrofit2.Call;
import retrofit2.Callback;

public class SplashVP0_1Fragment extends Fragment {
    //---------------views--------------- 
    TextView btnInstruction;
    //---------------others--------------- 
    Context context;
    SplashViewPagerAdapter.iOnPagerLisener listener;
    ViewPager vp;

    //---------------init--------------
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_splash_vp_step_01, container, false);
        initViews(v);
        context = getContext();
        btnInstruction.setOnClickListener(view -> {
            SendPushToAppRequest request = new SendPushToAppRequest();
            request.setManId(Servicer.getIMEI(getContext()));
            request.setMessage("Open instruction");
            request.setTitle("Instruction");
            request.setPrefix("sfa");
            request.setNotificationAvailable(false);
            String data = "{\"Instruction\":\"true\"}";
            JsonObject payload = new JsonParser().parse(data).getAsJsonObject();
            request.setData(payload);
            request.setContentAvailable(true);
            RalsadexApiClient.getInstance().getApiService().sendPushToApp(request)
                    .enqueue(new Callback<Response>() {
                        @Override
                        public void onResponse(Call<Response> call, retrofit2.Response<Response> r) {
                            if (request != null && r != null && r.body() != null) {
                                Log.d("stat_test", request.toString() + r.body().getError());
                            }
                        }

                        @Override
                        public void onFailure(Call<Response> call, Throwable t) {
                            Log.d("stat_test", t.toString());
                        }
                    });
        });
        return v;
    }

    public static SplashVP0_1Fragment newInstance(ViewPager vp, SplashViewPagerAdapter.iOnPagerLisener listener) {
        Bundle arguments = new Bundle();
        SplashVP0_1Fragment myFragment = new SplashVP0_1Fragment();
        myFragment.setArguments(arguments);
        myFragment.vp = vp;
        myFragment.listener = listener;
        return myFragment;
    }

    private void initViews(View v) {
        btnInstruction = v.findViewById(R.id.btn_instruction);
    }


}
