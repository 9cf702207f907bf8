/*
 * Parcelable creator that rebuilds FingerPaintView.PathHolder objects. createFromParcel and
 * newArray forward to public helpers that call PathHolder's Parcel constructor or allocate an
 * array.
 */
package com.pelrotia.app.blackboard.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrotia.app.blackboard.widget.FingerPaintView.PathHolder;

final class PathHolderCreator implements Parcelable.Creator<FingerPaintView.PathHolder> {

    @Override
    public PathHolder createFromParcel(Parcel source) {
        return createHolder(source);
    }

    public PathHolder createHolder(Parcel source) {
        return new PathHolder(source);
    }

    @Override
    public PathHolder[] newArray(int size) {
        return newHolderArray(size);
    }

    public PathHolder[] newHolderArray(int size) {
        // Elements start as null until the Parcel framework fills them.
        return new PathHolder[size];
    }

}
