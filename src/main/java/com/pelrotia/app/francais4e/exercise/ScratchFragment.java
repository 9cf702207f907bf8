/*
 * Runs a scratch-card modal. If onCreate finds no power-up session, the card is drawn locally at
 * once. If it finds one, a ContestClient is observed, a draw is registered, and the card stays
 * hidden until update delivers a reward string. A missing or empty answer switches to a locally
 * drawn power-up card instead. The first touch marks the card scratched, and uncovering it plays a
 * sound and may enable the action button. Confirming a contest win sends a claim whose answer
 * comes back through update. The state field steers what back does.
 */
package com.pelrotia.app.francais4e.exercise;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.francais4e.CoinsRefillActivity;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.dao.PlayerDao;
import com.pelrotia.app.francais4e.dao.SessionDao;
import com.pelrotia.app.francais4e.model.GameProgress;
import com.pelrotia.app.francais4e.model.Promotion;
import com.pelrotia.app.francais4e.util.AnalyticsTracker;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.SoundPlayer;
import com.pelrotia.app.francais4e.util.dialog.Dialogs;
import com.pelrotia.app.francais4e.util.license2.ContestClient;
import com.pelrotia.app.francais4e.util.powerups.CoinUtils;
import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;
import com.pelrotia.app.francais4e.widget.ErasableImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * <p>Scratch card game. The card is drawn with the {@link PowerUpManager}; once the cover is
 * scratched away the result is shown and the matching {@link SoundPlayer sound effect} is played.</p>
 */
@SuppressLint("ClickableViewAccessibility") public class ScratchFragment
		extends GameModalFragment implements DialogInterface.OnClickListener,
		View.OnTouchListener, ErasableImageView.OnDiscoverListener, Observer {
//region Enumerations

	enum ScratchState {INITIAL, BEGIN, DISCOVERED}
//endregion Enumerations

//region Fields

	private TextView rewardText;
	private TextView congratsText;
	private View cardLayout;
	private View gameSetLayout;
	private View progressBar;
	private ImageView cardResultImage;
	private ErasableImageView cardCover;
	private ImageView rewardImage;
	Button actionButton;
	private Promotion campaign;
	private ContestClient contestStatus;
	private PowerUpManager cardDealer;
	private PowerUpManager.PowerUp currentCard;
	private boolean won = false;
	/**
	 * Set only when the contest reports no reward. This lets a contest session fall back to
	 * power-up cards when the power-up flag allows it.
	 */
	private boolean powerUpPending = false;
	/**
	 * Goes from INITIAL to BEGIN on the first touch, then to DISCOVERED once the cover is
	 * uncovered. update treats only INITIAL specially, and isCancelable branches on all three.
	 */
	private ScratchState state = ScratchState.INITIAL;
//endregion Fields

//region Views

	private void setCard(PowerUpManager.PowerUp pCurrentCard) {
		currentCard = pCurrentCard;
		showReward(cardDealer.getLabel(currentCard));

		// won was just set by showReward, so the icon is set only for a non-empty label.
		if (won)
			rewardImage.setImageResource(cardDealer.getIconRes(currentCard));
	}

	private void processResult(Object pResult) {
		// A null answer moves on to the next modal. Otherwise the button becomes clickable again,
		// an Integer opens the purchase dialog, and a String is shown in an info dialog.
		if (null == pResult) {
			getGameActivity().showScreen(createNextModal());
		}
		else {
			actionButton.setClickable(true);

			if (pResult instanceof Integer) {
				showPurchaseDialog();
			}
			else if (pResult instanceof String) {
				final String result = (String)pResult;
				Dialogs.showInfoDialog(getActivity(), result, this);
			}
		}
	}

	private void showReward(String pReward) {
		won = !pReward.isEmpty();
		cardLayout.setVisibility(View.VISIBLE);
		gameSetLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		cardCover.setOnDiscoverListener(this);
		cardCover.setOnTouchListener(this);

		// A win with usable power-ups shows the power-up card, a contest win without them shows
		// the plain win card, and an empty label shows the losing card.
		int rImage =
				won ? (canUsePowerUps() ? R.drawable.card_power_up : R.drawable.card_win) : R.drawable.card_loose;
		cardResultImage.setImageResource(rImage);
		// The button stays disabled until onDiscover decides whether the reward can be claimed.
		setButtonEnabled(false);

		final int showStuff = won ? View.VISIBLE : View.GONE;
		rewardText.setText(pReward);
		rewardText.setVisibility(showStuff);
		congratsText.setVisibility(showStuff);

		if (canUsePowerUps())
			rewardImage.setVisibility(showStuff);
	}

	private void setButtonEnabled(boolean pValue) {
		int rImage = pValue ? R.drawable.button_popup_orange_3 : R.drawable.button_popup_gray_3;
		actionButton.setBackgroundResource(rImage);
		actionButton.setClickable(pValue);

		final int dPadding = getResources().getDimensionPixelSize(R.dimen.gameButtonPadding);
		actionButton.setPadding(dPadding, dPadding, dPadding, dPadding);
	}

	private void bindViews() {
		gameSetLayout = getView().findViewById(R.id.gameSet);
		cardLayout = getView().findViewById(R.id.cardLayout);
		progressBar = getView().findViewById(R.id.progressBar);
		// The action button is looked up in the activity, not in this fragment's layout.
		actionButton = (Button)getActivity().findViewById(R.id.action);
		cardResultImage = (ImageView)getView().findViewById(R.id.cardResult);
		cardCover = (ErasableImageView)getView().findViewById(R.id.cardCover);
		rewardText = (TextView)getView().findViewById(R.id.reward);
		congratsText = (TextView)getView().findViewById(R.id.congrats);
		rewardImage = (ImageView)getView().findViewById(R.id.rewardImage);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                                   Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_scrape, container, false);
	}
