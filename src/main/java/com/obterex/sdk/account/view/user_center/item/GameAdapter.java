/*
 * Lists FPGame entries as GameItemView cards and forwards a tapped game to a GameClickListener,
 * which shows that game's roles. The adapter acts as the click listener of every card it creates.
 * A tap therefore runs from the card to onGameClick, then to notifyDataSetChanged and finally to
 * showRoleList.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.account.bean.FPGame;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.RoleHolder> implements GameItemView.OnGameClickListener {

    private List<FPGame> gameDataList;
    private final Activity activity;
    private final GameClickListener gameClickListener;

    public GameAdapter(Activity activity, final GameClickListener gameClickListener) {
        this.activity = activity;
        this.gameDataList = new ArrayList<>();
        this.gameClickListener = gameClickListener;
        setHasStableIds(true);
    }

    public void updateList(final List<FPGame> gameDataList) {
        // A null list is treated as empty, so updateList(null) clears every card.
        List<FPGame> datas = gameDataList == null ? new ArrayList<>() : gameDataList;
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // have no effect until the next updateList.
        this.gameDataList.clear();
        this.gameDataList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public RoleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GameItemView view = new GameItemView(activity, this);
        return new RoleHolder(view);
    }

    @Override
    public void onBindViewHolder(RoleHolder holder, int position) {
        // Binding calls the card's setData, which also refreshes its selected tick through
        // updateBack.
        holder.view.setData(gameDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return gameDataList.size();
    }

    public static class RoleHolder extends RecyclerView.ViewHolder {
        private final GameItemView view;

        public RoleHolder(View itemView) {
            super(itemView);
            this.view = (GameItemView) itemView;
        }
    }


    @Override
    public void onGameClick(FPGame gameData) {
        // Rebinding every card reruns updateBack on each one, refreshing which card shows as
        // selected before the role list opens.
        notifyDataSetChanged();
        if (gameClickListener != null) {
            gameClickListener.showRoleList(gameData);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position doubles as the view type, so each position gets its own holder and cards
        // are not reused across positions.
        return position;
    }


    public interface GameClickListener {
        void showRoleList(FPGame gameData);
    }
}
