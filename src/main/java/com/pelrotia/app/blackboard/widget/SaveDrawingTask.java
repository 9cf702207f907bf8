/*
 * Exports the paint view's drawing off the UI thread and reports the outcome with a short toast.
 * doInBackground calls exportDrawing, then onPostExecute shows success or failure, and onCancelled
 * shows failure. The paintView field must be set before execute(), as the toolbar's save button
 * does.
 */
package com.pelrotia.app.blackboard.widget;

import android.os.AsyncTask;
import android.widget.Toast;

import com.pelrotia.app.francais4e.R;

/**
 * Saves a drawing asynchronously.
 */

class SaveDrawingTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Also supplies the context for every toast message.
     */
    FingerPaintView paintView;

    protected Boolean saveDrawing(Void... params) {
        return paintView.exportDrawing();
    }

    protected void showResult(Boolean result) {
        String message = paintView.context.getString(R.string.info_status_saving_drawing_success);
        if (!result)
            message = paintView.context.getString(R.string.info_status_saving_drawing_fail);
        Toast.makeText(paintView.context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return saveDrawing(params);
    }

    @Override
    protected void onCancelled() {
        Toast.makeText(paintView.context,
                paintView.context.getString(R.string.info_status_saving_drawing_fail),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }
}