//endregion Views

//region Exercise
	private boolean canUsePowerUps() {
		// With no contest client (no power-up session), power-ups are always usable. With one,
		// they are usable only once the contest reported no reward and the power-up flag is on,
		// since && binds before ||.
		return null == contestStatus ||
				powerUpPending && AppSettings.readBoolean(getActivity(), AppSettings.BoolFlag.POWER_UPS_ENABLED);
	}

	/**
	 * <p>Check whether the scratched card can be claimed right away.</p>
	 *
	 * @return <b>true</b> if the card is valid for claiming, or <b>false</b> otherwise.
	 */
	private boolean checkReady() {
		boolean ready = false;

		if (canUsePowerUps())
			ready = true;
		else {
			// If claimReward returns false, the purchase dialog opens. If it returns true, the
			// card is hidden and progress is shown. The answer arrives later through update, which
			// hands it to processResult because the state is no longer INITIAL.
			if (!contestStatus.claimReward())
				showPurchaseDialog();
			else {
				// Waiting for the contest answer: hide the card and show the progress.
				cardLayout.setVisibility(View.INVISIBLE);
				gameSetLayout.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);

				actionButton.setClickable(false);
			}
		}

		return ready;
	}

	private void showPurchaseDialog() {
		Dialogs.showInternetLostDialog(getActivity(), new DialogPerformClickListener(this),
				new DialogConfirmListener(this));
	}

	private boolean canClaimReward() {
		// A lost card can still be confirmed when the current player may continue.
		return won || new PlayerDao(getActivity()).getCurrentPlayer().canContinue();
	}
//endregion Exercise

