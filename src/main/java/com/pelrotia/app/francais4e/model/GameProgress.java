/*
 * Tracks a player's state within a round: remaining attempts, mistakes made and three power-up
 * counters. canContinue requires at least one attempt left and fewer than 10 mistakes. Counters
 * are compared with PowerUpManager.maxPowerUps to tell whether a power-up is full. The time
 * counter starts at PowerUpManager.maxTimesPerRound, while the switch and joker counters start at
 * 0.
 */
package com.pelrotia.app.francais4e.model;

import com.pelrotia.app.francais4e.util.powerups.PowerUpManager;

public class GameProgress {

    private long playerId;
    /**
     * A new progress starts with 2 attempts; hasAttempts turns false once the count reaches 0 or
     * below.
     */
    private int attempts = 2;
    private String name;

    private int mistakes;

    private int timePowerUps = PowerUpManager.maxTimesPerRound;
    private int switchPowerUps;
    private int jokerPowerUps;

    public long getPlayerId() {
        return playerId;
    }

    public void setAttempts(final int attempts) {
        this.attempts = attempts;
    }

    public void setPlayerId(final long playerId) {
        this.playerId = playerId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * A power-up is full only when its counter equals maxPowerUps exactly. A partly
     * filled counter gives false.
     */
    public boolean isPowerUpFull(final PowerUpManager.PowerUp powerup) {
        boolean result = false;

        switch (powerup) {
            case TIME:
                result = getTimePowerUps() == PowerUpManager.maxPowerUps;
                break;
            case JOKER:
                result = getJokerPowerUps() == PowerUpManager.maxPowerUps;
                break;
            case SWITCH:
                result = getSwitchPowerUps() == PowerUpManager.maxPowerUps;
                break;
            default:
                break;
        }

        return result;
    }

    public String getName() {
        return name;
    }

    public void setMistakes(int mistakes) {
        this.mistakes = mistakes;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setTimePowerUps(int timePowerUps) {
        this.timePowerUps = timePowerUps;
    }

    public String getAttemptsText() {
        return String.valueOf(getAttempts());
    }

    public void setSwitchPowerUps(int switchPowerUps) {
        this.switchPowerUps = switchPowerUps;
    }

    public int getMistakes() {
        return mistakes;
    }

    public void setJokerPowerUps(int jokerPowerUps) {
        this.jokerPowerUps = jokerPowerUps;
    }

    public void resetMistakes() {
        this.mistakes = 0;
    }

    /**
     * Example: 1 attempt and 9 mistakes can continue; 10 mistakes or 0 attempts stop the round.
     */
    public boolean canContinue() {
        return hasAttempts() && hasMistakesLeft();
    }

    public boolean hasMistakesLeft() {
        return getMistakes() < 10;
    }

    public boolean hasAttempts() {
        return getAttempts() > 0;
    }

    public int getTimePowerUps() {
        return timePowerUps;
    }

    public int getSwitchPowerUps() {
        return switchPowerUps;
    }

    public int getJokerPowerUps() {
        return jokerPowerUps;
    }

    /**
     * True as soon as any counter is above 0, whether or not any counter is full.
     */
    public boolean hasPowerUps() {
        return getTimePowerUps() > 0 || getSwitchPowerUps() > 0 || getJokerPowerUps() > 0;
    }

    /**
     * Applies the same equality test as isPowerUpFull to all three counters, so a counter above
     * maxPowerUps does not count as active.
     */
    public boolean isAnyPowerUpActive() {
        return getTimePowerUps() == PowerUpManager.maxPowerUps || getSwitchPowerUps() == PowerUpManager.maxPowerUps || getJokerPowerUps() == PowerUpManager.maxPowerUps;
    }
}
