/*
 * Shows each bitmap of a list as a square, centre-cropped cell; a recycled cell is reused and only
 * its bitmap is changed.
 */
package com.belvedex.beeputil.belvedex.hotelModule.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * One square image cell per bitmap.
 */
public class PhotoReportAdapter extends BaseAdapter {
    private final Context context;
    private final List<Bitmap> images;

    public PhotoReportAdapter(Context context, List<Bitmap> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns ImageViews, so any recycled view
        // it gets back is one of its own.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // 96 dp converted to pixels: at a density of 2.0 the cell is 192 by 192 px.
            int size = (int) (96 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Set on every call, because a recycled cell still shows the bitmap of its earlier
        // position.
        imageView.setImageBitmap(images.get(position));
        return imageView;
    }
}
