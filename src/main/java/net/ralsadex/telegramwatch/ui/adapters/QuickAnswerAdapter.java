/*
 * Shows ready-made answer strings, one text row each, and hands the tapped string to the listener.
 * Each row's text and tap action come from the string at its position, captured when the row is
 * bound.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.ralsadex.telegramwatch.R;

public class QuickAnswerAdapter extends RecyclerView.Adapter<QuickAnswerAdapter.ItemViewHolder> {

    /**
     * The list is assigned as is; RecyclerView shows changes to it only after the adapter is
     * notified.
     */
    private ArrayList<String> answers;

    private Activity activity;

    private IOnContactClickListener listener;

    public QuickAnswerAdapter(ArrayList<String> answers, Activity activity, IOnContactClickListener listener) {
        this.answers = answers;
        this.activity = activity;
        this.listener = listener;
        activity.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE);

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_answer_item, parent, false);
        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public ItemViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {

        final String ans = answers.get(position);
        holder.text.setText(ans);
        // The listener sits on the text view, not the row root, so taps outside the text view do
        // not reach it.
        holder.text.setOnClickListener(view -> {
            listener.onClick(ans);
        });
    }

    @Override
    public int getItemCount() {
        // One row per string, with no header rows.
        return answers.size();
    }

    public interface IOnContactClickListener {
        void onClick(final String answer);

    }
}
