/*
 * Shows upcoming matches as flippable cards in a RecyclerView, reading each list entry as a Match.
 * Binding writes both team names and crest images to the front and back of the card, the date and
 * the competition, turns the card to its face, and slides it in once per new position. Taps are
 * handled by the holder: share sends the teams and date as text, notify sets an alarm at the start
 * of the match day that AlarmReceiver turns into a reminder, and a tap anywhere else on the card
 * flips it between its two sides.
 */
package apps.com.lucren.soccerlibrary.adapters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.animation.FlipAnimation;
import apps.com.lucren.soccerlibrary.objects.Match;
import apps.com.lucren.soccerlibrary.objects.myDate;
import apps.com.lucren.soccerlibrary.receiver.AlarmReceiver;

import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class NextMatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class MatchViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
        public View view;
        CardView cardView;
        LinearLayout cardFace;
        LinearLayout cardBack;
        TextView  homeTeamText;
        TextView  awayTeamText;
        TextView  homeTeamBackText;
        TextView  awayTeamBackText;
        TextView  dateText;
        TextView  timeText;

        ImageView homeImage;
        ImageView awayImage;
        ImageView homeImageBack;
        ImageView awayImageBack;
        ImageView shareButton;
        ImageView notifyButton;
        ImageView predictButton;

        /**
         * Records which side is showing. It lives on the holder, so binding a row turns the card
         * back to its face.
         */
        boolean flipped = false;

        MatchViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cardview);
            cardFace = v.findViewById(R.id.cardface);
            cardBack = v.findViewById(R.id.cardback);
            homeTeamText = v.findViewById(R.id.textViewHome);
            awayTeamText = v.findViewById(R.id.textViewAway);
            homeTeamBackText = v.findViewById(R.id.textViewHomeBack);
            awayTeamBackText = v.findViewById(R.id.textViewAwayBack);
            dateText = v.findViewById(R.id.textViewDate);
            timeText = v.findViewById(R.id.textViewTime);

            homeImage = v.findViewById(R.id.imageViewHome);
            awayImage = v.findViewById(R.id.imageViewAway);
            homeImageBack = v.findViewById(R.id.imageViewHomeBack);
            awayImageBack = v.findViewById(R.id.imageViewAwayBack);
            shareButton = v.findViewById(R.id.share);
            shareButton.setOnClickListener(this);
            notifyButton = v.findViewById(R.id.notify);
            notifyButton.setOnClickListener(this);
            predictButton = v.findViewById(R.id.predict);
            predictButton.setOnClickListener(this);
            this.view = v;
            // The root view gets the same listener, so a tap that hits no button reaches the final
            // else branch and flips the card.
            this.view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            if(view.getId() == R.id.share)
            {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT,
                        context.getString(R.string.app_name));
                // The text is read back from the views, so it describes the match this holder was
                // last bound to.
                String subject = homeTeamText.getText() + " x " + awayTeamText.getText() + "\n " + dateText.getText() + "\n ";
                share.putExtra(android.content.Intent.EXTRA_TEXT,  subject +
                        "https://play.google.com/store/apps/details?id="
                        + context.getApplicationContext().getPackageName());
                context.startActivity(share);

            }
            else if(view.getId() == R.id.notify)
            {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                try {
                    // The date is parsed from the date view's text as bound in onBindViewHolder.
                    myDate date = new myDate((String)dateText.getText());
                    // GregorianCalendar months start at 0, hence month - 1; the time 0:00:00 puts
                    // the alarm at the start of the match day.
                    Calendar calendar = new GregorianCalendar(date.year,date.month - 1,date.day,0,0,0);

                    // Request code is the date as yyyymmdd, so each match day has its own
                    // PendingIntent and a reminder for another day does not replace it.
                    int id =  date.year * 10000 + date.month * 100 + date.day;
                    String subject = homeTeamText.getText() + " x " + awayTeamText.getText() + "\n " + dateText.getText();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("title",context.getString(R.string.matchReminder));
                    bundle.putSerializable("message",subject);
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    intent.putExtra(AlarmReceiver.NOTIFICATION,bundle);
                    // With the same request code and receiver, FLAG_UPDATE_CURRENT reuses one
                    // PendingIntent per day and replaces its extras, so set() swaps the earlier
                    // alarm for that day for this one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    // RTC_WAKEUP reads the time as wall-clock milliseconds and wakes the device
                    // when it is due.
                    alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);

                    // The toast appears only once the alarm is set; any failure while parsing the
                    // date or scheduling ends in the empty catch with no alarm and no message.
                    Toast.makeText(this.view.getContext(),context.getString(R.string.notificationSet)  + " " + homeTeamText.getText() + " x " + awayTeamText.getText() + " " + context.getString(R.string.match),Toast.LENGTH_LONG).show();
                } catch (Throwable e) {
                }

            }else if(view.getId() == R.id.predict)
            {

            }else {
                // flipped is switched before the animation starts; the two branches hand
                // FlipAnimation the two sides in opposite order.
                if (flipped) {

                    flipped = false;
                    FlipAnimation animation = new FlipAnimation(cardBack, cardFace);
                    cardView.startAnimation(animation);


                } else {
                    flipped = true;
                    FlipAnimation animation = new FlipAnimation(cardFace, cardBack);
                    cardView.startAnimation(animation);

                }
            }

        }

        public  void clearAnimation()
        {
            cardView.clearAnimation();
        }
    }

    private int lastAnimatedPosition = -1;

    private void runEntryAnimation(View viewToAnimate, int position) {
        // Here you apply the animation when the view is bound
        if(position > lastAnimatedPosition) {
            // Positions already animated are skipped. Below 10 the slide lasts 400 ms plus 50 ms
            // per position, so position 4 takes 600 ms and position 9 takes 850 ms; from 10 on it
            // takes 200 ms, all starting at once.
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            if(position <10) {
                int animationTime = position * 50;
                animation.setDuration(400 + animationTime);

            }else
            {
                animation.setDuration(200);
            }
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }

    }
    /**
     * Entries are cast to Match on bind; one of another type ends in the catch of
     * onBindViewHolder.
     */
    private final List<Object> matches;

    private Context context;
    public NextMatchAdapter(List<Object> matches, Context context){
        this.matches = matches;
        this.context= context;
    }

    public void addItem(Match obj) {
        this.matches.add(obj);
        // Added first, so size() - 1 is the new match's index.
        notifyItemInserted(this.matches.size() - 1);
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void removeItem(int position) {
        // lastAnimatedPosition is kept, so rows moving up into positions already animated do not
        // slide in again.
        this.matches.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        try {
            // Casting and binding share one try; on any failure the message is logged through
            // String.valueOf, which also turns a null message into text, and the card keeps what
            // it showed before.
            MatchViewHolder matchViewHolder = (MatchViewHolder)holder;

            final Match obj = (Match) matches.get(i);
            matchViewHolder.homeTeamText.setText(obj.teamHome);
            matchViewHolder.awayTeamText.setText(obj.teamAway);
            matchViewHolder.homeTeamBackText.setText(obj.teamHome);
            matchViewHolder.awayTeamBackText.setText(obj.teamAway);
            matchViewHolder.dateText.setText(obj.date);
            // The view held in timeText is given the competition name.
            matchViewHolder.timeText.setText(obj.competition);
            // A recycled card may have been flipped for the row it showed before.
            matchViewHolder.flipped = false;
            matchViewHolder.cardFace.setVisibility(View.VISIBLE);
            matchViewHolder.cardBack.setVisibility(View.GONE);

                // The same two crests go to the face and to the back, so both sides show matching
                // images.
                Glide.with(context).load(obj.homePhotoId).into(matchViewHolder.homeImage);
                Glide.with(context).load(obj.awayPhotoId).into(matchViewHolder.awayImage);
                Glide.with(context).load(obj.homePhotoId).into(matchViewHolder.homeImageBack);
                Glide.with(context).load(obj.awayPhotoId).into(matchViewHolder.awayImageBack);


            runEntryAnimation(matchViewHolder.cardView,i);
        }catch (Throwable e)
        {
            Log.d("GifHeaderParser",String.valueOf(e.getMessage()));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Inflated against the parent for its layout params but not attached, as RecyclerView
            // attaches item views itself.
            View  v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_match, viewGroup, false);
            return  new MatchViewHolder(v);


    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        try {
            MatchViewHolder matchViewHolder = (MatchViewHolder)holder;
            // Stops an entry or flip animation still running before the card is reused; a holder
            // of another type is silently ignored.
            matchViewHolder.clearAnimation();
        } catch (Throwable e) {

        }

    }
}
