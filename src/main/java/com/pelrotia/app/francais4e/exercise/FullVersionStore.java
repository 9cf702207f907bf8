/*
 * Store screen that only offers the full version: accepting opens a market URI built by appending
 * the full_version string to uri_app_market, and every other click goes back. init replaces the
 * base one without calling it, so no billing helper, delayed store opening or restore receiver is
 * set up, and the handler is never assigned. checkPurchase only applies the default typeface.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.StoreActivity;
import com.pelrotia.app.francais4e.util.dialog.FontManager;
import com.pelrotia.app.francais4e.widget.ButtonColorFilter;

public class FullVersionStore extends StoreController {

    private static final String TAG = FullVersionStore.class.getName();

    TextView headerText;
    ButtonColorFilter denyButton;
    ButtonColorFilter acceptButton;

    @Override
    public void init(StoreActivity base) {

        activity = base;
        base.setContentView(R.layout.activity_get_full_version);

        findViews();
        // super.bindListeners also routes the close button to this onClick.
        bindListeners();
    }

    @Override
    protected void findViews() {
        super.findViews();
        headerText = (TextView) this.activity.findViewById(R.id.textViewStoreHeader);
        denyButton = (ButtonColorFilter) this.activity.findViewById(R.id.deny);
        acceptButton = (ButtonColorFilter) this.activity.findViewById(R.id.accept);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        acceptButton.setOnClickListener(this);
        denyButton.setOnClickListener(this);
    }

    @Override
    public void checkPurchase() {
        headerText.setTypeface(FontManager.getDefaultTypeface());
        denyButton.setTypeface(FontManager.getDefaultTypeface());
        acceptButton.setTypeface(FontManager.getDefaultTypeface());
    }

    @Override
    protected void onStoreReady() {}

    @Override
    public void onClick(View view) {
        // There is no super call, so no click sound plays; the close button lands in the else
        // branch and goes back, like deny.
        int id = view.getId();
        if (id == R.id.accept) {
            String fullVersion = activity.getString(R.string.full_version);
            Uri fullVersionUri = Uri.parse(activity.getString(R.string.uri_app_market)
                            + fullVersion);
            Intent fullVersionPurchaseIntent = new Intent(Intent.ACTION_VIEW, fullVersionUri);
            activity.startActivity(fullVersionPurchaseIntent);
        }
        else {
            activity.onBackPressed();
        }
    }
}
