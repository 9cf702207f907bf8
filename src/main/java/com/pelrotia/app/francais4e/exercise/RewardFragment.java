/*
 * Shows the reward modal after a winning scratch card. When the contest is active, it hides the
 * congratulation and e-mail texts and fills the deadline text with the current date, time and
 * reclamation address. Otherwise it shows the congratulation and the confirmation e-mail text. In
 * both cases it hides the host activity's action button.
 */
package com.pelrotia.app.francais4e.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.DateFormats;
import com.pelrotia.app.francais4e.util.license2.ContestClient;

import java.text.MessageFormat;
import java.util.Calendar;

/**
 * Reward screen shown after a winning card. It shows the reclamation deadline when
 * ContestClient.isContestActive is true, and the confirmation e-mail otherwise.
 */
public class RewardFragment extends GameModalFragment {
//region Views

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		screenName = "Card Reward";
		super.onViewCreated(view, savedInstanceState);

		TextView text1, text2;
		final boolean status = ContestClient.isContestActive(getActivity());

		text1 = (TextView)view.findViewById(R.id.congrats);
		text2 = (TextView)view.findViewById(R.id.deadline);

		if (status)	{
			// The deadline text uses the moment the view is built.
			Calendar date = Calendar.getInstance();

			text1.setVisibility(View.GONE);
			view.findViewById(R.id.email).setVisibility(View.GONE);

			text2.setVisibility(View.VISIBLE);
			text2.setText(MessageFormat.format(getString(R.string.reclamation_deadline),
					DateFormats.formatDate(date),
					DateFormats.formatTime(date),
					ContestClient.getReclamationAddress(getActivity())));
		}
		else {
			text2.setVisibility(View.GONE);

			view.findViewById(R.id.email).setVisibility(View.VISIBLE);
			text1.setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.email))
					.setText(getString(R.string.contest_confirmation_email,
							ContestClient.getContestEmail(getActivity())));
		}

		// The action button belongs to the activity layout, not to this fragment's view. Its
		// listener is cleared and the button is hidden, so nothing on this screen can trigger it.
		view = getActivity().findViewById(R.id.action);
		view.setOnClickListener(null);
		view.setVisibility(View.GONE);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                                   Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_reward, container, false);
	}
//endregion Views

//region Navigation

	@Override public boolean onConfirm() {
		// Confirming always succeeds, and createNextModal offers no further modal.
		return true;
	}

	@Override public String getConfirmLabel() {
		return "";
	}

	@Override public int getGravity() {
		return 17;
	}

	@Override public GameModalFragment createNextModal() {
		return null;
	}
//endregion Navigation
}
