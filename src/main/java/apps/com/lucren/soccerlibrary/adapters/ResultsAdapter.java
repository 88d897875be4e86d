/*
 * Shows match results as RecyclerView cards, each with a face and a back that the user flips by
 * tapping. Binding fills both sides from a MatchResult, loads the team images with Glide, turns
 * the card back to its face and slides it in the first time its position appears. The holder
 * handles its own taps: the share icon sends a plain-text score summary in an ACTION_SEND intent,
 * and any other tap on the row runs a FlipAnimation between face and back. addItem and removeItem
 * change the backing list and notify only the affected position.
 */
package apps.com.lucren.soccerlibrary.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.animation.FlipAnimation;
import apps.com.lucren.soccerlibrary.objects.Match;
import apps.com.lucren.soccerlibrary.objects.MatchResult;

import com.bumptech.glide.Glide;

import java.util.List;

public class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Bound elements are cast to MatchResult. The constructor keeps the caller's list itself
     * rather than a copy, so changes made through addItem and removeItem also show in the list the
     * caller passed in.
     */
    private final List<Object> results;
    private Context context;
    /**
     * Highest position that has already played its slide-in. Starting at -1 lets position 0
     * animate on its first bind.
     */
    private int lastAnimatedPosition = -1;
    
    public ResultsAdapter(List<Object> results, Context context) {
        this.results = results;
        this.context = context;
    }
    
    private void animateItem(View viewToAnimate, int position) {
        // Only a position beyond the furthest one seen animates, so each row slides in once and
        // scrolling back up does not replay it.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            // The first ten rows are staggered by a longer duration: position 3 runs 400 + 3 * 50
            // = 550 ms and position 9 runs 850 ms. From position 10 on, every row takes a flat 200
            // ms.
            if (position < 10) {
                animation.setDuration(400 + position * 50);
            } else {
                animation.setDuration(200);
            }
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }
    
    public void addItem(Match result) {
        results.add(result);
        // The element was appended, so its index is size - 1. Notifying just that position lets
        // RecyclerView animate the insert without rebinding every row.
        notifyItemInserted(results.size() - 1);
    }
    
    @Override
    public int getItemCount() {
        return results.size();
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any failure while binding, including an element that is not a MatchResult, is caught and
        // logged, and the holder's views keep whatever they showed before.
        try {
            ResultViewHolder holder = ((ResultViewHolder) viewHolder);
            MatchResult result = (MatchResult) results.get(position);
            holder.homeTeamText.setText(result.teamHome);
            holder.awayTeamText.setText(result.teamAway);
            holder.homeTeamBackText.setText(result.teamHome);
            holder.awayTeamBackText.setText(result.teamAway);
            holder.scoreHomeText.setText(result.getScoreHome());
            holder.scoreAwayText.setText(result.getScoreAway());
            holder.penaltiesText.setText(result.getScorePenalties());
            holder.dateText.setText(result.date);
            holder.competitionText.setText(result.competition);
            // A recycled card may have been flipped for the row it showed before.
            holder.isFlipped = false;
            holder.cardFace.setVisibility(View.VISIBLE);
            holder.cardBack.setVisibility(View.GONE);
            // Both team images go into the face views and the back views alike, so each side is
            // complete whichever one is showing after a flip.
            Glide.with(context)
                    .load(result.homePhotoId)
                    .into(holder.homeImage);
            Glide.with(context)
                    .load(result.awayPhotoId)
                    .into(holder.awayImage);
            Glide.with(context)
                    .load(result.homePhotoId)
                    .into(holder.homeImageBack);
            Glide.with(context)
                    .load(result.awayPhotoId)
                    .into(holder.awayImageBack);
            // The slide runs on the card view, the same view that clearAnimation stops when the
            // row detaches.
            animateItem(holder.cardView, position);
        } catch (Throwable throwable) {
            // Throwable.getMessage can be null, which Log.d does not take.
            Log.d("GifHeaderParser", String.valueOf(throwable.getMessage()));
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_result, parent, false);
        return new ResultViewHolder(itemView);
    }
    
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stopping the card's animation on detach keeps an unfinished slide-in or flip from
        // carrying over when the holder is reused. A failed cast is ignored.
        try {
            ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
            resultViewHolder.clearAnimation();
        } catch (Throwable e) {
        
        }
    }
    
    public void removeItem(int adapterPosition) {
        // Removes by index and notifies that one position. The index must lie within the list, or
        // List.remove throws before anything is notified.
        results.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }
    
    /**
     * Holds every view of one card and acts as the click listener for both the share icon and the
     * whole row, telling the two apart by view id.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The flip state lives in the holder rather than per item. Binding a row turns the card
         * back to its face and clears this flag.
         */
        boolean isFlipped = false;
        TextView homeTeamText;
        TextView awayTeamText;
        TextView scoreHomeText;
        TextView scoreAwayText;
        TextView dateText;
        ImageView homeImage;
        ImageView awayImage;
        TextView competitionText;
        TextView penaltiesText;
        LinearLayout cardFace;
        LinearLayout cardBack;
        TextView homeTeamBackText;
        TextView awayTeamBackText;
        ImageView shareButton;
        ImageView homeImageBack;
        ImageView awayImageBack;
        CardView cardView;
        public View view;
        
        ResultViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cardview);
            cardFace = v.findViewById(R.id.cardface);
            cardBack = v.findViewById(R.id.cardback);
            homeTeamText = v.findViewById(R.id.textViewHome);
            awayTeamText = v.findViewById(R.id.textViewAway);
            homeTeamBackText = v.findViewById(R.id.textViewHomeBack);
            awayTeamBackText = v.findViewById(R.id.textViewAwayBack);
            scoreHomeText = v.findViewById(R.id.textViewScoreHome);
            scoreAwayText = v.findViewById(R.id.textViewScoreAway);
            penaltiesText = v.findViewById(R.id.textViewPenalties);
            dateText = v.findViewById(R.id.textViewDate);
            competitionText = v.findViewById(R.id.textViewCompetition);
            homeImage = v.findViewById(R.id.imageViewHome);
            awayImage = v.findViewById(R.id.imageViewAway);
            homeImageBack = v.findViewById(R.id.imageViewHomeBack);
            awayImageBack = v.findViewById(R.id.imageViewAwayBack);
            shareButton = v.findViewById(R.id.share);
            // The share icon and the root view both report to this holder, and onClick routes on
            // the clicked view's id.
            shareButton.setOnClickListener(this);
            view = v;
            view.setOnClickListener(this);
        }
        
        public void clearAnimation() {
            cardView.clearAnimation();
        }
        
        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            if (view.getId() == R.id.share) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                // The summary is read back from the bound text views, giving for example "Home 2-1
                // Away", then the date on the next line. A store link built from the application's
                // package name follows it.
                String shareText = homeTeamText.getText() + " " + scoreHomeText.getText() + "-" + scoreAwayText.getText() + " " + awayTeamText.getText() + "\n " + dateText.getText() + "\n ";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + "https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName());
                context.startActivity(sendIntent);
            } else {
                // Turning the card back to its face passes the back as the view to hide and the
                // face as the one to show. FlipAnimation swaps their visibility at the midpoint,
                // and the flag changes on the tap, not when the animation ends.
                if (isFlipped) {
                    isFlipped = false;
                    FlipAnimation flipAnimation = new FlipAnimation(cardBack, cardFace);
                    cardView.startAnimation(flipAnimation);
                } else {
                    isFlipped = true;
                    FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);
                    cardView.startAnimation(flipAnimation);
                }
            }
        }
    }
}
