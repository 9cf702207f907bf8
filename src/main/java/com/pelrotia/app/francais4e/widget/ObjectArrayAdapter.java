/*
 * Generic ArrayAdapter built from a layout resource and an array of objects, handing both straight
 * to the superclass.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

public class ObjectArrayAdapter<T> extends ArrayAdapter<T> {

    public ObjectArrayAdapter(final Context context, final int resource,
                              final T[] objects) {
        super(context, resource, objects);
    }

}
