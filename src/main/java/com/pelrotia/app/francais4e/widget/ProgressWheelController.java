/*
 * Drives a ProgressWheel from status messages. handleStatus reads a STATUS code and two sizes from
 * the message bundle: size updates (111) move the wheel in proportion to current over max, and
 * other codes go to dispatchStatus. Codes 444, 555 and 666 start a self-reposting tick on
 * ProgressHandler that creeps the percentage toward staged targets. Finishing codes stop the ticks
 * and record the reached percent as baseProgress, so each later phase is offset by that base and
 * sized by scale, and several phases share one wheel. Ticks stop only through
 * removeCallbacksAndMessages, which cancel and the finishing codes call.
 */
package com.pelrotia.app.francais4e.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

public class ProgressWheelController {

	/**
	 * Tick delay in ms and percent step used while indeterminate. handleStatusScaled lowers them
	 * to 1000 ms and 1 for totals over 50 MiB, and nothing here sets them back.
	 */
	private int slowDelay = ANIM_BASE_DELAY_TIME;
	private int slowStep = 2;

	private ProgressWheel wheel = null;
	private boolean indeterminate = false;


	/**
	 * Percent the wheel had reached when the last phase finished; every target and angle is offset
	 * by it.
	 */
	private int baseProgress = 0;
	/**
	 * Highest status accepted since the last reset, used to drop statuses that arrive out of
	 * order.
	 */
	private int lastStatus = 0;
	/**
	 * Share of the full wheel one phase may use, so 0.5 lets a phase cover 50 percent.
	 */
	private double scale = 1;

	private ProgressHandler handler = new ProgressHandler(this);

	public ProgressWheelController(ProgressWheel wheel) {
		this.wheel = wheel;
	}

	private void setScale(double scale) {
		this.scale = scale;
	}

	private void updateWheel(long current, long max) {
		indeterminate = false;
		wheel.setVisibility(View.VISIBLE);
		// A zero size with no total while spinning stops the spin and restarts the wheel from
		// baseProgress.
		if (current == 0 && max <= 0 && wheel.isSpinning) {
			wheel.stopSpinning();
			wheel.setProgress(baseProgress);
			wheel.incrementProgress();
		} else if (max > 0) {
			// Computed in long and in degrees: with scale 1, baseProgress 0, current 50 and max
			// 100, value is 252 * 50 / 100 + 0 = 126, and incrementProgress is called until
			// getProgress() is at least 126.
			long value = (totalAngle() * current / max) + baseAngle();
			while (wheel.getProgress() < value) {
				wheel.incrementProgress();
			}
		}
	}

	/**
	 * Called when a phase ends, so the next phase starts where this one stopped.
	 */
	private void captureBaseProgress() {
		baseProgress = wheel.getProgressInPercent();
	}

	/**
	 * On each tick it jumps to the stage-1 target if below it, otherwise steps by stepSize, and
	 * holds once the stage-2 target is reached. With base 0 and scale 1 that gives 70, then 71, 72
	 * and so on up to 85, one step every 500 ms. The slow stage-1 target of 0 lets the
	 * indeterminate case step from the current percent.
	 */
	private void creepToStage1() {
		if (wheel.getProgressInPercent() < stage2Target()) {
			if (wheel.getProgressInPercent() < stage1Target()) {
				wheel.setProgressInPercent(stage1Target());
			} else {
				wheel.setProgressInPercent(wheel.getProgressInPercent() + stepSize());
			}
		}
	}

	/**
	 * Same pattern one stage later: jump to the stage-2 target, then step up to the stage-3
	 * target.
	 */
	private void creepToStage2() {
		if (wheel.getProgressInPercent() < stage3Target()) {
			if (wheel.getProgressInPercent() < stage2Target()) {
				wheel.setProgressInPercent(stage2Target());
			} else {
				wheel.setProgressInPercent(wheel.getProgressInPercent() + stepSize());
			}
		}
	}

	/**
	 * The last stage steps from the stage-3 target up to finalProgress, the phase's full share.
	 */
	private void creepToStage3() {
		if (wheel.getProgressInPercent() < finalProgress()) {
			if (wheel.getProgressInPercent() < stage3Target()) {
				wheel.setProgressInPercent(stage3Target());
			} else {
				wheel.setProgressInPercent(wheel.getProgressInPercent() + stepSize());
			}
		}
	}

	/**
	 * Converts the base percent to degrees, so 50 percent gives 180.
	 */
	private int baseAngle() {
		return baseProgress * 360 / 100;
	}

	/**
	 * End percent of the current phase: base 50 with scale 0.5 gives 100.
	 */
	private int finalProgress() {
		return baseProgress + (int) (100.0 * scale);
	}

	/**
	 * Degrees a phase spans in updateWheel, scaled, so 0.5 gives 126.
	 */
	private int totalAngle() {
		return (int) (252.0 * scale);
	}

	private int stepSize() {
		return indeterminate ? slowStep : DEFAULT_STEP;
	}

	/**
	 * Normal ticks come every 500 ms; indeterminate ones use slowDelay.
	 */
	private int tickDelay() {
		return indeterminate ? slowDelay : 500;
	}

	private int stage1Target() {
		return baseProgress + (int) ((indeterminate ? STAGE_1_TARGET_PERCENTAGE_SLOW : STAGE_1_TARGET_PERCENTAGE) * scale);
	}

