/*
 * A table row for one downloadable content package that holds an integer state and shows a play,
 * download, retry or lock icon, or a progress wheel, to match it. setState reloads the content
 * from DownloadDao, applies the school-mode lock, and then sets the text colour and icon for the
 * new state. StateHandler passes download status messages to setState, and bindViews sets the
 * first state from a running DownloadJob or from the install status. Taps go to onAction, which
 * starts the content, starts an update check or starts a download. A confirmed delete runs on a
 * worker thread, and the refresh that follows is posted back to the main thread.
 */
package com.pelrotia.app.francais4e.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrotia.app.francais4e.ActivateLicenseActivity;
import com.pelrotia.app.francais4e.Application;
import com.pelrotia.app.francais4e.NavigationActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.exercise.ThemeListFragment;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.update.DownloadJob;
import com.pelrotia.app.francais4e.util.update.DownloadManager2;
import com.pelrotia.app.francais4e.util.update.DownloadQueue;
import com.pelrotia.app.francais4e.util.update.UpdateManager;

import java.lang.ref.WeakReference;

/**
 * Lint is silenced because the constructor is private, so rows come only from create().
 */
@SuppressLint("ViewConstructor")
public class ContentRow extends TableRow {

    /**
     * Progress wheel controller, action icon, background, name label
     * and a flag guarding onFinishInflate()
     */
    private ProgressWheelController progress;
    private ImageView actionButton;
    private ImageView backgroundView;
    private TextView  nameView;

    /**
     * Set on the first onFinishInflate, so inflation and binding happen once.
     */
    private boolean inflated = false;
    /**
     * Recomputed on each setState. While it is true, setState returns before storing the new
     * state, and onAction opens license activation instead of any download path.
     */
    private boolean locked;


    /**
     * Package-visible so the listeners and runnables can read it; setState and onAction replace it
     * with a fresh copy loaded from DownloadDao by uid.
     */
    Content content;
    /**
     * Starts at 0, which matches no case, so the first real state passed to setState is not
     * skipped as unchanged.
     */
    int     state;

    /**
     * Created together with the row and passed to the download and update managers, so their
     * status messages reach this row's setState.
     */
    private final StateHandler handler = new StateHandler(this);
    /**
     * A single listener instance serves both the action icon and the row itself.
     */
    private final View.OnClickListener clickListener = new ContentRowClickListener(this);


    private ContentRow(Context context, Content content) {
        super(context);
        this.content = content;
    }


    /**
     * Static constructor
     *
     * @param context
     * @param content
     * @return ContentRow
     */
    public static ContentRow create(Context context, Content content) {
        ContentRow row = new ContentRow(context, content);

        // Inflate right away; onFinishInflate() guards against a second inflation
        row.onFinishInflate();
        return row;
    }

    /**
     * Icon setter
     *
     * @param drawable
     */
    private void showIcon(int drawable) {
        // Shows the given icon and also hides and stops the wheel, so only one of the two is
        // visible.
        this.actionButton.setVisibility(View.VISIBLE);
        this.actionButton.setImageResource(drawable);

        this.progress.setWheelVisibility(View.GONE);
        this.progress.stopWheel();
    }

    /**
     * Hide icon and show the progress wheel
     */
    private void hideProgress() {
        // Does the reverse of showIcon: it hides the action icon and shows a reset wheel. It is
        // used when a download starts and while content is being deleted.
        this.actionButton.setVisibility(View.GONE);
        this.progress.setWheelVisibility(View.VISIBLE);
        this.progress.resetWheel();
    }

