package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;

public class AppListAdapter extends BaseAdapter implements View.OnClickListener {
    // global variable for the selected radiobutton index
    public static int selectedIndex;
    private final LayoutInflater inflater;
    private final String[] items;
    private boolean alternating = true;

    /**
     * Constructing any adapter resets the static selectedIndex to -1, so every live instance loses
     * its selection, not just this one.
     */
    public AppListAdapter(final Context context, final String[] items) {
        inflater = LayoutInflater.from(context);
        // initialize the value with no selection
        selectedIndex = -1;
        this.items = items;
        // Extra-large screens colour rows in bands of two; other screens colour every second row.
        alternating = ScreenUtils.isXLargeScreen();
    }

    private int getRowColor(final View view, final int position) {

        int color = 0;
        // With alternating on, rows 0, 1, 4, 5, 8, 9 are coloured; with it off, rows 0, 2, 4 are.
        // Every other row gets 0.
        if ((alternating && (position % 4 == 0 || (position - 1) % 4 == 0)) ||
                (!alternating && position % 2 == 0))
            color = R.color.light_blue_popup;

        // Resource ids are positive, so 0 means no colour was picked; a background colour of 0 is
        // transparent.
        if (color > 0)
            return view.getResources().getColor(color);
        else
            return 0;
    }

    public String getLabel(final int i) {

        return items[i];
    }

    @Override
    public int getCount() {

        return items.length;
    }

    @Override
    public Object getItem(final int i) {

        return getLabel(i);
    }

    @Override
    public long getItemId(final int i) {

        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ApplicationViewHolder holder;
        // check if the view already exists
        // if yes, no need to inflate and findViewById again!
        if (convertView == null) {
            // generate the new holder instance
            holder = new ApplicationViewHolder();
            // inflate the custom layout containing one textView and radiobutton
            convertView = inflater.inflate(R.layout.application, null);
            // reference the TextView and set proper text
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            // reference the radiobutton widget
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            // set the holder as the tag for the convertView
            convertView.setTag(holder);
        } else {
            // get back the holder
            holder = (ApplicationViewHolder) convertView.getTag();
        }
        convertView.setBackgroundColor(getRowColor(convertView, position));

        holder.nameView.setText(getLabel(position));
        holder.nameView.setTypeface(FontManager.getDefaultTypeface());
        // use the position value as the tag for the radiobutton
        holder.radioButton.setTag(Integer.valueOf(position));
        // Recycled rows take their checked state from the shared index, so rows scrolled out of
        // view stay consistent.
        holder.radioButton.setChecked(selectedIndex == position);
        // set this adapter as the clickListener for the row click
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    // implement the OnClickListener callback method. Unselect previous and select new radio button
    public void onClick(final View v) {

        // The row's parent must be a GridView or this cast throws. Only attached children are
        // unchecked; rows off screen pick up the new state in getView.
        final GridView gridView = (GridView) v.getParent();
        final int childCount = gridView.getChildCount();
        // unselect all radio buttons
        for (int i = 0; i < childCount; i++) {
            final RadioButton rb = (RadioButton) gridView.getChildAt(i).findViewById(R.id.radioButton);
            rb.setChecked(false);
        }
        // select the current selected radiobutton and set the selected index
        final RadioButton rb = (RadioButton) v.findViewById(R.id.radioButton);
        rb.setChecked(true);
        // The tag is the Integer set in getView and is unboxed here.
        selectedIndex = (Integer) rb.getTag();
    }

    private static class ApplicationViewHolder {
        TextView nameView;
        RadioButton radioButton;
    }

}
