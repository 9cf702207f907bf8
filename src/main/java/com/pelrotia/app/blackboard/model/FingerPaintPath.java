/*
 * Keeps a record of every moveTo, lineTo and quadTo made on the native path, so the stroke can
 * cross a parcel. Each call is stored as a type code and its coordinates in two parallel lists.
 * writeToParcel writes the count and then each type with its floats. CREATOR reads them back in
 * the same order and replays them through the same overrides, which draw them again and record
 * them anew. set and reset keep the lists in step with the drawn path.
 */
package com.pelrotia.app.blackboard.model;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A stroke of the blackboard: a path that records its moves, lines and curves, so that it can be
 * written to a parcel and drawn again.
 */
public class FingerPaintPath extends Path implements Parcelable {

    private static final int MOVE = 0;
    private static final int LINE = 1;
    private static final int QUAD = 2;

    public static final Creator<FingerPaintPath> CREATOR = new Creator<FingerPaintPath>() {
        @Override
        public FingerPaintPath createFromParcel(Parcel source) {
            FingerPaintPath path = new FingerPaintPath();
            int count = source.readInt();
            for (int i = 0; i < count; i++) {
                // Each replayed call goes through the overriding method, so the new path records
                // it too and can be written out again.
                path.replay(source.readInt(), source.createFloatArray());
            }
            return path;
        }

        @Override
        public FingerPaintPath[] newArray(int size) {
            return new FingerPaintPath[size];
        }
    };

    /**
     * Entry i of types (a one-element array) and entry i of points describe the same call, and the
     * two lists always grow and shrink together.
     */
    private final List<int[]> types = new ArrayList<int[]>();
    private final List<float[]> points = new ArrayList<float[]>();

    public FingerPaintPath() {
    }

    public FingerPaintPath(FingerPaintPath source) {
        set(source);
    }

    private void record(int type, float... values) {
        types.add(new int[]{type});
        points.add(values);
    }

    private void replay(int type, float[] values) {
        switch (type) {
            case MOVE:
                moveTo(values[0], values[1]);
                break;
            case LINE:
                lineTo(values[0], values[1]);
                break;
            // Any code other than MOVE or LINE is read as a quad with four floats: the control
            // point, then the end point.
            default:
                quadTo(values[0], values[1], values[2], values[3]);
                break;
        }
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        record(MOVE, x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        record(LINE, x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
        record(QUAD, x1, y1, x2, y2);
    }

    @Override
    public void reset() {
        super.reset();
        types.clear();
        points.clear();
    }

    @Override
    public void set(Path source) {
        super.set(source);
        types.clear();
        points.clear();
        // A plain Path gives no record, so the lists stay empty and such a copy writes zero
        // operations to a parcel even though it draws the shape.
        if (source instanceof FingerPaintPath) {
            types.addAll(((FingerPaintPath) source).types);
            points.addAll(((FingerPaintPath) source).points);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(types.size());
        for (int i = 0; i < types.size(); i++) {
            dest.writeInt(types.get(i)[0]);
            dest.writeFloatArray(points.get(i));
        }
    }
}
