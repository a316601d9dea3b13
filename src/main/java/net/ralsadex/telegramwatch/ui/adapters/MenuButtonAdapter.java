/*
 * Builds a fixed five-row settings menu, each row a themed label and icon. Row text, icon and tap
 * action are all chosen by position: the first row opens the profile photo activity, and the
 * theme, notification period, about and exit rows each open a dialog. With the listener
 * constructor, a tap on the row's root view also reports its position to that listener. The theme
 * is read from the saved mode when the adapter is built.
 */
package net.ralsadex.telegramwatch.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.activities.ChangeProfilePhotoActivity;
import net.ralsadex.telegramwatch.ui.dialogs.AboutAppDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ChangeNotificationPeriodDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ChangeThemeDialog;
import net.ralsadex.telegramwatch.ui.dialogs.ExitDialog;

public class MenuButtonAdapter extends RecyclerView.Adapter<MenuButtonAdapter.ItemViewHolder> {

    /**
     * Resolved once in a constructor; every row takes its main text colour from it.
     */
    private Theme theme;
    private Context context;
    /**
     * Only the length is read: it fixes the menu at five rows and marks the last row for bottom
     * padding.
     */
    private int[] items = new int[5];
    private boolean isDisabledSearch = true;

    private IOnMenuItemClickListener listener;

    private Activity activity;

    /**
     * Takes the activity that the tap actions start the profile activity from and pass to the
     * dialogs; the listener stays null, so rows get no extra click listener.
     */
    public MenuButtonAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // DEFAULT is used when no mode is stored, and valueOf throws IllegalArgumentException if
        // the stored text is not a mode name.
        theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));
    }

    /**
     * Takes a listener that receives each tapped row's position; this constructor does not set the
     * activity.
     */
    public MenuButtonAdapter(Context context, IOnMenuItemClickListener listener){
        this.context = context;
        this.listener = listener;
        theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(context.getSharedPreferences("THEME_MODE", Context.MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // Adds 40 pixels above the first row and 64 below the last: position 0 gets top 40,
        // position 4 (length 5 minus 1) gets bottom 64, others get none, and setting it on every
        // bind clears values left on recycled holders.
        holder.item.setPadding(0, position == 0 ? 40 : 0, 0, position == items.length - 1 ? 64 : 0);
        holder.name.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.name.setTextColor(context.getResources().getColor(theme.textColorMain));

        // The click uses the position captured at bind, which matches the row because the menu's
        // rows never move.
        holder.item.setOnClickListener(v -> {
            switch (position) {
                case 0: {
                    activity.startActivity(new Intent(activity, ChangeProfilePhotoActivity.class));
                    break;
                }
                case 1: {
                    ChangeThemeDialog changeThemeDialog = new ChangeThemeDialog(context, null);
                    changeThemeDialog.show();
                    break;
                }
                case 2: {
                    ChangeNotificationPeriodDialog notificationPeriodDialog = new ChangeNotificationPeriodDialog(context, activity, null);
                    notificationPeriodDialog.show();
                    break;
                }
                case 3: {
                    AboutAppDialog aboutAppDialog = new AboutAppDialog(context, activity, null);
                    aboutAppDialog.show();
                    break;
                }
                case 4: {
                    ExitDialog dialog = new ExitDialog(activity, null);
                    dialog.show();
                    break;
                }
            }
        });

        // Position picks the label and icon, so this order must match the order of actions in the
        // click switch above.
        switch (position) {
            case 0: {
                holder.name.setText(R.string.edit_profile);
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_settings_profile));
                break;
            }
            case 1: {
                holder.name.setText(R.string.change_theme);
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_settings_themes));
                break;
            }
            case 2: {
                holder.name.setText(R.string.change_notifications_period);
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_notification));
                break;
            }
            case 3: {
                holder.name.setText(R.string.app_app);
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_settings_about));
                break;
            }
            case 4: {
                holder.name.setText(R.string.exit);
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_settings_exit));
                break;
            }
        }
        // This listener goes on the holder's root view, while the built-in action sits on the
        // inner item layout, so both are attached at once.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    public void setDisabledSearch(boolean disabledSearch) {
        isDisabledSearch = disabledSearch;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private ConstraintLayout item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_of_button);
            name = itemView.findViewById(R.id.name_of_button);
            item = itemView.findViewById(R.id.item);
        }
    }

    public interface IOnMenuItemClickListener {
        void onItemClick(final int position);
    }
}
