/*
 * Shows the settings menu buttons in a list and asks the server whether chat search is disabled
 * for this device. The adapter is created and attached before the request, so the menu appears
 * immediately. The asynchronous response updates it later.
 */
package net.ralsadex.telegramwatch.ui.fragments.main_activity_fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.SearchNewChatPossibility;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.ui.adapters.MenuButtonAdapter;
import net.ralsadex.telegramwatch.ui.adapters.layoutmanagers.MenuLayoutManager;
import net.ralsadex.telegramwatch.utils.Servicer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {

    private RecyclerView recyclerView;

    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_for_button);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        initView(view);
        LinearLayoutManager layoutManager;
        // Round watches use MenuLayoutManager instead of a plain vertical list.
        if (WatchParameters.getInstance().isCircleWatch())
            layoutManager = new MenuLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        else
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        MenuButtonAdapter adapter = new MenuButtonAdapter(getContext(), getActivity());
        recyclerView.setAdapter(adapter);

        // The request identifies the watch by device type and the value from Servicer.getIMEI. The
        // third argument is passed as given.
        RalsadexApiClient.getInstance().getApiService().getSearchingSettings(WatchParameters.getInstance().getDeviceType(), Servicer.getIMEI(getContext()), "debug").enqueue(new Callback<SearchNewChatPossibility>() {
            @Override
            public void onResponse(Call<SearchNewChatPossibility> call, Response<SearchNewChatPossibility> response) {
                // The setting is applied only on a successful HTTP response whose body reports
                // error 0. Otherwise the adapter keeps the state it was created with.
                if (response.isSuccessful() && response.body().getError() == 0) {
                    Log.d("api_test", response.body().getIsDisabled() + " ");
                    adapter.setDisabledSearch(response.body().getIsDisabled());
                }
            }

            @Override
            public void onFailure(Call<SearchNewChatPossibility> call, Throwable t) {
                // Failures are only logged, and the menu stays as built.
                Log.d("api_test", "failed");
            }
        });
        return view;
    }


}
