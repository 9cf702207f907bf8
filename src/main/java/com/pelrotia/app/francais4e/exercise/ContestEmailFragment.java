/*
 * Contest variant of the email form. It takes its rules link from the banner URL of the session
 * DAO's power-up session, uses the contest modal height, and shows the email send section with the
 * join-contest message while hiding the contest title.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.Promotion;

public class ContestEmailFragment extends EmailFormFragment
{
    private Promotion contestInfo;

    @Override
    public int getModalHeight(Resources resources)
    {
        return resources.getDimensionPixelSize(R.dimen.gameModalEmailContestHeight);
    }

    @Override
    protected int getAcceptTextRes()
    {
        return R.string.read_and_accept;
    }

    @Override
    protected int getRulesTitleRes()
    {
        return R.string.game_rules;
    }

    @Override
    protected String getRulesUrl()
    {
        return this.contestInfo.getBannerUrl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be set before getRulesUrl runs, which happens only when the rules text is tapped
        // after the view exists.
        this.contestInfo = new SessionDao(getActivity()).findPowerUpSession();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Visibility is set after the base class has built the form, and it is the reverse of what
        // TermsOfServiceFragment shows.
        getView().findViewById(R.id.contestTitle).setVisibility(View.GONE);
        getView().findViewById(R.id.emailSend).setVisibility(View.VISIBLE);

        TextView message = (TextView) getView().findViewById(R.id.contestMessage);
        message.setText(R.string.join_email_contest);
    }
}
