/*
 * Maps a downloader state number to the string resource shown to the user. Several numbers share
 * one message.
 */
package com.pelrotia.app.francais4e.util.expansion;

import com.pelrotia.app.francais4e.R;

/**
 * The messages of the expansion downloader's states.
 */
public class XAPKFileDownloader {

    public static int getStatusMessageRes(int state) {
        switch (state) {
            case ExpansionDownloader.STATE_COMPLETED:
                return R.string.state_completed;
            case ExpansionDownloader.STATE_PAUSED_BY_REQUEST:
                return R.string.state_paused_by_request;
            // States 6 and 8 to 13 share the network message; 14 and 17 share the storage message.
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return R.string.state_paused_network_unavailable;
            case 14:
            case 17:
                return R.string.not_enough_storage;
            case ExpansionDownloader.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            case 16:
                return R.string.state_failed_fetching_url;
            case ExpansionDownloader.STATE_FAILED_CANCELED:
            case 19:
                return R.string.state_failed;
            // Any state not listed here, STATE_FETCHING_URL among them, shows the in-progress
            // message.
            default:
                return R.string.download_in_progress;
        }
    }
}
