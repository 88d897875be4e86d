/*
 * Lists a squad's players as cards in a RecyclerView, one per Player in the list passed to the
 * constructor, which addItem and removeItem change in place. Binding logs the age, height and leg
 * values, copies the player's fields into the card's text views and runs the entry animation. Each
 * position slides in only the first time it is bound while scrolling forward, as tracked by
 * lastAnimatedPosition, and a detached card has any running animation cleared.
 */
package apps.com.lucren.soccerlibrary.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.objects.Player;

import java.util.List;

public class PlayersAdapter extends RecyclerView.Adapter<PlayersAdapter.PlayerViewHolder>{

    public static class PlayerViewHolder extends RecyclerView.ViewHolder {
        public View view;
        CardView cardView;
        TextView nameText;
        TextView numberText;
        TextView positionText;
        TextView ageText;
        TextView priceText;
        TextView heightText;
        TextView legText;
        TextView contractStartText;
        TextView contractEndText;

        PlayerViewHolder(View v) {
            super(v);
            cardView= v.findViewById(R.id.cardview);
            ConstraintLayout playerCard = v.findViewById(R.id.player_card);
            nameText = v.findViewById(R.id.textViewName);
            numberText = v.findViewById(R.id.textViewNumber);
            positionText = v.findViewById(R.id.textViewPosition);
            ageText = v.findViewById(R.id.textViewAge);
            priceText = v.findViewById(R.id.textViewPrice);
            heightText = v.findViewById(R.id.textViewHeight);
            legText = v.findViewById(R.id.textViewLeg);
            contractStartText = v.findViewById(R.id.textViewContractStart);
            contractEndText = v.findViewById(R.id.textViewContractEnd);

        }

        public  void clearAnimation()
        {
            cardView.clearAnimation();
        }
    }

    /**
     * -1 so that the first bind, at position 0, is already above it and animates.
     */
    private int lastAnimatedPosition = -1;

    private void runEntryAnimation(View viewToAnimate, int position) {
        // Here you apply the animation when the view is bound
       if(position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
           // Positions below 22 share a 200 ms slide staggered by 20 ms each, so position 0 starts
           // at once and position 21 waits 420 ms; from 22 on the slide starts with no offset.
           if(position <22) {
               animation.setDuration(200);
               animation.setStartOffset(position * 20);
           }else
           {
               animation.setDuration(200);
           }
            viewToAnimate.startAnimation(animation);
            // Recording the position here is what keeps this row, and any row before it, from
            // animating again.
            lastAnimatedPosition = position;
        }

    }
    List<Player> players;

    private Context context;
    public PlayersAdapter(List<Player> players,Context context){
        this.players = players;
        this.context= context;
    }

    public void addItem(Player obj) {
        this.players.add(obj);
        // Added first, so size() - 1 is the new player's index.
        notifyItemInserted(this.players.size() - 1);
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void removeItem(int position) {
        // lastAnimatedPosition is kept, so rows moving up into positions already animated do not
        // slide in again.
        this.players.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder playerViewHolder, int i) {
        // Logging only; the same three values are read again when their views are filled below.
        Log.d("Players","set age " + players.get(i).age);
        Log.d("Players","set height " + players.get(i).height);
        Log.d("Players","set leg " + players.get(i).leg);

        playerViewHolder.nameText.setText(players.get(i).name);
        playerViewHolder.numberText.setText(players.get(i).number);
        playerViewHolder.positionText.setText(players.get(i).position);
        playerViewHolder.ageText.setText(players.get(i).age);
        playerViewHolder.priceText.setText(players.get(i).price);
        playerViewHolder.heightText.setText(players.get(i).height);
        playerViewHolder.legText.setText(players.get(i).leg);
        playerViewHolder.contractStartText.setText(players.get(i).contract_start);
        playerViewHolder.contractEndText.setText(players.get(i).contract_end);

        runEntryAnimation(playerViewHolder.cardView,i);

    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // attaches item views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_player, viewGroup, false);
        return new PlayerViewHolder(v);
    }

    @Override
    public void onViewDetachedFromWindow(PlayerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a slide still running so the card does not carry it into the row it is reused for.
        holder.clearAnimation();
    }
}