//region Events

	/**
	 * Called on the first touch on the {@link #cardCover}.
	 */
	private void onScratchStarted() {
		state = ScratchState.BEGIN;
		// Removing the touch listener makes this step run only once per card.
		cardCover.setOnTouchListener(null);
		actionButton.setText(R.string.scrape_again);
		ContestClient.markCardScratched(getActivity());
		CoinUtils.scratchCoin(getActivity());
	}

	@Override public void onDiscover(ErasableImageView pVictim) {
		state = ScratchState.DISCOVERED;
		cardCover.setOnDiscoverListener(null);
		int txtResult = won ? R.string.get_your_prize : R.string.try_again;

		// A power-up win applies the card at once and plays the jackpot or power-up sound. Other
		// wins and all losses only play a sound.
		if (won && canUsePowerUps()) {
			cardDealer.applyPowerUp(currentCard);
			SoundPlayer.playSound(getActivity(),
					currentCard == PowerUpManager.PowerUp.JACKPOT ? R.raw.win_card_jackpot :
							R.raw.win_card_powerup);

			txtResult = R.string.you_win;
		}
		else
			SoundPlayer.playSound(getActivity(), !won ? R.raw.lose_card : R.raw.win_card_jackpot);

		actionButton.setText(txtResult);
		setButtonEnabled(canClaimReward());
	}

	/**
	 * Handle the back action according to the {@link #state}.
	 *
	 * @return {@code true} if the back action may go on; otherwise {@code false}.
	 * @see #state
	 */
	@Override public boolean isCancelable() {
		boolean cont = true;

		switch (state) {
			case INITIAL:
				// Leaving before any scratch logs a drop for the campaign and resets the contest,
				// then lets back proceed.
				if (null != campaign)
					AnalyticsTracker.sendCampaignEvent(getActivity(), campaign, "Drop");

				ContestClient.reset(getActivity());
				break;
			case BEGIN:
				Dialogs.showResumeQuitDialog(getActivity(), R.string.if_you_quit, this);
				cont = false;
				break;
			case DISCOVERED:
				// A won power-up card simply lets back proceed. A lost card finishes the activity
				// itself, opens the coin refill screen when mistakes remain but no attempts do,
				// and blocks the default back. An unclaimed contest win asks for confirmation.
				if (canUsePowerUps() || !won) {
					if (!won) {
						getActivity().finish();

						final GameProgress progress =
								new PlayerDao(getActivity()).getCurrentPlayer();

						if (progress.hasMistakesLeft() && !progress.hasAttempts()) {
							Intent intent =
									new Intent(getActivity(), CoinsRefillActivity.class);
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.zoom_appear,
									R.anim.zoom_disappear);
						}

						cont = false;
					}
				}
				else {
					Dialogs.showResumeQuitDialog(getActivity(), R.string.if_you_quit_loose, this);
					cont = false;
				}
				break;
			default:
				cont = false;
				break;
		}

		return cont;
	}

	/**
	 * Every dialog using this listener resets the contest and closes the activity, whichever
	 * button was pressed.
	 */
	@Override public void onClick(DialogInterface dialog, int which) {
		ContestClient.reset(getActivity());
		getActivity().finish();
	}

	@Override public boolean onTouch(View v, MotionEvent event) {
		if (v == cardCover)
			onScratchStarted();

		// Returning false leaves the touch unconsumed, so the cover still receives it and erases.
		return false;
	}

	@Override public void update(Observable observable, Object o) {
		// Observer callbacks that arrive once the fragment has no activity are dropped.
		if (null == getActivity())
			return;

		if (state == ScratchState.INITIAL) {
			String result;

			if (null != o && o instanceof String)
				result = (String)o;
			else
				result = "";

			if (result.isEmpty()) {
				powerUpPending = true;
				// An empty or non-String contest result switches to a power-up card, and
				// canUsePowerUps now depends on the flag.
				setCard(cardDealer.draw());
			}
			else
				showReward(result);

			return;
		}

		processResult(o);
	}
//endregion Events

//region Activity

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		screenName = "Card Scratch";
		super.onViewCreated(view, savedInstanceState);
		bindViews();

		if (canUsePowerUps())
			setCard(cardDealer.draw());
		else {
			cardLayout.setVisibility(View.INVISIBLE);
			gameSetLayout.setVisibility(View.INVISIBLE);
			setButtonEnabled(false);
			// The card stays hidden until the contest answers through update.
			contestStatus.registerDraw(campaign.getPriority());
		}
	}
//endregion Activity

//region Fragment

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		campaign = new SessionDao(getActivity()).findPowerUpSession();
		cardDealer = new PowerUpManager(getActivity());

		if (null != campaign) {
			contestStatus = new ContestClient(getActivity());
			contestStatus.addObserver(this);
		}
	}

	@Override public GameModalFragment createNextModal() {
		// A power-up win ends the chain, other wins lead to RewardFragment, and losses deal a new
		// ScratchFragment.
		return won && canUsePowerUps() ? null : won ? new RewardFragment() : new ScratchFragment();
	}
//endregion Fragment

//region Navigation

	@Override public boolean onConfirm() {
		final boolean canContinue = canClaimReward();
		// A win goes through checkReady, while a loss is confirmed only if the player can
		// continue.
		return canContinue && won ? checkReady() : canContinue;
	}

	@Override public String getConfirmLabel() {
		return getString(R.string.scrape);
	}

	@Override public int getGravity() {
		return 0;
	}
//endregion Navigation
}
