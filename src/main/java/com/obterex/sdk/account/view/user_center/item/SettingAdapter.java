/*
 * Feeds a RecyclerView of setting rows. updateList installs the list, onCreateViewHolder builds
 * one SettingItemView per holder, and onBindViewHolder fills that view from the list and wires its
 * click to the SettingClickListener given at construction. The adapter keeps the caller's list
 * itself rather than a copy, so both sides see the same items.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingHolder> {

    /**
     * Not final because updateList swaps in the caller's list; it starts as an empty ArrayList, so
     * getItemCount is 0 before the first update.
     */
    private List<SettingData> settingDataList;
    private final Activity activity;
    private final SettingClickListener settingClickListener;

    public SettingAdapter(Activity activity, SettingClickListener settingClickListener) {
        this.activity = activity;
        settingDataList = new ArrayList<>();
        setHasStableIds(true);
        this.settingClickListener = settingClickListener;
    }

    /**
     * The passed list becomes the backing list itself, so later changes the caller makes to it
     * show up here without a notify call. The old list is cleared first if it is a different list.
     */
    public void updateList(List<SettingData> settingList) {
        if (settingDataList != settingList) {
            settingDataList.clear();
        }
        settingDataList = settingList;
        notifyDataSetChanged();
    }

    @Override
    public SettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SettingItemView view = new SettingItemView(activity);
        return new SettingHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingHolder holder, int position) {
        // The arrow flag is always true here, so every row shows its arrow.
        holder.view.setData(settingDataList.get(position), true);
        // The listener is checked at click time; with a null listener the row still takes clicks
        // but nothing is reported.
        holder.view.setOnClickListener(v -> {
            if (settingClickListener != null) {
                settingClickListener.onSettingClick(settingDataList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return settingDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so the recycled pool only hands a holder back to the
        // position it was created for.
        return position;
    }

    public static class SettingHolder extends RecyclerView.ViewHolder {

        private final SettingItemView view;

        public SettingHolder(View itemView) {
            super(itemView);
            this.view = (SettingItemView) itemView;
        }
    }

    public interface SettingClickListener {
        void onSettingClick(SettingData data);
    }
}
