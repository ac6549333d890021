/*
 * Spinner adapter for clip names whose dropdown rows use a custom layout with a check icon and
 * text. The row matching the spinner's current selection gets a visible check and the selected
 * colour, the others a hidden check and the normal colour. Rows keep a ViewHolder in their tag so
 * recycled views skip the lookups, and the collapsed spinner view comes from ArrayAdapter using
 * the layout given to the constructor.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class SpinAdapter extends ArrayAdapter<String> {

    Resources resources;
    LayoutInflater layoutInflater;
    /**
     * Read on each dropdown row to find the currently selected position.
     */
    Spinner spinner;

    public SpinAdapter(Context context, int textViewResourceId, String[] objects, LayoutInflater layoutInflater, Resources resources, Spinner spinner) {
        super(context, textViewResourceId, objects);
        this.resources = resources;
        this.layoutInflater = layoutInflater;
        this.spinner = spinner;
    }

    /**
     * Inflated without a parent, and the holder stored as the tag so getDropDownView can reuse the
     * child lookups.
     */
    private View create() {
        View view = layoutInflater.inflate(R.layout.admin_post_spinner_item, null);
        ViewHolder holder = new ViewHolder();

        holder.checked = (ImageView) view.findViewById(R.id.spinner_checked);
        holder.text = (TextView) view.findViewById(R.id.spinner_text);

        view.setTag(holder);
        return view;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = create();
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.text.setText(getItem(position));

        // Both branches set the icon visibility and the text colour, so a recycled row never keeps
        // the look of the position it showed before.
        if (spinner.getSelectedItemPosition() == position) {
            viewHolder.checked.findViewById(R.id.spinner_checked).setVisibility(View.VISIBLE);
            viewHolder.text.setTextColor(resources.getColor(R.color.admin_post_spinner_text_selected));
        } else {

            viewHolder.text.setTextColor(resources.getColor(R.color.admin_post_spinner_text));
            viewHolder.checked.findViewById(R.id.spinner_checked).setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView checked;
        public TextView text;
    }
}
