/*
 * Supplies the four pages of the main screen's pager and relays refresh calls to pages it has
 * already built. Pages 0 to 2 are created once and kept in fields, so later getItem calls and the
 * relay methods reach the same instances, while the settings page is built anew on each call. Each
 * relay method does nothing until getItem has created its page.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.ralsadex.telegramwatch.ui.fragments.main_activity_fragments.ContactsFragment;
import net.ralsadex.telegramwatch.ui.fragments.main_activity_fragments.InterestingFragment;
import net.ralsadex.telegramwatch.ui.fragments.main_activity_fragments.MainChatsFragment;
import net.ralsadex.telegramwatch.ui.fragments.main_activity_fragments.SettingsFragment;

public class MainChatsPagerAdapter extends FragmentPagerAdapter {
    /**
     * All four tab titles are empty strings, so getPageTitle returns no text for any tab.
     */
    private String tabTitles[] = new String[]{"", "", "", ""};
    private Context context;
    final int PAGE_COUNT = 4;

    InterestingFragment interestingFragment;
    MainChatsFragment mainChatFragment;
    ContactsFragment contactsFragment;
    iMainChatsPagerLisener listener;

    public MainChatsPagerAdapter(FragmentManager fm, Context context, iMainChatsPagerLisener listener) {
        super(fm);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (interestingFragment == null)
                    interestingFragment = InterestingFragment.newInstance();
                return interestingFragment;
            case 1:
                // The chats page is the only page given the refresh listener, and it receives it
                // when first created.
                if (mainChatFragment == null)
                    mainChatFragment = MainChatsFragment.newInstance(listener);
                return (mainChatFragment);
            case 2:
                if (contactsFragment == null)
                    contactsFragment = ContactsFragment.newInstance();
                return (contactsFragment);
            case 3:
                return SettingsFragment.newInstance();

        }
        // Positions past 3 fall through to a fresh chats page that is not stored in the field, so
        // the relay methods would not reach it.
        return MainChatsFragment.newInstance(listener);
    }

    public void mainChatsReady() {
        if (mainChatFragment != null)
            mainChatFragment.chatsReady();
    }

    public void loadError() {
        if (mainChatFragment != null)
            mainChatFragment.loadError();
    }

    public void loadStart() {
        if (mainChatFragment != null)
            mainChatFragment.loadStart();
    }

    public void updateInterrestingChat() {
        if(interestingFragment != null)
            interestingFragment.updateInterrestingChat();
    }


    public void updateMainChats() {
        if (mainChatFragment != null)
            mainChatFragment.updateMainChats();
    }

    public void updateContacts() {
        if (contactsFragment != null)
            contactsFragment.update();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    public interface iMainChatsPagerLisener {
        void onChatsRefresh();
    }
}
