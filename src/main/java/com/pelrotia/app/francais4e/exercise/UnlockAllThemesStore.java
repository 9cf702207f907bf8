/*
 * Store screen that sells the unlock of the current content, using its package name as the product
 * id. Once the base flow reaches onStoreReady, the price is requested with code 5767 and
 * UnlockAllThemesHandler shows it. A purchase is started with code 8890, and the base StoreHandler
 * turns its result into onPurchased. Every other message, including the owned-products reply, goes
 * to the base handler.
 */
package com.pelrotia.app.francais4e.exercise;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrotia.app.francais4e.util.NetworkUtils;
import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.StoreActivity;
import com.pelrotia.app.francais4e.database.ContentManager;
import com.pelrotia.app.francais4e.dao.DownloadDao;
import com.pelrotia.app.francais4e.model.Content;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.Logger;
import com.pelrotia.app.francais4e.util.dialog.FontManager;

import java.util.HashSet;
import java.util.Set;

public class UnlockAllThemesStore extends StoreController {

    private static final String TAG4 = StoreActivity.class.getName();
    public TextView unlockAllLabel;
    public Button unlockButton;
    public TextView headerText;

    UnlockAllThemesStore() {
        // Set here because StoreController.init passes the handler to BillingManager.create.
        this.handler = new UnlockAllThemesHandler(this);
    }

    private void showPriceLabel(final String price) {
        priceLabel = price;
        // Only productId itself counts as owned; in that case the button becomes a green yes
        // instead of showing the price.
        if (ownedProducts.contains(productId)) {
            unlockButton.setText(R.string.yes);
            unlockButton.setBackgroundResource(R.drawable.button_store_green);
        }
        else {
            unlockButton.setText(priceLabel);
        }
        showContent();
    }

    private void onUnlockClicked() {

        if (NetworkUtils.isDebug(this.activity)) {
            Toast.makeText(activity, "Product Id: " + productId, Toast.LENGTH_SHORT).show();
        }
        try {
            // When the product is owned, the content is enabled directly and the store closes
            // without billing. Otherwise the purchase is started, and Purchase go is logged only
            // when purchase returns true.
            final boolean alreadyPurchased = ownedProducts.contains(productId);
            if (alreadyPurchased) {
                // already owned, enable the content
                Content content = new DownloadDao(activity).findCurrent();
                ContentManager.enableContents(activity, content);
                this.activity.finish();
            }
            else if (this.helper.purchase(productId, 8890)) {
                logPurchaseGo();
            }
        } catch (Exception e) {
            // A failure anywhere in this path ends with a toast and an error log, and the store
            // stays open.
            Toast.makeText(activity, "Unable to process purchase operation",
                            Toast.LENGTH_SHORT).show();
            Logger.errorWithThrowable(TAG4,"error while unlocking content",e);
        }
    }

    @Override
    public void init(StoreActivity base) {
        // The layout must be set before super.init, whose findViews needs these views; activity is
        // only assigned inside super.init, so the DAO lookup comes after it.
        base.setContentView(R.layout.activity_store);
        super.init(base);
        String themeName = new DownloadDao(activity).findCurrent().getName();
        headerText.setText(themeName);
        // Single content mode labels the offer as unlocking all themes, otherwise as unlocking the
        // content.
        unlockAllLabel.setText(AppSettings.readBoolean(base,
                        AppSettings.BoolFlag.SINGLE_CONTENT_MODE) ? R.string.unlock_all_themes : R.string.unlock_content);
    }

    @Override
    protected void findViews() {
        unlockAllLabel = (TextView) this.activity.findViewById(R.id.textViewUnLockAllTheme);
        headerText = (TextView) this.activity.findViewById(R.id.textViewStoreHeader);
        unlockButton = (Button) this.activity.findViewById(R.id.buttonUnlockAllTheme);
        // Subclass views are looked up first; the base class then finds the close button and the
        // layouts.
        super.findViews();
    }

    @Override
    protected void bindListeners() {
        unlockButton.setOnClickListener(this);
        super.bindListeners();
    }

    @Override
    public void checkPurchase() {
        // Typefaces are applied before the base call, which may finish the activity.
        unlockAllLabel.setTypeface(FontManager.getDefaultTypeface());
        headerText.setTypeface(FontManager.getDefaultTypeface());
        super.checkPurchase();
    }

    @Override
    protected void onStoreReady() {
        // The price is later read from the reply bundle using this same id as the key.
        productId = new DownloadDao(activity).findCurrent().getPackageName();
        Set<String> request = new HashSet<String>(1);
        request.add(productId);
        this.helper.requestItemData(request, 5767);
    }

    @Override
    public void onClick(View view) {
        // The base call plays the click sound and handles the close button.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.buttonUnlockAllTheme) {
            this.onUnlockClicked();
        }
    }

    protected static class UnlockAllThemesHandler extends StoreHandler {
        public UnlockAllThemesHandler(UnlockAllThemesStore store) {
            super(store);
        }

        @Override
        public void handleMessage(Message msg) {
            UnlockAllThemesStore store = (UnlockAllThemesStore) storeRef.get();
            if (store != null) {
                Bundle metrics = msg.getData();
                switch (msg.what) {
                    case 5767:
                        store.showPriceLabel(metrics.getString(store.productId));
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }
}
