/*
 * Displays one lesson's HTML file from the stored content folder in a WebView and lets the reader
 * scale it with two buttons. The scale is kept as an integer preference from 5 to 25, and zoomIn
 * and zoomOut change it one step at a time. applyZoom passes a tenth of that value to the page's
 * script, and LessonWebViewClient repeats this after each page load. Left-drawer states set the
 * right drawer's touch mode, broadcast drawer opening, or in state 8 send lesson analytics. A
 * LESSON_ASKED broadcast toggles the drawer through MenuToggleReceiver.
 */
package com.pelrotia.app.francais4e.exercise;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrotia.app.blackboard.util.RepeatTouchListener;
import com.pelrotia.app.francais4e.AtoochConstants;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.dao.PageDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Category;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.BroadcastHelper;
import com.pelrotia.app.francais4e.widget.BaseFragment;

import net.simonvt.menudrawer.MenuDrawer;

public class LessonFragment extends BaseFragment implements MenuDrawer.OnDrawerStateChangeListener {
    private WebView webView;
    /**
     * Set through setLesson. When it is set before the view exists, onViewCreated loads it, and
     * the drawer callback reads its names for analytics.
     */
    private Category lesson;
    private View zoomInButton;
    private View zoomOutButton;
    private AppPreferences preferences;

    private final BroadcastReceiver menuReceiver = new MenuToggleReceiver(this);

    /**
     * Builds a javascript: URL that defines and calls vv, which calls the page's own v with the
     * stored value divided by 10; a stored 12 becomes v(1.2). The page must define v.
     */
    final void applyZoom() {
        final String format = "javascript:function vv() { v(" + Float.valueOf(preferences.getInt("TEcmIgjJWE$l7CqL",
                AtoochConstants.ITEM_SIZE) / 10f).toString() + ") } vv()";
        webView.loadUrl(format);
    }

    private void bindZoomButtons(View view) {
        zoomInButton = view.findViewById(R.id.zoomInButton);
        // RepeatTouchListener, built with 500 and 100, forwards to ZoomInClickListener, which
        // calls zoomIn.
        zoomInButton.setOnTouchListener(new RepeatTouchListener(500, 100, new ZoomInClickListener(this)));

        zoomOutButton = view.findViewById(R.id.zoomOutButton);
        zoomOutButton.setOnTouchListener(new RepeatTouchListener(500, 100, new ZoomOutClickListener(this)));
    }

    final void zoomOut() {
        final int oldValue = preferences.getInt("TEcmIgjJWE$l7CqL", AtoochConstants.ITEM_SIZE);
        // Clamped at 5. At the limit the value does not change, so nothing is stored and no script
        // runs. From 6, one press stores 5 and applies v(0.5).
        int newValue = Math.max(5, oldValue - 1);
        if (newValue != oldValue) {
            preferences.setInt("TEcmIgjJWE$l7CqL", newValue);
            applyZoom();
        }
    }

    final void zoomIn() {
        final int oldValue = preferences.getInt("TEcmIgjJWE$l7CqL", AtoochConstants.ITEM_SIZE);
        // Clamped at 25, so the largest scale is v(2.5), and a press at 25 does nothing.
        int newValue = Math.min(25, oldValue + 1);
        if (newValue != oldValue) {
            preferences.setInt("TEcmIgjJWE$l7CqL", newValue);
            applyZoom();
        }
    }

    public LessonFragment() {
        super();
    }

    public void loadLesson(Category lesson) {
        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        String contentRoot = prefs.getContentDir() + "html/";
        String encodedFileName = contentRoot + lesson.getDescription();

        webView.loadUrl("file://" + encodedFileName);
    }

    public void setLesson(Category lesson) {
        this.lesson = lesson;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = AppPreferences.getInstance(getActivity().getApplicationContext());

        // This registration is undone in onDestroy, as is the drawer listener below.
        BroadcastHelper.registerReceiver2(getActivity(), BroadcastHelper.AppEvent.LESSON_ASKED, menuReceiver);

        // The left drawer may be absent, so the listener is set only when it exists.
        if (getNavigationActivity().getLeftMenuDrawer() != null) {
            getNavigationActivity().getLeftMenuDrawer().setOnDrawerStateChangeListener(this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lesson, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BroadcastHelper.unregisterReceiver2(getActivity(), menuReceiver);

        if (getNavigationActivity().getLeftMenuDrawer() != null) {
            getNavigationActivity().getLeftMenuDrawer().setOnDrawerStateChangeListener(null);
        }
    }

    public void onDrawerSlide(float openRatio, int offsetPixels) {
    }

    /**
     * Only states 0, 2, 4 and 8 act; any other state is ignored.
     */
    public void onDrawerStateChange(int oldState, int newState) {
        switch (newState) {
            case 0:
                // The right drawer's touch mode becomes 1 only when the tutorial is not showing
                // and the drawer handle is visible.
                if (!TutorialFragment.shown && getNavigationActivity().isDrawerHandleVisible()) {
                    getNavigationActivity().getRightMenuDrawer().setTouchMode(1);
                }
                break;

            case 2:
            // States 2 and 4 both broadcast DRAWER_OPENING.
            case 4:
                BroadcastHelper.sendBroadcast2(getActivity(), BroadcastHelper.AppEvent.DRAWER_OPENING);
                break;

            case 8:
                // State 8 relies on lesson having been set, since it reads its thumbnail name and
                // name.
                if (!TutorialFragment.shown) {
                    AnalyticsTracker.sendScreenView(getActivity(), "Course");

                    PageDao pageDao = new PageDao(getActivity());
                    SessionDao sessionDao = new SessionDao(getActivity());
                    // For the last page of its content, a campaign event labelled Course plus the
                    // lesson name goes to the session found by that content's folder. Otherwise a
                    // course event for the current download is sent.
                    if (pageDao.isLastOfContent(lesson.getThumbnailName())) {
                        String contentDir = pageDao.findByUniqueId(lesson.getThumbnailName()).getSubtitle();
                        Promotion currentSession = sessionDao.findByQuiz(contentDir);
                        AnalyticsTracker.sendCampaignEvent(getActivity(), currentSession, "Course " + lesson.getName());
                    } else {
                        DownloadDao dao = new DownloadDao(getActivity());
                        Content current = dao.findCurrent();
                        AnalyticsTracker.sendCourseEvent(getActivity(), current, "Course");
                    }

                    getNavigationActivity().getRightMenuDrawer().setTouchMode(0);
                }
                break;

            default:
                // do nothing
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.webViewExercice);

        WebSettings webSettings = webView.getSettings();

        // Colour 0 makes the WebView background transparent.
        webView.setBackgroundColor(0);

        // Built-in zoom stays on for pinch gestures, while setDisplayZoomControls(false) below
        // hides the on-screen controls.
        webSettings.setBuiltInZoomControls(true);
        // JavaScript is required by applyZoom.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSaveFormData(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // The client reapplies the stored zoom whenever a page finishes loading.
        webView.setWebViewClient(new LessonWebViewClient(this));

        // A lesson given before the view existed is loaded now; later lessons need loadLesson
        // called directly.
        if (lesson != null) {
            loadLesson(lesson);
        }

        webView.getSettings().setDisplayZoomControls(false);

        bindZoomButtons(view);
    }
}
