/*
 * Binds a list of Channel objects into RecyclerView cards. Each card gets either a grid or a line
 * layout, depending on the flag set through setGrid. Each image is loaded with Glide over a letter
 * placeholder. onBindViewHolder stores the position as the card's tag, and the click handlers,
 * attached once per holder, read that tag back to tell the Listener which item was tapped or
 * long-pressed. The list is held by reference, so changes to it appear only after the adapter is
 * notified.
 */
package com.zallalio.iptv_player.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.Channel;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.VHolder> {
    private ArrayList<Channel> sourseList;
    private LayoutInflater inflater = null;
    private boolean isGrid = true;
    private boolean isFavoritesPage;
    private TextDrawable.IBuilder mDrawableBuilder;
    private Listener listener;

    public ChannelAdapter(Context context, ArrayList<Channel> sourseList, boolean isFavoritesPage, Listener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sourseList = sourseList;
        mDrawableBuilder = TextDrawable.builder().rect();
        this.isFavoritesPage = isFavoritesPage;
        this.listener = listener;
    }

    /**
     * This only changes the view type reported by getItemViewType, so rows already bound keep
     * their old layout until the adapter is notified and rebinds them.
     */
    public void setGrid(boolean grid) {
        isGrid = grid;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates the grid card item_channel, and any other type inflates the row
        // layout item_channel_line.
        return new VHolder(inflater.inflate(viewType == 0 ? R.layout.item_channel : R.layout.item_channel_line, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so the whole list switches between grid and line
        // together.
        return isGrid ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final VHolder holder, final int position) {
        Channel channel = sourseList.get(position);

        // Container
        holder.cardView.setTag(position);

        // Setting image
        final Drawable failureDrawable = getPlaceHolder(channel);
        // The letter drawable serves both as the loading placeholder and as the error image, so a
        // channel with no loadable image still shows its initial.
        Glide.with(holder.itemView.getContext()).load(channel.getImg()).apply(new RequestOptions().centerInside().placeholder(failureDrawable).error(failureDrawable)).into(holder.ivCover);

        // set name channel
        if (isFavoritesPage) {
            // On the favorites page the numbering preference is ignored and only the bare name is
            // shown.
            holder.tvName.setText(sourseList.get(position).getName());
        } else {
            if (iptvApp.get().isNumeringChannel()) {
                // With numbering on, which is the preference default, a channel numbered 5 and
                // named News shows as "5. News".
                holder.tvName.setText(sourseList.get(position).getNumber() + ". " + sourseList.get(position).getName());
            } else {
                holder.tvName.setText(sourseList.get(position).getName());
            }
        }
    }


    /**
     * The listeners are attached once per holder and read the card's tag at click time, so a
     * recycled holder reports the position it is currently bound to.
     */
    class VHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView ivCover;
        TextView tvName;

        VHolder(View v) {
            super(v);
            // Container
            cardView = (CardView) v.findViewById(R.id.cardView);

            // CardView
            ivCover = (ImageView) v.findViewById(R.id.img);
            tvName = (TextView) v.findViewById(R.id.text);

            // Event OnClick Container
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The tag was set as an autoboxed Integer in onBindViewHolder, and the
                        // cast unboxes it back to the list position.
                        listener.onChannel((int) v.getTag());
                    }
                }
            });
            // Event OnLongClick Container
            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onLongChannel((CardView) v, (int) v.getTag());
                    }
                    // Consumed, so no normal click follows the long press.
                    return true;
                }
            });
        }
    }

    private Drawable getPlaceHolder(Channel sourse) {
        // The placeholder uses the first character of the name and the channel's color, so the
        // name must be non-empty or charAt throws StringIndexOutOfBoundsException.
        return mDrawableBuilder.build(String.valueOf(sourse.getName().charAt(0)), sourse.getColor());
    }

    @Override
    public int getItemCount() {
        return sourseList.size();
    }


    /**
     * Callbacks receive the adapter position taken from the card tag, and the long-press callback
     * also gets the card itself.
     */
    public interface Listener {
        void onChannel(int position);

        void onLongChannel(CardView view, int position);
    }
}
