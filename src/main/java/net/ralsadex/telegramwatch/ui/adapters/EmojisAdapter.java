/*
 * Lists emoji elements, showing separator elements as header text and symbols as tappable cells. A
 * tap records the symbol in the RECENT_EMOJI string list in shared preferences, oldest first and
 * capped at C.RECENTLY_ELEMENT_COUNT. Only then is the element passed to the OnClickListener. The
 * cell layout is taken from WatchParameters when each holder is created.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.models.EmojisElement;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.utils.C;
import net.ralsadex.telegramwatch.utils.SharedPreferencesHelper;

public class EmojisAdapter extends RecyclerView.Adapter<EmojisAdapter.ContactViewHolder> {

    private List<EmojisElement> emojis;
    private Context c;
    private OnClickListener listener;

    public EmojisAdapter(List<EmojisElement> emojis, Context c, OnClickListener listener) {
        this.emojis = emojis;
        this.c = c;
        this.listener = listener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View emojiView = inflater.inflate(WatchParameters.getInstance().getEmojiAdapterElement(), parent, false);
        return new ContactViewHolder(emojiView);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Only the last item gets 64 px of bottom padding; others are reset to zero because
        // holders are recycled.
        holder.itemView.setPadding(0, 0, 0, position == emojis.size() - 1 ? 64 : 0);
        final EmojisElement element = emojis.get(position);
        holder.name.setVisibility(View.VISIBLE);
        holder.seporator.setVisibility(View.GONE);
        // A separator shows only its text and returns before any click listener is set.
        if (element.isSeporator()) {
            holder.name.setVisibility(View.GONE);
            holder.seporator.setText(element.seporatorText);
            holder.seporator.setVisibility(View.VISIBLE);
            return;
        }
        holder.name.setText(element.simbol);
        holder.element.setOnClickListener(v -> {
            SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(c);
            List<String> recentlyList = sharedPreferencesHelper.getSharedPreferenceStringList("RECENT_EMOJI");
            // A new symbol evicts the oldest entry once the list is full, while a known one is
            // removed so re-adding moves it to the end. E.g. with a cap of 3, adding d to [a, b,
            // c] gives [b, c, d], and tapping b gives [a, c, b].
            if (!recentlyList.contains(element.simbol)) {
                if (recentlyList.size() >= C.RECENTLY_ELEMENT_COUNT) {
                    recentlyList.remove(0);
                }
            } else {
                // The argument is a String, so this is remove(Object), not removal by index.
                recentlyList.remove(element.simbol);
            }
            recentlyList.add(element.simbol);
            new SharedPreferencesHelper(c).setSharedPreferenceStringList("RECENT_EMOJI", recentlyList);
            listener.onClickElement(element);
        });
        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    private void setAnimation(View viewToAnimate, int position) {
    }

    public interface OnClickListener {
        void onClickElement(EmojisElement element);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ConstraintLayout element;
        public TextView seporator;

        public ContactViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            element = itemView.findViewById(R.id.element);
            seporator = itemView.findViewById(R.id.seporator);
        }
    }
}