	private int stage2Target() {
		return baseProgress + (int) ((indeterminate ? STAGE_2_TARGET_PERCENTAGE_SLOW : STAGE_2_TARGET_PERCENTAGE) * scale);
	}

	private int stage3Target() {
		return baseProgress + (int) ((indeterminate ? STAGE_3_TARGET_PERCENTAGE_SLOW : STAGE_3_TARGET_PERCENTAGE) * scale);
	}

	public void stopWheel() {
		if (wheel != null) {
			wheel.stopSpinning();
		}
	}

	public void setColor(int color) {
		if (wheel != null) {
			wheel.setTextColor(color);
		}
	}

	public void handleStatus(Message msg) {
		handleStatusScaled(msg, scale);
	}

	/**
	 * The given scale replaces the stored one only when the status is accepted, and it then stays
	 * for later handleStatus calls.
	 */
	public void handleStatusScaled(Message msg, double scale) {
		if (wheel != null && handler != null && msg != null) {
			Bundle bundle = msg.getData();
			int message = bundle.getInt("STATUS");
			// Statuses lower than the last accepted one, other than the finishing statuses 8 and
			// 16, are dropped until a finishing status resets lastStatus to 0.
			if (message >= this.lastStatus || message == 8 || message == 16) {
				this.lastStatus = message;
				setScale(scale);
				long current = bundle.getLong("SIZE_R");
				long max = bundle.getLong("SIZE_T");
				switch (message) {
					case 111:
						updateWheel(current, max);
						break;
					default:
						// A current size below 1 marks the phase indeterminate, which switches
						// targets, step and delay to the slow set.
						this.indeterminate = current < 1;
						// Integer division by 1 MiB: a total of 51 MiB or more, such as 53477376
						// bytes giving 51, turns on the slower pace.
						if ((max / (1024 * 1024)) > 50) {
							this.slowDelay = 1000;
							this.slowStep = 1;
						}
						dispatchStatus(message);
						break;
				}
			}
		}
	}

	public void resetWheel() {
		if (wheel != null) {
			wheel.setText("");
			wheel.stopSpinning();
			wheel.resetCount();
		}
	}

	public void setWheelVisibility(int visibility) {
		if (wheel != null) {
			wheel.setVisibility(visibility);
		}
	}

	/**
	 * Drops pending ticks and resets gating and base, so the next status starts a fresh run from
	 * zero percent.
	 */
	public void cancel() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		this.lastStatus = 0;
		resetBaseProgress();
		if (wheel != null) {
			wheel.stopSpinning();
		}
	}

	public void dispatchStatus(int status) {
		switch (status) {
			// Finishing statuses stop ticking and keep the reached percent as the next phase's
			// base. Resetting lastStatus lets lower codes through again.
			case 8:
			case 16:
			case 776:
				handler.removeCallbacksAndMessages(null);
				captureBaseProgress();
				this.lastStatus = 0;
				break;
			case 32:
			case 111:
				wheel.setVisibility(View.VISIBLE);
				// Shows the wheel and restarts it from progress 0.
				wheel.setProgress(0);
				wheel.incrementProgress();
				break;
			case 333:
				wheel.setVisibility(View.VISIBLE);
				resetWheel();
				break;
			case 444:
			case 555:
			case 666:
				// These statuses drive the handler, which keeps creeping the wheel forward
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessage(status);
				break;
			case 777:
				handler.removeCallbacksAndMessages(null);
				// Jumps straight to the phase's end percent before recording it as the new base.
				wheel.setProgressInPercent(finalProgress());
				captureBaseProgress();
				this.lastStatus = 0;

				break;
		}
	}

	/**
	 * After release, handler and wheel are null, so the methods that check them do nothing.
	 */
	public void release() {
		this.cancel();
		this.handler = null;
		this.wheel = null;
	}

	public void resetBaseProgress() {
		baseProgress = 0;
	}

	/**
	 * Holds the controller weakly so queued ticks do not keep it alive. Once the controller is
	 * collected or its wheel is null, a tick does nothing and posts no follow-up, which ends the
	 * chain.
	 */
	private static class ProgressHandler extends Handler {
		WeakReference<ProgressWheelController> owner;

		public ProgressHandler(ProgressWheelController owner) {
			this.owner = new WeakReference<ProgressWheelController>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			ProgressWheelController owner = this.owner.get();
			if (owner != null && owner.wheel != null) {
				owner.wheel.setVisibility(View.VISIBLE);
				switch (msg.what) {
					case 444:
						owner.creepToStage1();
						// Reposting itself keeps the creep going until removeCallbacksAndMessages
						// is called.
						sendEmptyMessageDelayed(444, owner.tickDelay());
						break;
					case 555:
						owner.creepToStage2();
						sendEmptyMessageDelayed(555, owner.tickDelay());
						break;
					case 666:
						owner.creepToStage3();
						sendEmptyMessageDelayed(666, owner.tickDelay());
						break;

				}
			}
		}
	}

	private static final int DEFAULT_STEP = 1;
	private static final int ANIM_BASE_DELAY_TIME = 250;
	private static final int STAGE_1_TARGET_PERCENTAGE = 70;
	private static final int STAGE_2_TARGET_PERCENTAGE = 85;
	private static final int STAGE_3_TARGET_PERCENTAGE = 92;

	private static final int STAGE_1_TARGET_PERCENTAGE_SLOW = 0;
	private static final int STAGE_2_TARGET_PERCENTAGE_SLOW = 66;
	private static final int STAGE_3_TARGET_PERCENTAGE_SLOW = 90;

}
