/*
 * Final welcome step. Tapping OK checks for a newer app version, and an available update is
 * offered in a dialog before going on. Going on means sending a push request to the server and
 * restarting into SplashActivity as a fresh task marked as a second start. The button is disabled
 * while the check runs and enabled again whenever the flow ends or the update dialog appears.
 */
package net.ralsadex.telegramwatch.ui.fragments.hello_fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.elariapi.RalsadexApiClient;
import net.ralsadex.telegramwatch.elariapi.pojo.Response;
import net.ralsadex.telegramwatch.elariapi.pojo.SendPushToAppRequest;
import net.ralsadex.telegramwatch.ui.activities.SplashActivity;
import net.ralsadex.telegramwatch.ui.dialogs.UpdateAppDialog;
import net.ralsadex.telegramwatch.utils.Servicer;
import net.ralsadex.telegramwatch.utils.installer.pojo.KgUpdateSettings;

import retrofit2.Call;
import retrofit2.Callback;

public class Hello3Fragment extends Fragment {

   static ViewPager viewPager;
   TextView btnOk;
   Context cnt;

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater,
         @Nullable ViewGroup container,
         @Nullable Bundle savedInstanceState) {

      View view = inflater.inflate(R.layout.fragment_hello_step_3, container, false);
      initViews(view);
      // initViews runs first because the click listener set below needs btnOk to be bound.
      cnt = getContext();
      String finalVer = "";
      try {
         // If the package lookup fails, currentVersion stays the empty string, and that is what
         // gets compared with the server version.
         finalVer = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
      final String currentVersion = finalVer;
      btnOk.setOnClickListener(clickedView -> {
         // Disabling the button keeps repeated taps from starting several update checks before the
         // first one answers.
         btnOk.setEnabled(false);
         Servicer.getUpdateSettings(getContext(),
               getActivity(), getActivity().getSupportLoaderManager(), new Servicer.iGetUpdateSettings() {
                  @Override
                  public void settingRes(KgUpdateSettings settings) {
                     // With no settings returned, the update check is skipped and the flow goes
                     // straight on.
                     if (settings != null) {
                        int compared = Servicer.compareCodeVersion(currentVersion, settings.getLastKgVersion());
                        // 1 means a newer version is available
                        if (compared == 1) {
                           // The button is enabled again before the dialog shows, since the flow
                           // only continues from onSkipClick; a tap after closing the dialog runs
                           // the check again.
                           btnOk.setEnabled(true);
                           new UpdateAppDialog(getContext(), getActivity(),
                                 settings, new UpdateAppDialog.iUpdateDialogClick() {
                              @Override
                              public void onSkipClick() {
                                 startNextForm();
                              }
                           }).show();
                        } else {
                           startNextForm();
                        }
                     } else {
                        startNextForm();
                     }
                  }
               });

      });
      return view;
   }

   public static Hello3Fragment newInstance(ViewPager vPage) {
      Bundle args = new Bundle();
      viewPager = vPage;
      Hello3Fragment fragment = new Hello3Fragment();
      fragment.setArguments(args);
      return fragment;
   }

   private void initViews(View view) {
      btnOk = view.findViewById(R.id.btnOk);
   }

   private void startNextForm() {
      btnOk.setEnabled(true);

      // The request is built for this device id and carries a data object with need_help set to
      // "true"; with notifications off and content-available on, it goes out as a silent data
      // push.
      SendPushToAppRequest request = new SendPushToAppRequest();
      request.setManId(Servicer.getIMEI(getContext()));
      request.setMessage("Open instruction");
      request.setTitle("Instruction");
      request.setPrefix("sfa");
      request.setNotificationAvailable(false);

      JsonElement element = new JsonParser().parse("{\"need_help\":\"true\"}");
      request.setData(element.getAsJsonObject());
      request.setContentAvailable(true);

      // The request is not awaited: the callbacks only log, and SplashActivity starts below
      // whatever the outcome.
      RalsadexApiClient.getInstance().getApiService().sendPushToApp(request).enqueue(new Callback<Response>() {
         @Override
         public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
            if (request != null && response != null && response.body() != null)
               Log.d("stat_test", request.toString() + response.body().getError());
         }

         @Override
         public void onFailure(Call<Response> call, Throwable t) {
            Log.d("stat_test", t.toString());
         }
      });

      Intent intent = new Intent(getActivity(), SplashActivity.class);
      intent.putExtra("IS_SECOND_START", true);
      // setFlags must come first because it replaces all flags, and the addFlags calls after it
      // add to that value. NEW_TASK with CLEAR_TASK makes SplashActivity the root of a cleared
      // task, so back does not return to these welcome pages.
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Run as a separate task
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
   }

}
