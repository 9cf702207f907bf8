/*
 * Home screen fragment that lists downloadable content as rows of ContentRow buttons, loaded from
 * DownloadDao by priority in school mode and in the DAO's ordered list otherwise. On resume it
 * rebuilds the rows, dims them when offline, registers a connectivity receiver and may show a
 * one-time license prompt. On pause it unregisters that receiver, clears the download manager's
 * queue and cancels row progress. A refresh receiver, registered in onCreate and removed in
 * onDestroy, rebuilds the list on the JSON-parsed event. Extra-large screens spread rows over
 * several TableLayouts inside tableContainer; other screens use the single contentTable.
 */
package com.pelrotia.app.francais4e.exercise;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelrotia.app.francais4e.PlayerListActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.util.license2.LoginManager;
import com.pelrotia.app.francais4e.util.update.DownloadManager2;
import com.pelrotia.app.francais4e.util.update.DownloadQueue;
import com.pelrotia.app.francais4e.widget.BaseFragment;
import com.pelrotia.app.francais4e.widget.ContentRow;
import com.pelrotia.app.francais4e.widget.ItoochImageView;

import java.util.List;

public class ContentListFragment extends BaseFragment
    implements View.OnClickListener
{
    /**
     * Process-wide flag that gates the school license prompt. It starts true and showSchoolPrompt
     * clears it, so the prompt appears at most once per process across all instances.
     */
    private static boolean schoolPromptShown;

    static
    {
        schoolPromptShown = true;
    }

    /**
     * Created in onCreate only when LoginManager.hasProvider is true; when set, tapping the player
     * name asks to confirm logout instead of opening the player list.
     */
    private LoginManager playerHelpPopup;
    private TableLayout contentTable;
    private LinearLayout tableContainer;
    private final int columnsPerRow;
    /**
     * Created once per fragment, but registered in onResume and unregistered in onPause, so it is
     * registered again on every resume.
     */
    private final ConnectivityReceiver connectivityReceiver;
    /**
     * Registered for the JSON-parsed event from onCreate until onDestroy, so it spans the whole
     * fragment lifetime rather than only the visible period.
     */
    private final BroadcastReceiver dataReceiver;
    private TextView summaryView;
    private TextView playerNameView;

    public ContentListFragment()
    {
        this.columnsPerRow = 4;
        this.connectivityReceiver = new ConnectivityReceiver();
        this.dataReceiver = new ContentRefreshReceiver(this);
    }

    /**
     * Cancels progress on every ContentRow directly inside the table and skips any other child
     * view; releaseAllRows calls it on pause.
     */
    private void releaseRows(final TableLayout tableLayout) {
        for (int i = 0; i < tableLayout.getChildCount(); ++i) {
            final View child = tableLayout.getChildAt(i);
            if (child instanceof ContentRow) {
                ((ContentRow)child).cancelProgress();
            }
        }
    }
    
    /**
     * Sets the button alpha of every ContentRow child of the table; children that are not rows are
     * left untouched.
     */
    private void setRowsAlpha(final TableLayout tableLayout, final float n) {
        for (int i = 0; i < tableLayout.getChildCount(); ++i) {
            final View child = tableLayout.getChildAt(i);
            if (child instanceof ContentRow) {
                ((ContentRow)child).setAlphaButton(n);
            }
        }
    }
    
    /**
     * Appends one ContentRow built for the content; -2 and -1 are the platform's WRAP_CONTENT and
     * MATCH_PARENT, so the row gets wrap-content width and match-parent height.
     */
    private void addGameRow(final TableLayout tableLayout, final Content content) {
        tableLayout.addView(ContentRow.create(this.getActivity(), content), new TableLayout.LayoutParams(-2, -1));
    }
    
    public static BaseFragment newInstance() {
        return new ContentListFragment();
    }
    
    /**
     * Applies the default typeface to the summary and player name views on each resume, so
     * onCreateView must already have bound them.
     */
    private void applyTypefaces() {
        this.summaryView.setTypeface(FontManager.getDefaultTypeface());
        this.playerNameView.setTypeface(FontManager.getDefaultTypeface());
    }
    
    /**
     * Shows the license dialog only when school mode is on, the prompt has not yet been shown in
     * this process, and the download DAO reports no priority item. The flag is cleared before the
     * dialog is shown, so later resumes skip it even if the dialog is dismissed.
     */
    private void showSchoolPrompt() {
        if (AppSettings.readBoolean(this.getActivity(), AppSettings.BoolFlag.SCHOOL_MODE) && ContentListFragment.schoolPromptShown && !new DownloadDao(this.getActivity()).hasPriorityItem()) {
            ContentListFragment.schoolPromptShown = false;
            Dialogs.showEnterLicenseDialog(this.getActivity(), new ActivateLicenseClickListener(this), new SchoolUrlClickListener(this));
        }
    }
    
    /**
     * School mode lists content by priority; otherwise the DAO's ordered list is used.
     */
    private List<Content> loadGames() {
        final DownloadDao downloadDao = new DownloadDao(this.getActivity());
        List<Content> list;
        if (AppSettings.readBoolean(this.getActivity(), AppSettings.BoolFlag.SCHOOL_MODE)) {
            list = downloadDao.listByPriority();
        }
        else {
            list = downloadDao.listOrdered();
        }
        return list;
    }
    
    @Override
    protected ItoochImageView.DisplayMode getImageMode() {
        return ItoochImageView.DisplayMode.ONLY_WAIT;
    }
    
    /**
     * Rebuilds all content rows from scratch; it is package-private so ContentRefreshReceiver can
     * call it when new data is parsed.
     */
    final void rebuildGameList()
    {
        // On extra-large screens the container is emptied and rows are spread over TableLayouts of
        // four rows each. For example, 9 items give tables of 4, 4 and 1 rows; with exactly 8
        // items, a third table with no rows is still added after the eighth row.
        if (ScreenUtils.isXLargeScreen())
        {
            if (this.tableContainer.getChildCount() != 0)
            {
                this.tableContainer.removeAllViews();
            }
            TableLayout table = new TableLayout(getActivity());
            table.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
            this.tableContainer.addView(table);
            int n = 0;
            for (final Content content : loadGames())
            {
                addGameRow(table, content);
                n += 1;
                if (n == 4)
                {
                    table = new TableLayout(getActivity());
                    table.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
                    this.tableContainer.addView(table);
                    n = 0;
                }
            }
            return;
        }
        // Other screens use the single contentTable from the layout, which is cleared before being
        // refilled.
        this.contentTable.removeAllViews();
        for (final Content content2 : loadGames()) {
            addGameRow(this.contentTable, content2);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen.
        this.getActivity().moveTaskToBack(true);
    }
    
    @Override
    public void onClicked(final View view) {
        super.onClicked(view);
        // Only the player name view is handled here; every other click reaches the base class
        // only.
        if (view.getId() == this.playerNameView.getId()) {
            if (this.playerHelpPopup != null) {
                this.playerHelpPopup.confirmLogout();
            }
            else {
                this.getActivity().startActivity(new Intent(this.getActivity(), PlayerListActivity.class));
                // Applies a custom zoom animation to the transition into the player list.
                this.getActivity().overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
            }
        }
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setPendingText(this.getString(R.string.content_list_activity));
        if (LoginManager.hasProvider(this.getActivity())) {
            this.playerHelpPopup = new LoginManager(this.getActivity());
        }
        // Registering here rather than in onResume lets a JSON-parsed event rebuild the list at
        // any point until onDestroy unregisters the receiver.
        BroadcastHelper.registerReceiver2(this.getActivity(), BroadcastHelper.AppEvent.JSON_PARSED, this.dataReceiver);
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.activity_content_list, viewGroup, false);
        this.contentTable = (TableLayout)inflate.findViewById(R.id.contentTable);
        this.summaryView = (TextView)inflate.findViewById(R.id.summary);
        this.playerNameView = (TextView)inflate.findViewById(R.id.playerName);
        // This container holds the multiple TableLayouts used on extra-large screens.
        this.tableContainer = (LinearLayout)inflate.findViewById(R.id.tableLayout);
        this.playerNameView.setOnClickListener(this);
        return inflate;
    }
    
    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver2(this.getActivity(), this.dataReceiver);
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (this.connectivityReceiver != null) {
            this.getActivity().unregisterReceiver(this.connectivityReceiver);
        }
        // Leaving the screen clears the download manager's queue and cancels progress on all rows.
        DownloadManager2.getInstance(this.getActivity()).clearQueue();
        this.releaseAllRows();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.applyTypefaces();
        SoundPlayer.playSound(this.getActivity(), R.raw.tableaufast);
        DownloadManager2.getInstance(this.getActivity()).saveAndStop();
        // Rows are rebuilt before alpha is applied, because updateRowsAlpha only touches rows that
        // already exist.
        this.rebuildGameList();
        this.updateRowsAlpha();
        this.showPlayerName(this.playerNameView);
        final IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.getActivity().registerReceiver(this.connectivityReceiver, intentFilter);
        this.onRefresh();
        // The school prompt comes last, after the list is built and refreshed.
        this.showSchoolPrompt();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The license is validated on every start, which the lifecycle runs before onResume builds
        // the list.
        new LicenseController(this.getActivity()).validateLicense();
    }
    
    private class ConnectivityReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final boolean e = NetworkUtils.isNetworkAvailable(ContentListFragment.this.getActivity());
            // The dialog appears only when the network drops while downloads are queued and not
            // already paused. Setting DL_PAUSED first keeps later disconnect broadcasts from
            // showing the dialog again for as long as the flag stays set.
            if (!AppPreferences.getInstance(context).getFlag(AppPreferences.FlagKey.DL_PAUSED) && DownloadQueue.getInstance(ContentListFragment.this.getActivity()).hasJobs() && !e) {
                AppPreferences.getInstance(context).setFlag(AppPreferences.FlagKey.DL_PAUSED, true);
                new AlertDialog.Builder(ContentListFragment.this.getActivity()).setMessage(R.string.state_paused_network_unavailable).setCancelable(false).setPositiveButton(R.string.yes, null).show();
            }

            // On X-Large devices (tablets), we render individual
            // TableLayout elements within a container layout. In
            // order to refresh UI (rows are alpha-disabled on loss
            // of Internet connectivity) we need to iterate through
            // all of these inner TableLayouts and update all ContentRow
            // elements.
            updateRowsAlpha();
        }
    }

    /**
     * Rows are fully opaque with a network and half transparent (0.5) without one. On extra-large
     * screens every TableLayout inside the container is visited; on other screens only
     * contentTable is.
     */
    private void updateRowsAlpha()
    {
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(getActivity());

        float alpha = 1.0f;
        if (! hasNetwork) {
            alpha = .5f;
        }

        if (ScreenUtils.isXLargeScreen())
        {
            for (int i = 0; i < tableContainer.getChildCount(); i++)
            {
                View child = tableContainer.getChildAt(i);
                if (child instanceof TableLayout) {
                    setRowsAlpha((TableLayout) child, alpha);
                }
            }
        }
        else
        {
            setRowsAlpha(contentTable, alpha);
        }
    }

    /**
     * Follows the same screen-size split as updateRowsAlpha, cancelling progress on every row in
     * whichever table structure is in use.
     */
    private void releaseAllRows()
    {
        if (ScreenUtils.isXLargeScreen())
        {
            for (int i = 0; i < tableContainer.getChildCount(); i++)
            {
                View child = tableContainer.getChildAt(i);
                if (child instanceof TableLayout) {
                    releaseRows((TableLayout) child);
                }
            }
        }
        else
        {
            releaseRows(contentTable);
        }
    }
}
