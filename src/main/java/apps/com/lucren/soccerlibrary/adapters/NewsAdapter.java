/*
 * Lists news articles as cards in a RecyclerView from a list of Objects whose entries are read as
 * NewsItem when bound. Binding fills title, site, date, description and link, shows the item's
 * bitmap if it has one or else lets Glide load its image, then slides the card in from the right
 * once per new position. Each card's two buttons read the link back from the bound link text: one
 * shares it with the app name and store address, the other opens it in a Custom Tab styled with
 * the theme's primary colour.
 */
package apps.com.lucren.soccerlibrary.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.objects.NewsItem;

import com.bumptech.glide.Glide;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class NewsViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {
        public View view;
        CardView cardView;
        TextView  titleText;
        TextView  dateText;
        TextView  fullDescriptionText;
        TextView  siteText;
        ImageView imageView;
        TextView  linkText;
        Button    shareButton;
        Button    visitWebsiteButton;

        NewsViewHolder(View v) {
            super(v);
            cardView= v.findViewById(R.id.cardviewNews);
            titleText = v.findViewById(R.id.title_news_magazine);
            dateText = v.findViewById(R.id.date_news_magazine);
            siteText = v.findViewById(R.id.site_news_magazine);
            fullDescriptionText = v.findViewById(R.id.fullDesc_news_magazine);
            imageView = v.findViewById(R.id.image_news_magazine);
            linkText = v.findViewById(R.id.link_news_magazine);
            visitWebsiteButton = v.findViewById(R.id.visit_website_news_magazine);
            // The holder itself handles both buttons; onClick tells them apart by view id.
            visitWebsiteButton.setOnClickListener(this);

            shareButton = v.findViewById(R.id.share_news_magazine);
            shareButton.setOnClickListener(this);

           this.view = v;
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            if(view.getId() == R.id.share_news_magazine)
            {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                Uri uri =  Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                // The shared text is the link, the word "by", the app name and the store address
                // built from the package name.
                String subject =linkText.getText().toString() + " by " + context.getString(R.string.app_name) + " " + uri;
                share.putExtra(android.content.Intent.EXTRA_TEXT,subject);
                context.startActivity(share);

            }else if(view.getId() == R.id.visit_website_news_magazine)
            {
                // The URL comes from the link view, so it is whatever onBindViewHolder last set
                // for this card.
                String url = linkText.getText().toString();

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                Resources.Theme theme = context.getTheme();
                TypedValue typedValue = new TypedValue();
                // With resolveRefs true a colour reference is followed, so data holds the colour
                // value itself for the toolbar.
                theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
                int color = typedValue.data;
                builder.setToolbarColor(color); ;
                builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
                builder.setExitAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);
                CustomTabsIntent customTabsIntent = builder.build();
                // Any failure to open the URL is logged and reported with a long toast rather than
                // leaving the click handler.
                try {
                    customTabsIntent.launchUrl(context, Uri.parse(url));
                }
                catch (Throwable e)
                {
                    Log.d("GifHeaderParser",e.getMessage());
                    Toast.makeText(context,"Google chrome is required.",Toast.LENGTH_LONG).show();
                }

            }
        }

        public  void clearAnimation()
        {
            cardView.clearAnimation();
        }
    }

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        protected NativeExpressAdViewHolder() {
            super(null);
        }
    }

    private int lastAnimatedPosition = -1;

    private void runEntryAnimation(View viewToAnimate, int position) {
        // Here you apply the animation when the view is bound
        if(position > lastAnimatedPosition) {
            // Positions already animated are skipped. Below 10 the slide lasts 400 ms plus 50 ms
            // per position, so position 0 takes 400 ms and position 9 takes 850 ms; from 10 on it
            // takes 200 ms, with no start offset in either case.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
            if(position < 10) {
                animation.setDuration(400 + position * 50);
            }else
            {
                animation.setDuration(200);
            }
            viewToAnimate.startAnimation(animation);
            lastAnimatedPosition = position;
        }

    }
    /**
     * Entries are cast to NewsItem on bind, so every entry is expected to be one.
     */
    private final List<Object> items;

    private Context context;
    public NewsAdapter(List<Object> items,Context context){
        this.items = items;
        this.context= context;
    }

    public void addItem(NewsItem obj) {

        items.add(obj);
        // Added first, so size() - 1 is the new item's index.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void removeItem(int position) {
        // lastAnimatedPosition is kept, so rows moving up into positions already animated do not
        // slide in again.
        this.items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        NewsViewHolder newsViewHolder = (NewsViewHolder)holder;



        NewsItem obj = (NewsItem) items.get(i);
        newsViewHolder.titleText.setText(obj.title);
        newsViewHolder.siteText.setText(obj.site);
        newsViewHolder.dateText.setText(obj.date);
        newsViewHolder.fullDescriptionText.setText(obj.fullDescription);
        newsViewHolder.linkText.setText(obj.link);
        // A bitmap already held by the item is shown directly; only without one is obj.image
        // fetched by Glide with the adapter's context.
        Bitmap imageBitmap = obj.imageBitmap;
        if(imageBitmap != null)
        {
            newsViewHolder.imageView.setImageBitmap(imageBitmap);
        }else {
            Glide.with(context).load(obj.image).into(newsViewHolder.imageView);
        }


        runEntryAnimation(newsViewHolder.cardView,i);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // attaches item views itself.
        View  v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news_magazine, viewGroup, false);
        return  new NewsViewHolder(v);


    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        try {
            // The cast sits inside the try, so a holder of another type is logged and skipped
            // instead of clearing an animation.
            NewsViewHolder newsViewHolder = (NewsViewHolder)holder;
            newsViewHolder.clearAnimation();
        } catch (Throwable e) {
            Log.d("GifHeaderParser",e.getMessage());
        }

    }
}
