/*
 * Shows the third welcome step by inflating its layout; initViews is empty. newInstance stores the
 * passed ViewPager in a static field.
 */
package net.ralsadex.telegramwatch.ui.fragments.hello_fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.ralsadex.telegramwatch.R;

public class Hello2Fragment extends Fragment {

   /**
    * Static, so one value serves every instance, and the latest newInstance call decides what it
    * is.
    */
   static ViewPager viewPager;

   Context cnt;

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater,
         @Nullable ViewGroup container,
         @Nullable Bundle savedInstanceState) {

      View view = inflater.inflate(R.layout.fragment_hello_step_2, container, false);
      initViews(view);
      cnt = getContext();
      return view;
   }

   public static Hello2Fragment newInstance(ViewPager vPage) {
      Bundle args = new Bundle();
      viewPager = vPage;
      Hello2Fragment fragment = new Hello2Fragment();
      // The arguments Bundle is set but empty, so the fragment carries no state of its own.
      fragment.setArguments(args);
      return fragment;
   }

   private void initViews(View view) {

   }

}
