/*
 * Shows a vertical list of eight built-in wallpaper images and can apply one of them as the device
 * wallpaper. onViewCreated creates the list, the RecyclerView setup and a WallpaperAdapter, which
 * is given that same list object and this fragment. onStart, which the fragment lifecycle runs
 * after onViewCreated, refills the list with drawable ids and notifies the adapter. setWallpaper
 * decodes a drawable and installs it through WallpaperManager.
 */
package apps.com.lucren.soccerlibrary.fragments;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.com.lucren.soccerlibrary.R;
import apps.com.lucren.soccerlibrary.adapters.WallpaperAdapter;
import apps.com.lucren.soccerlibrary.objects.Wallpaper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WallpaperFragment extends Fragment {
    private List<Wallpaper> wallpapers;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    public WallpaperFragment(){}

    public static WallpaperFragment newInstance(){
        WallpaperFragment fragment = new WallpaperFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    /**
     * Needs wallpapers to exist, so it works only after onViewCreated has run; it changes the
     * adapter's list without notifying, which onStart does once after its whole batch.
     */
    public void addWallpaper(int fileId){
        Wallpaper wallpaper = new Wallpaper(fileId);
        this.wallpapers.add(wallpaper);
    }

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_wallpaper, container, false);
    }

    public void onStart(){
        super.onStart();

        // onStart runs again each time the fragment restarts, so the list is emptied before the
        // eight entries are added.
        wallpapers.clear();
        addWallpaper(R.drawable.wallpaper_01);
        addWallpaper(R.drawable.wallpaper_02);
        addWallpaper(R.drawable.wallpaper_03);
        addWallpaper(R.drawable.wallpaper_04);
        addWallpaper(R.drawable.wallpaper_05);
        addWallpaper(R.drawable.wallpaper_06);
        addWallpaper(R.drawable.wallpaper_07);
        addWallpaper(R.drawable.wallpaper_08);

        adapter.notifyDataSetChanged();
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built from this object, so later code fills it in place instead of
        // assigning a new list.
        wallpapers = new ArrayList<>();

        ScrollView wallpaperContainer = view.findViewById(R.id.wallpaper_container);

        recyclerView = view.findViewById(R.id.my_recycler_view);
        // Declares that adapter updates never change the RecyclerView's own size, letting it skip
        // a full relayout.
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is switched off only on API level 21 and below; newer versions keep the
        // default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(false);
        }
        recyclerView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_DEFAULT);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WallpaperAdapter(wallpapers, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * wallpaperId must be a drawable resource id like those in the list, and the fragment must be
     * attached, since getActivity() supplies the context, display metrics and resources. A failed
     * setBitmap is only printed as a stack trace.
     */
    public void setWallpaper(int wallpaperId){
        WallpaperManager myWallpaperManager
                = WallpaperManager.getInstance(getActivity().getApplicationContext());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        int height = displayMetrics.heightPixels;

        Log.d("setWallpaper", "width: " + width + "; height: " + height);

        // The display's full pixel width and height are given as the preferred wallpaper size
        // before the bitmap is set.
        myWallpaperManager.suggestDesiredDimensions(width, height);
        Bitmap image = BitmapFactory.decodeResource(getActivity().getResources(), wallpaperId);

        try {
            myWallpaperManager.setBitmap(image);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
