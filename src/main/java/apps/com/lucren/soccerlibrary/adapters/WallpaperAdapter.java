/*
 * Shows wallpaper thumbnails in a RecyclerView and asks for confirmation when one is tapped. On
 * Yes, it hands the wallpaper's wallpaperId to the WallpaperFragment's setWallpaper. Images load
 * through Glide tied to that fragment. The list and the fragment sit in static fields so the
 * static holder's click handler can reach them, and each new adapter replaces both for every
 * existing holder.
 */
package apps.com.lucren.soccerlibrary.adapters;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.fragments.WallpaperFragment;
import apps.com.lucren.soccerlibrary.objects.Wallpaper;

import com.bumptech.glide.Glide;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperHolder> {
    static List<Wallpaper> wallpapers;
    private static WallpaperFragment fragment;
    
    public WallpaperAdapter(List<Wallpaper> w, WallpaperFragment fr) {
        wallpapers = w;
        fragment = fr;
    }
    
    @Override
    public int getItemCount() {
        return wallpapers.size();
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    
    @Override
    public void onBindViewHolder(WallpaperHolder holder, int position) {
        // Glide.with(fragment) binds each load to the fragment's lifecycle, so pending loads stop
        // along with the fragment.
        Glide.with(fragment)
                .load(wallpapers.get(position).wallpaperId)
                .into(holder.wallpaperImage);
    }
    
    @Override
    public WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wallpaper, parent, false);
        return new WallpaperHolder(itemView);
    }
    
    public static class WallpaperHolder extends RecyclerView.ViewHolder {
        
        ImageView wallpaperImage;
        
        WallpaperHolder(View v) {
            super(v);
            CardView cardView = v.findViewById(R.id.cardview);
            wallpaperImage = v.findViewById(R.id.wallpaper);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves both buttons, but only the positive button acts, so
                    // Cancel just dismisses the dialog.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The position is read when Yes is pressed, not when the
                                    // holder was created, so it follows whichever row the holder
                                    // is bound to at that moment.
                                    fragment.setWallpaper(wallpapers.get(getAdapterPosition()).wallpaperId);
                                    break;
                            }
                        }
                    };
                    new AlertDialog.Builder(v.getContext()).setMessage(R.string.set_this_image_wallpaper)
                            .setPositiveButton(R.string.yes, listener)
                            .setNegativeButton(R.string.cancel, listener)
                            .show();
                }
            });
        }
    }
}
