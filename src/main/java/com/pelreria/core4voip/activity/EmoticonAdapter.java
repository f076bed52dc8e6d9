/*
 * Supplies the emoticon picker grid. Each cell inflates layout_grid_row and shows the drawable at
 * its position in emoticonIds. emoticonIds and emoticonTexts are parallel public arrays, so the
 * text for icon i is emoticonTexts[i]. Both hold 16 entries, and getCount uses the icon array's
 * length. A recycled cell keeps an EmoticonViewHolder in its tag, so each inflated row looks up
 * its ImageView only once.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lifen.ims.R;

public final class EmoticonAdapter extends BaseAdapter {

    private Activity act;
    /**
     * This field is static and every constructor call replaces it, so all adapters share the
     * inflater of the most recently built one.
     */
    private static LayoutInflater inflater = null;

    public static int[] emoticonIds = new int[]{
            R.drawable.emmo_1,
            R.drawable.emmo_2,
            R.drawable.emmo_3,
            R.drawable.emmo_4,
            R.drawable.emmo_5,
            R.drawable.emmo_6,
            R.drawable.emmo_7,
            R.drawable.emmo_8,
            R.drawable.emmo_9,
            R.drawable.emmo_10,
            R.drawable.emmo_11,
            R.drawable.emmo_12,
            R.drawable.emmo_13,
            R.drawable.emmo_14,
            R.drawable.emmo_15,
            R.drawable.emmo_16
    };
    /**
     * Must stay the same length and order as emoticonIds; adding an entry to only one array shifts
     * every pairing after it.
     */
    public static String[] emoticonTexts = new String[]{
            ":)",
            ":(",
            ":p",
            ":D",
            ";)",
            ":o",
            ":((",
            ":|",
            ":))",
            ":(|",
            "x)",
            "|:)",
            "|:))",
            ":$",
            ">:(",
            ":#"
    };

    public EmoticonAdapter(Activity act) {
        this.act = act;

        inflater = (LayoutInflater) this.act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return emoticonIds.length;
    }

    @Override
    public Object getItem(int position)
    {
        // The position itself is the item; callers map it into the two arrays.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EmoticonViewHolder holder;
        if (convertView == null){
            holder = new EmoticonViewHolder();
            // Inflated without a parent, so the grid's layout params are not applied to the row
            // root.
            convertView = inflater.inflate(R.layout.layout_grid_row, null);

             holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_grid_item);
            convertView.setTag(holder);
        } else {
            holder = (EmoticonViewHolder) convertView.getTag();
        }

        holder.imageView.setImageResource(emoticonIds[position]);
        return convertView;
    }

}
