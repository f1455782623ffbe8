/*
 * Lists a game's roles as RoleItemView cards, padding the list with blank FPGameRole entries until
 * the card count reaches the game's role_count. setGameInfo must be called before updateList,
 * because updateList reads game.role_count. roleID is fixed at construction and passed to every
 * bind, so the card with that fpid shows as selected. Cards report taps to this adapter through
 * onRoleClick.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;

import java.util.ArrayList;
import java.util.List;

public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleHolder> implements RoleItemView.OnRoleClickListener {

    private List<FPGameRole> roleDataList;
    private final Activity activity;
    private long roleID;
    private FPGame game;

    public RoleAdapter(Activity activity, long roleID) {
        this.activity = activity;
        this.roleDataList = new ArrayList<>();
        this.roleID = roleID;

        setHasStableIds(true);
    }

    public void updateList(final List<FPGameRole> roleDataList) {
        // Null is treated as empty, and entries are copied into the adapter's own list.
        List<FPGameRole> datas = roleDataList == null ? new ArrayList<>() : roleDataList;
        this.roleDataList.clear();
        this.roleDataList.addAll(datas);
        // For example, role_count 3 with 1 real role gives 2 blank cards and 3 in all. When the
        // real roles already reach or exceed role_count, emptyCount is zero or negative and the
        // loop adds nothing.
        int emptyCount = game.role_count - this.roleDataList.size();
        for (int i = 0; i < emptyCount; i++) {
            // RoleItemView shows a padded entry as an empty card when its fpid is 0.
            this.roleDataList.add(new FPGameRole());
        }
        notifyDataSetChanged();
    }

    @Override
    public RoleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RoleItemView view = new RoleItemView(activity, this);
        return new RoleHolder(view);
    }

    @Override
    public void onBindViewHolder(RoleHolder holder, int position) {
        // The same construction-time roleID is passed on every bind, so the selection tick always
        // follows that one role.
        holder.view.setData(roleDataList.get(position), roleID);
    }

    @Override
    public int getItemCount() {
        return roleDataList.size();
    }

    public static class RoleHolder extends RecyclerView.ViewHolder {
        private final RoleItemView view;

        public RoleHolder(View itemView) {
            super(itemView);
            this.view = (RoleItemView) itemView;
        }
    }


    @Override
    public void onRoleClick(FPGameRole fpGameRole) {
    }

    /**
     * This must be called before updateList, which reads role_count from this game.
     */
    public void setGameInfo(FPGame game) {
        this.game = game;
    }

    @Override
    public int getItemViewType(int position) {
        // The position doubles as the view type, so each position gets its own holder.
        return position;
    }
}
