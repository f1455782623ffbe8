/*
 * Feeds a RecyclerView with one AccountItemView row per AccountData entry and reports row taps to
 * an AccountClickListener. updateList swaps the whole backing list and redraws every row. Binding
 * fills a row with its arrow always shown and attaches a click handler that passes the entry at
 * that row's position.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountHolder> {
    private List<AccountData> accountDataList;
    private final Activity activity;
    private AccountClickListener accountClickListener;
    private AccountData selectAccount;

    public AccountAdapter(Activity activity, final AccountClickListener roleClickListener) {
        this.activity = activity;
        this.accountDataList = new ArrayList<>();
        this.selectAccount = null;
        setHasStableIds(true);
        this.accountClickListener = roleClickListener;
    }

    /**
     * The caller's list becomes the backing list itself, not a copy, so later changes the caller
     * makes to it show up in getItemCount and in binding.
     */
    public void updateList(final List<AccountData> accountList) {
        this.accountDataList = accountList;
        notifyDataSetChanged();
    }

    @Override
    public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AccountItemView view = new AccountItemView(activity);
        return new AccountHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountHolder holder, int position) {
        // The second argument true keeps the arrow visible on every account row.
        holder.view.setData(accountDataList.get(position), true);
        holder.view.setOnClickListener(v -> {
            if (accountClickListener != null) {
                accountClickListener.onAccountClick(accountDataList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return accountDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused at
        // the same position and onCreateViewHolder runs once per position.
        return position;
    }

    public static class AccountHolder extends RecyclerView.ViewHolder {
        private final AccountItemView view;

        public AccountHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder only ever builds AccountItemView rows.
            this.view = (AccountItemView) itemView;
        }
    }

    public interface AccountClickListener {
        void onAccountClick(AccountData accountData);
    }
}
