/*
 * Lists trophies as RecyclerView cards and fills each card's name, count and years text from the
 * Trophy at that position. Each row slides in from the left the first time its position is bound,
 * the early rows cascading through a start delay. The slide is cleared when a card leaves the
 * window. addItem and removeItem edit the caller's list in place and notify only the affected
 * position.
 */
package apps.com.lucren.soccerlibrary.adapters;

import android.content.Context;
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
import apps.com.lucren.soccerlibrary.objects.Trophy;

import java.util.List;

public class TitlesAdapter extends RecyclerView.Adapter<TitlesAdapter.TrophyViewHolder> {
    List<Trophy> trophies;
    private Context context;
    /**
     * Furthest position that has already animated. Starting at -1 lets position 0 slide in on its
     * first bind.
     */
    private int lastAnimatedPosition = -1;
    
    public TitlesAdapter(List<Trophy> trophies, Context context) {
        this.trophies = trophies;
        this.context = context;
    }
    
    private void animateItem(View viewToAnimate, int position) {
        // Only positions past the furthest one seen animate, so scrolling back does not replay the
        // slide.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            
            // Below position 22, each row waits 20 ms per position before its 200 ms slide, so
            // position 5 starts after 100 ms and the rows cascade. From position 22 on, rows start
            // at once.
            if (position < 22) {
                animation.setDuration(200);
                animation.setStartOffset(position * 20);
            } else {
                animation.setDuration(200);
            }
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }
    
    public void addItem(Trophy element) {
        trophies.add(element);
        // The element was appended, so its index is size - 1.
        notifyItemInserted(trophies.size() - 1);
    }
    
    @Override
    public int getItemCount() {
        return trophies.size();
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    
    public void removeItem(int adapterPosition) {
        trophies.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }
    
    @Override
    public void onBindViewHolder(final TrophyViewHolder viewHolder, int position) {
        viewHolder.nameText.setText(trophies.get(position).name);
        viewHolder.numberText.setText(trophies.get(position).number);
        viewHolder.yearsText.setText(trophies.get(position).years);
        animateItem(viewHolder.cardView, position);
    }
    
    @Override
    public TrophyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trophy, parent, false);
        return new TrophyViewHolder(itemView);
    }
    
    @Override
    public void onViewDetachedFromWindow(TrophyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing the card's animation when it detaches keeps an unfinished slide from showing on
        // a reused holder.
        holder.clearAnimation();
    }
    
    public static class TrophyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView numberText;
        TextView yearsText;
        public View view;
        CardView cardView;
        
        TrophyViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.trophycardview);
            ConstraintLayout playerCard = v.findViewById(R.id.player_card);
            nameText = v.findViewById(R.id.textViewTrophyName);
            numberText = v.findViewById(R.id.textViewTrophyNumber);
            yearsText = v.findViewById(R.id.textViewTrophyYears);
        }
        
        public void clearAnimation() {
            cardView.clearAnimation();
        }
    }
}
