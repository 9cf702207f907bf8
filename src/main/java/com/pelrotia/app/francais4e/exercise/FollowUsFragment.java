/*
 * Expandable "follow us" section of the side menu. After its view is created, it looks up its
 * layout views and registers itself as the click listener of the six buttons. Clicks are
 * dispatched by view id to a social network page, a web page for the newsletter or other apps, or
 * the beta dialog. The parent menu expands or collapses the section through toggleMenu and
 * collapseMenu, so those calls need onViewCreated to have run first.
 */
package com.pelrotia.app.francais4e.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.WebViewActvity;
import com.pelrotia.app.francais4e.util.social.FacebookShare;
import com.pelrotia.app.francais4e.util.social.GooglePlusShare;
import com.pelrotia.app.francais4e.util.social.TwitterShare;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.widget.BaseFragment;
import com.pelrotia.app.francais4e.widget.ExpandableRelativeLayout;

public class FollowUsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Container that expands and collapses. It is set in bindViews, so it stays null until
     * onViewCreated has run.
     */
    private ExpandableRelativeLayout followUsMenu;

    private View facebookButton;
    private View twitterButton;
    private View googlePlusButton;
    private View newsletterButton;
    private View otherAppsButton;
    private View betaTestorButton;

    /**
     * Every lookup goes through getView(), which returns the layout only after onCreateView has
     * returned, so this is called from onViewCreated.
     */
    private void bindViews() {
        followUsMenu = (ExpandableRelativeLayout) getView().findViewById(R.id.followUsMenu);
        facebookButton = getView().findViewById(R.id.followFacebook);
        twitterButton = getView().findViewById(R.id.followTwitter);
        googlePlusButton = getView().findViewById(R.id.followGoogle);
        newsletterButton = getView().findViewById(R.id.newsletter);
        otherAppsButton = getView().findViewById(R.id.otherApps);
        betaTestorButton = getView().findViewById(R.id.betaTestor);
    }

    /**
     * Must run after bindViews, because it dereferences the button fields that bindViews fills.
     */
    private void bindListeners() {
        this.facebookButton.setOnClickListener(this);
        this.twitterButton.setOnClickListener(this);
        this.googlePlusButton.setOnClickListener(this);
        this.newsletterButton.setOnClickListener(this);
        this.otherAppsButton.setOnClickListener(this);
        this.betaTestorButton.setOnClickListener(this);
    }

    /**
     * Left empty, so the back key takes no action of its own in this fragment.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClicked(final View v) {
        super.onClicked(v);
        
        // Ids not listed here fall to the default branch and are ignored.
        switch (v.getId()) {
        case R.id.followFacebook:
            FacebookShare.openFacebookPage(getActivity());
            break;
        case R.id.followTwitter:
            TwitterShare.openTwitterPage(getActivity());
            break;
        case R.id.followGoogle:
            GooglePlusShare.openGooglePlusPage(getActivity());
            break;
        case R.id.newsletter:
            // open the web page
            WebViewActvity.open(getActivity(), getString(R.string.newsletter_url));
            break;
        case R.id.otherApps:
            // open the web page
            WebViewActvity.open(getActivity(), getString(R.string.otherapps_url));
            break;
        case R.id.betaTestor:
            Dialogs.showJoinBetaDialog(getActivity());
            break;
        default:
            break;
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout must contain every id that bindViews looks up, or the listener binding fails
        // on a null view.
        return inflater.inflate(R.layout.menu_follow_us, container, false);
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        bindViews();
        bindListeners();
    }
    
    public void toggleMenu() {
        followUsMenu.toggle();
    }

    public void collapseMenu() {
        followUsMenu.collapse();
    }
}
