/*
 * Feeds a RecyclerView with theme cards, each showing one image from the CardItem list.
 * createCardHolder inflates a card, the holder finds its image view, and bindCard sets the image
 * and a click handler. A click stores the card's position as THEME_INDEX in the SHARED_DATA
 * preferences, plays a short sound and starts LiteActivity with an intent that carries no extras.
 */
package com.syvovex.cscalclite;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter {

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public View cardView;
        ImageView iconView;

        public ThemeViewHolder(View view) {
            super(view);

            cardView = view;

            cardView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            /* Intentionally left empty. The ThemeAdapter's bindCard() method
                             * replaces this listener with the real one.
                             */
                        }
                    });


            iconView = (ImageView) view.findViewById(R.id.imageView7);
        }
    }

    /**
     * The list passed to the constructor is held as is, not copied; getItemCount and bindCard read
     * it directly.
     */
    private ArrayList<CardItem> cards;

    public ThemeAdapter(ArrayList<CardItem> items) {
        this.cards = items;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  final int position) {
        bindCard(((ThemeViewHolder) holder), position);
    }

    public void bindCard(final ThemeViewHolder holder, final int position) {
        holder.cardView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position of the holder at click time
                        int pos = holder.getAdapterPosition();
                        // The position is read at click time, not the one given at binding,
                        // because a holder can move or be recycled after binding; it is
                        // RecyclerView.NO_POSITION (-1) when the holder is no longer tied to an
                        // item.
                        PreferenceUtils.saveInt(view.getContext(), pos, "THEME_INDEX", "SHARED_DATA");
                        MediaPlayer mp = MediaPlayer.create(view.getContext(), R.raw.button1);//set button sound
                        float level = 60;
                        // Maps level 60 on a 0–100 scale to a volume of 1 − ln 60 / ln 100 ≈ 1 −
                        // 0.889 = 0.111, so higher levels give lower volumes.
                        final float volume = (float) (1 - (Math.log(level) / Math.log(100)));

                        mp.setVolume(volume, volume);
                        mp.start();//start playing
                        // Releases the player once the sound ends; every click creates a new
                        // MediaPlayer.
                        mp.setOnCompletionListener(MediaPlayer::release);
                        Intent intent = new Intent(view.getContext(), LiteActivity.class);
                        view.getContext().startActivity(intent);
                    }
                });

        holder.iconView.setImageResource(cards.get(position).getImageResId());
    }

    public ThemeViewHolder createCardHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.cards_layout, parent, false);

        // The holder's constructor then replaces this listener with an empty one, and bindCard
        // later sets the one that handles clicks.
        view.setOnClickListener(ThemeActivity.cardClickListener);

        return new ThemeViewHolder(view);
    }
}
