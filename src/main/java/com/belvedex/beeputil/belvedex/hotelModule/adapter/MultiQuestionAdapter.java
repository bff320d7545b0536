/*
 * Fills a list with one row per option. It reads three lists by the same position: the option
 * value from responses, an image URL from images and a selection flag from press. images and press
 * must be at least as long as responses, or a row lookup fails. Each adapter has its own Volley
 * image loader, backed by a small in-memory cache, so option images already fetched are not
 * downloaded again while the list scrolls.
 */
package com.belvedex.beeputil.belvedex.hotelModule.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import mx.hondamiramontes.R;
import mx.hondamiramontes.VolleySingleton;

/**
 * One row per response. images and press run parallel to responses: a row shows its image URL
 * unless that is "-", and a row whose press is "yes" is shown selected in the place colour.
 */
public class MultiQuestionAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> responses;
    private final List<String> images;
    private final List<String> press;
    private final int color;
    private final ImageLoader imageLoader;

    public MultiQuestionAdapter(Context context, List<Object> responses, List<String> images, List<String> press, int color) {
        this.context = context;
        this.responses = responses;
        this.images = images;
        this.press = press;
        this.color = color;
        // LruCache counts entries here, not bytes, so at most twenty bitmaps are kept; the least
        // recently used one is dropped first.
        imageLoader = new ImageLoader(VolleySingleton.getInstance().getRequestQueue(), new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    @Override
    public int getCount() {
        return responses.size();
    }

    @Override
    public Object getItem(int position) {
        return responses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row still shows the previous option, so every field below is set on each
        // call, both for selected and for plain rows.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_multi_question, parent, false);
        }
        TextView text = row.findViewById(R.id.option_text);
        NetworkImageView image = row.findViewById(R.id.option_image);
        // Only the exact string "-" means no image; any other value is treated as a URL.
        boolean hasImage = !"-".equals(images.get(position));
        boolean selected = "yes".equals(press.get(position));
        text.setText(String.valueOf(responses.get(position)));
        // A selected row shows white text on the place colour, and any other row shows dark grey
        // text on a transparent background.
        text.setTextColor(selected ? Color.WHITE : Color.parseColor("#2E2E2E"));
        row.setBackgroundColor(selected ? color : Color.TRANSPARENT);
        image.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        // Passing null instead of leaving the old URL keeps a recycled row from showing the image
        // of the option it held before.
        image.setImageUrl(hasImage ? images.get(position) : null, imageLoader);
        return row;
    }
}
