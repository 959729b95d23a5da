/*
 * Binds the exit screen's grid of other apps from three parallel lists, one entry per position.
 * Each bound cell shows the name at once and the placeholder icon, then starts a background thread
 * that downloads and decodes that position's icon URL. The thread posts the bitmap back to the
 * main thread through a shared Handler. The ImageView's tag records which URL the cell currently
 * wants, so a late download for a recycled cell is dropped rather than shown.
 */
package com.telletor.solarbattreycharge.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.solarbattreycharge.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Grid cells of the exit screen: each app's name and its icon, which is downloaded off the UI
 * thread and shows the placeholder until then.
 */
public class AppList_Adapter_back extends BaseAdapter {

    private final Context context;
    /**
     * Parallel lists read by the same position; getCount uses names, so urls and icons must be at
     * least as long as names, or getItem and getView throw.
     */
    private final ArrayList<String> urls, icons, names;
    /**
     * Views may only be touched on the main thread, so each download thread posts its result
     * through this handler.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public AppList_Adapter_back(Context context, ArrayList<String> urls, ArrayList<String> icons, ArrayList<String> names) {
        this.context = context;
        this.urls = urls;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the link at that position, not the name; callers get the app's URL from a click.
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell when the grid supplies one, so the tag and image below must be
        // reset on every bind.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_list_item_back, parent, false);
        ((TextView) cell.findViewById(R.id.tvAppName)).setText(names.get(position));
        final ImageView icon = cell.findViewById(R.id.ivAppIcon);
        final String iconUrl = icons.get(position);
        // A recycled cell may still be waiting for another app's icon: the tag tells which one it shows.
        icon.setTag(iconUrl);
        icon.setImageResource(R.drawable.app_icon_placeholder);
        // Every bind starts a new thread and download; nothing is cached, so binding the same
        // position twice downloads the icon twice.
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap;
                try (InputStream in = new URL(iconUrl).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                uiHandler.post(new Runnable() {
                    public void run() {
                        // decodeStream returns null for bytes it cannot decode; the tag check
                        // skips cells rebound to another URL while this download ran.
                        if (bitmap != null && iconUrl.equals(icon.getTag())) {
                            icon.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
        return cell;
    }
}