    /**
     * Set text active
     */
    private void setTextActive() {
        nameView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Set inactive text
     */
    private void setTextInactive() {
        nameView.setTextColor(getResources().getColor(R.color.transparent_light_grey));
    }


    /**
     * Start content
     */
    private void startContent() {
            // Checked by Application.isAllowedNow(); the content's uid is saved in preferences
            // before any navigation.
            if (Application.isAllowedNow()) {
                SoundPlayer.playSound(getContext(), R.raw.click);

                // Save selection to app storage
                AppPreferences prefs = AppPreferences.getInstance(getContext());
                prefs.setContentUid(this.content.getUid());

                DownloadManager2 mgr = DownloadManager2.getInstance(getContext());
                // Opens the theme list, after clearing the download queue, only when
                // DownloadManager2 has no current job; otherwise a dialog says the install can't
                // be stopped.
                if (!mgr.hasCurrent()) {
                    mgr.clearQueue();
                    ((NavigationActivity) getContext())
                            .showFragment(ThemeListFragment.create());
                } else {
                    Dialogs.showCantStopInstallDialog(getContext());
                }
            }
    }

    /**
     * Action dispatcher
     */
    final void onAction() {
        // A locked row opens license activation and skips every download path.
        if (locked) {
            getContext().startActivity(new Intent(getContext(), ActivateLicenseActivity.class));
            return;
        }

        // The manager reports through this row's handler, so its progress also reaches setState.
        UpdateManager mgr = new UpdateManager((Activity) getContext(), handler);

        // States outside both groups below, such as 32, 111 or 42156, make a tap do nothing.
        switch (state) {
            // For states 8, 16, 64, 234, 777 and 475785, the record is reloaded first. Then a busy
            // manager with no update URL shows its progress dialog, updatable content gets its
            // local progress cancelled and an update check, and anything else opens the content.
            case 8:
            case 16:
            case 64:
            case 234:
            case 777:
            case 475785:
                // Reloaded by uid so the update URL and the canUpdate check see the latest stored
                // values.
                content = new DownloadDao(this.getContext())
                        .findByUniqueId(this.content.getUid());

                if (mgr.isBusy() && content.getUpdateUrl() == null) {
                    mgr.showProgressDialog();
                } else {
                    if (mgr.canUpdate(content)) {
                        cancelProgress();
                        mgr.startCheck(content);

                    } else {
                        startContent();
                    }
                }
                break;

            // States 15, 73, 400 and 776 need a download. It goes ahead when a network is
            // available or the content is prepackaged; otherwise a connection error dialog
            // appears.
            case 15:
            case 73:
            case 400:
            case 776:
                boolean hasInternet = NetworkUtils.isNetworkAvailable(getContext());

                if (hasInternet || this.content.isPrepackaged(getContext())) {
                    // Setup progress bar start state
                    if (!mgr.isBusy()) {
                        cancelProgress();
                        hideProgress();
                        DownloadManager2.getInstance(getContext())
                                .download(this.content, handler);

                        // The slow-device dialog appears each time a download is started here.
                        Dialogs.showSlowDeviceDialog(getContext());
                    } else {
                        mgr.showProgressDialog();
                    }
                } else {
                    Dialogs.showConnectionErrorDialog(getContext());
                }

                break;
        }
    }

    /**
     * State setter
     */
    final void setState(int state) {
        // The content is reloaded and the lock computed before the same-state check, so a lock
        // applies even when the state value repeats.
        int oldState;

        // Refresh state from database
        content = new DownloadDao(this.getContext()).findByUniqueId(this.content.getUid());

        // The row is locked when school mode is on and the content does not need an upgrade. A
        // locked row returns before storing the state, so this.state keeps its earlier value.
        this.locked = (
            AppSettings.readBoolean(getContext(), AppSettings.BoolFlag.SCHOOL_MODE)
            && !content.needsUpgrade()
        );


        if (locked) {
            setTextInactive();
            showIcon(R.drawable.button_lock_locked);
            return;
        }

        // Same state? Do nothing!
        if (this.state == state) {
            return;
        }

        // The old value is kept for state 64, which puts it back before dispatching.
        oldState = this.state;
        this.state = state;

        // States 8, 15, 16, 234, 777 and 475785 all show the play icon, with white text except for
        // 15, which is greyed. Every other handled group except 64 greys the text.
        switch (this.state) {
            case 8:
            case 15:
            case 16:
            case 234:
            case 777:
            case 475785:

                if (this.state == 15) {
                    setTextInactive();
                } else {
                    setTextActive();
                }

                // 475785 warns about storage and still shows the play icon; state 400 below warns
                // in the same way but shows the retry icon.
                if (this.state == 475785) {
                    Dialogs.showNotEnoughStorageDialog(getContext());
                }
                showIcon(R.drawable.button_play);
                break;

            // States 32 and 111 hide the icon and leave the wheel untouched, so a wheel already
            // showing stays visible.
            case 32:
            case 111:
                setTextInactive();
                this.actionButton.setVisibility(GONE);
                break;

            // State 64 is never stored: the previous state is restored and onAction runs as if the
            // row had been tapped in that state.
            case 64:
                this.state = oldState;
                onAction();
                break;

            case 73:
                setTextInactive();
                showIcon(R.drawable.button_download);
                break;

            // These four states only grey the text; the icon and wheel keep their current look.
            case 333:
            case 444:
            case 555:
            case 666:
                setTextInactive();
                break;

            case 400:
            case 776:
                if (this.state == 400) {
                    Dialogs.showNotEnoughStorageDialog(getContext());
                }

                setTextInactive();
                showIcon(R.drawable.button_retry);
                break;

            // The deleting state shows the wheel instead of the icon; ContentLongClickListener
            // checks for this value to block a second delete.
            case 42156:
                setTextInactive();
                hideProgress();
                break;
        }
    }

    /**
     * Show a confirmation dialog
     */
    protected void showDeleteDialog() {
        // The message is content_delete_message formatted with the content name; only the Yes
        // button triggers deletion.
        Resources res = getResources();

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.content_delete_title)
                .setMessage(String.format(res.getString(R.string.content_delete_message),
                            this.content.getName()))
                .setPositiveButton(R.string.yes, new DeleteConfirmListener(this))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Delete content
     */
    protected void deleteContent() {
        // The deleting state is set on the UI thread before the worker starts, so the wheel shows
        // at once.
        setState(42156);
        new Thread(new DeleteContentRunnable(this)).start();
    }

    /**
     * Subroutine for state refresh
     */
    protected void refreshState() {
        // The caller is the delete worker thread, so the refresh is posted to the main looper,
        // where view changes must happen.
        new Handler( this.getContext().getMainLooper() ).post(new RefreshStateRunnable(this));
    }

    /**
     * Set the default view + event model
     */
    protected void bindViews() {
        // Must follow inflation of R.layout.content; besides binding the views, it chooses the
        // row's starting state.
        backgroundView = findViewById(R.id.rowBackground);
        actionButton   = findViewById(R.id.actionButton);
        progress       = new ProgressWheelController((ProgressWheel) findViewById(R.id.progressWheel));
        nameView       = findViewById(R.id.contentName);
        nameView.setText(this.content.getWrappedName());

        // The wheel starts hidden; the setState call below decides whether the wheel or the icon
        // is shown.
        this.progress.setWheelVisibility(View.GONE);
        this.actionButton.setOnClickListener(clickListener);
        this.setOnClickListener(clickListener);
        this.setOnLongClickListener(new ContentLongClickListener(this));

        // Shrink the row on narrow screens
        if (ScreenUtils.getScreenSize((Activity) this.getContext()).x <= 480) {
            this.setScaleX(0.9f);
            this.setScaleY(0.9f);
        }


        DownloadManager2 dlMgr = DownloadManager2.getInstance(getContext());
        DownloadJob job = dlMgr.findJobByKey(this.content.getUid());


        // Check background queue (Look whether a download job is actually running)
        if (job != null) {

            // A running job is pointed at this row's handler, so its later progress messages
            // arrive here.
            job.handler = this.handler;
            // The job's status and byte counts are packed like a progress message, so the wheel
            // shows the current progress at once.
            Message msg = new Message();
            Bundle  b   = new Bundle();
            b.putInt("STATUS", job.status);
            b.putLong("SIZE_R", job.received);
            b.putLong("SIZE_T", job.total);
            msg.setData(b);
            progress.handleStatus(msg);

            // Check last(running) status
            setState(job.status);
        } else {
            // Check for last state, make sure that the icon is setup or the wheel is running
            setState(
                this.content.isInstalled() ? 234
                    : !DownloadQueue.getInstance(getContext()).isDownloaded(this.content)
                    && !this.content.isPrepackaged(getContext())
                    ? 73
                    : 15
            );
        }
    }


    /**
     * Handler for incoming download progress
     */
    private static class StateHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep a discarded row alive.
         */
        WeakReference<ContentRow> row;

        public StateHandler(ContentRow row) {
            super();
            this.row = new WeakReference<>(row);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentRow row = this.row.get();
            if (row != null) {
                // Most messages carry the state in what. A message with what 9876 carries a Bundle
                // instead: its data goes to the wheel, and its "STATUS" entry becomes the state.
                if (msg.what != 9876) {
                    row.progress.dispatchStatus(msg.what);
                    row.setState(msg.what);
                } else {
                    row.progress.handleStatus(msg);
                    row.setState(msg.getData().getInt("STATUS"));
                }
            }
        }
    }

    /**
     * Cancel running progress
     */
    public void cancelProgress() {
        // Also drops every pending message and callback on the handler, so old progress cannot
        // arrive after the cancel.
        this.progress.cancel();
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * View inflater
     */
    @Override
    public void onFinishInflate() {
        // Inflates and binds once, before super, for rows made by create().
        if (!this.inflated) {
            this.inflated = true;
            inflate(getContext(), R.layout.content, this);
            this.bindViews();
        }

        super.onFinishInflate();
    }

    /**
     * Set alpha
     */
    public void setAlphaButton(float alpha) {
        // Only the download and retry states 73, 400 and 776 change the icon's alpha; the
        // comparison skips redundant setAlpha calls.
        switch (this.state) {
            case 73:
            case 400:
            case 776:
                if(this.actionButton.getAlpha() != alpha) {
                    this.actionButton.setAlpha(alpha);
                }
                break;
        }
    }

}
