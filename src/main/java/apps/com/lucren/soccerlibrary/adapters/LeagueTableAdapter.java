/*
 * Shows a league table in a RecyclerView, one card per TableTeam from the list given to the
 * constructor, which the adapter keeps and edits in place through addItem and removeItem.
 * onBindViewHolder copies a team's figures into the card's text views, gives the first three rows
 * their own colours and resets the rest, then slides the card in. lastAnimatedPosition is shared
 * by every bind, so each position slides in only the first time it is reached while scrolling
 * forward. Detaching a card clears any animation still running on it.
 */
package apps.com.lucren.soccerlibrary.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.objects.TableTeam;

import java.util.List;

public class LeagueTableAdapter extends RecyclerView.Adapter<LeagueTableAdapter.LeagueTableViewHolder>  {

    public static class LeagueTableViewHolder extends RecyclerView.ViewHolder {
        public View view;
        CardView cardView;
        TextView teamName;
        TextView played;
        TextView wins;
        TextView draws;
        TextView losses;
        TextView goalsFor;
        TextView goalsAgainst;
        TextView goalDifference;
        TextView points;
        // The card's own background, which rows below the top three show again when recycled.
        ColorStateList defaultBackground;

        LeagueTableViewHolder(View v) {
            super(v);
            cardView= v.findViewById(R.id.cardview);
            teamName = v.findViewById(R.id.team);
            played = v.findViewById(R.id.played);
            wins = v.findViewById(R.id.wins);
            draws = v.findViewById(R.id.draws);
            losses = v.findViewById(R.id.losses);
            goalsFor = v.findViewById(R.id.forward);
            goalsAgainst = v.findViewById(R.id.against);
            goalDifference = v.findViewById(R.id.goaldifference);
            points =  v.findViewById(R.id.points);
            // Read here, before any bind changes the card's colour, so it holds the layout's own
            // background.
            defaultBackground = cardView.getCardBackgroundColor();
        }

        public  void clearAnimation()
        {
            cardView.clearAnimation();
        }


    }

    /**
     * Highest position that has already played the entry animation; -1 lets position 0 animate on
     * the first bind.
     */
    private int lastAnimatedPosition = -1;

    private void runEntryAnimation(View viewToAnimate, int position) {
        // Here you apply the animation when the view is bound
         if(position > lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
                animation.setDuration(400);
                // The delay grows with the position: row 0 starts at once, row 6 waits 300 ms and
                // row 20 waits 1000 ms, each then sliding for 400 ms.
                animation.setStartOffset(position * 50);
                viewToAnimate.startAnimation(animation);
                lastAnimatedPosition = position;
            }

    }
    List<TableTeam> teams;

    private Context context;
    public LeagueTableAdapter(List<TableTeam> teams,Context context){
        this.teams = teams;
        this.context= context;
    }

    public void addItem(TableTeam obj) {
        this.teams.add(obj);
        // The list is changed first, so size() - 1 is the index of the new last row that the view
        // is told about.
        notifyItemInserted(this.teams.size() - 1);
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void removeItem(int position) {
        // lastAnimatedPosition is kept as it is, so rows moving up into positions already animated
        // are bound without the entry animation.
        this.teams.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(LeagueTableViewHolder leagueTableViewHolder, int i) {


        // The card's own context supplies the resources for the colours below.
        Context context = leagueTableViewHolder.cardView.getContext();
         leagueTableViewHolder.teamName.setText(teams.get(i).team);
         leagueTableViewHolder.played.setText(teams.get(i).played);
         leagueTableViewHolder.wins.setText(teams.get(i).win);
         leagueTableViewHolder.draws.setText(teams.get(i).draw);
         leagueTableViewHolder.losses.setText(teams.get(i).loss);
         leagueTableViewHolder.goalsFor.setText(teams.get(i).forward);
         leagueTableViewHolder.goalsAgainst.setText(teams.get(i).against);
         leagueTableViewHolder.goalDifference.setText(teams.get(i).goaldiff);
         leagueTableViewHolder.points.setText(teams.get(i).points);

        // Only indexes 0 to 2 set a colour. A card bound to any later row gets its own background
        // back, since it may have been bound to one of the top three before.
        switch (i)
        {
            case 0:
                leagueTableViewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.tableTeamFirstBackground));
                break;
            case 1:
                leagueTableViewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.tableTeamSecondBackground));
                break;
            case 2:
                leagueTableViewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.tableTeamThirdBackground));
                break;
            default:
                leagueTableViewHolder.cardView.setCardBackgroundColor(leagueTableViewHolder.defaultBackground);
                break;
        }

        runEntryAnimation(leagueTableViewHolder.cardView,i);

    }

    @Override
    public LeagueTableViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches item views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_leaguetable, viewGroup, false);
        return new LeagueTableViewHolder(v);
    }

    @Override
    public void onViewDetachedFromWindow(LeagueTableViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an entry animation still running, so the recycled card is not carried mid-slide
        // into its next row.
        holder.clearAnimation();
    }
}
