/*
 * Describes one content bundle: ids, a package name, a display name, download and update URLs,
 * install state, version, sort order and a pending version. Two URLs are kept only as
 * DatabaseCrypt ciphertext and decrypted on each read. The decrypted secure URL feeds
 * LicenseChecker.daysUntil, which drives isUnlocked, isUpToDate and needsUpgrade. As an AdLoader
 * it passes itself to DownloadTask.create and reports downloadId and downloadUrl as campaign id
 * and URL.
 */
package com.pelrotia.app.francais4e.model;

import android.content.Context;
import android.os.Handler;

import com.pelrotia.app.francais4e.util.AppPreferences;
import com.pelrotia.app.francais4e.util.AppSettings;
import com.pelrotia.app.francais4e.util.billing.BillingManager;
import com.pelrotia.app.francais4e.util.crypto.DatabaseCrypt;
import com.pelrotia.app.francais4e.util.license2.LicenseChecker;
import com.pelrotia.app.francais4e.util.update.DownloadJob;
import com.pelrotia.app.francais4e.util.update.DownloadTask;

public class Content implements AdLoader {
	/**
	 * installedSize starts at 0 and prepackagedCode at -1, the values isPrepackaged treats as not
	 * prepackaged.
	 */
	private long id, installedSize = 0, prepackagedCode = -1, downloadId;
	/**
	 * Starts at 0, which hasNoPendingVersion counts as pending; only a negative value, as set by
	 * clearPendingVersion, counts as none.
	 */
	private long pendingVersion;
	private String uid;
	private String packageName;
    private String name;
	private String downloadUrl;
    private String updateUrl;
	private boolean installed;
	private float version;
	private int sortOrder;
    // stored encrypted
    private String secureUrl;
    private String secureUpdateUrl;

    public long getPendingVersion() {
		return pendingVersion;
	}

	/**
	 * Returns the value just stored.
	 */
	public long setPendingVersion(long newVersion) {
        this.pendingVersion = newVersion;
		return pendingVersion;
	}

	@Override
	public DownloadJob createView(Handler adHandler) {
		return DownloadTask.create(this, adHandler);
	}

	public void setVersion(float version) {
		this.version = version;
	}

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

	public void setName(String bundleName) {
        this.name = bundleName;
    }

    public void setInstalled(boolean isInstalled) {
        this.installed = isInstalled;
    }

    public boolean isPrepackaged(Context context) {
        // All three must hold, and the preference flag reads as true when it was never set.
        return installedSize > 0 && prepackagedCode > -1 && AppPreferences.getInstance(context).getFlag(AppPreferences.FlagKey.PREPACKAGED_ENABLED, true);
    }

    public long getId() {
        return id;
    }

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

    public void setId(long id) {
        this.id = id;
    }

	public String getName() {
        return name;
    }

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public String getWrappedName() {
        // A line break goes in before the first "(" only when a ")" comes after it, so "Verbs
        // (Part 2)" becomes "Verbs \n(Part 2)"; a null name throws.
        int start = getName().indexOf("(");
        int end = getName().indexOf(")");
        if (start > -1 && end > start) {
            StringBuffer buf = new StringBuffer(getName());
            return buf.insert(start, "\n").toString();
        } else {
            return getName();
        }
    }

	public void setInstalledSize(long totalSize) {
        this.installedSize = totalSize;
	}

    public void setUid(String bundleUid) {
        this.uid = bundleUid;
    }

	public float getVersion() {
        return version;
    }

	public void setPrepackagedCode(long prepackagedCode) {
        this.prepackagedCode = prepackagedCode;
	}

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

	public String getDownloadUrl() {
        return downloadUrl;
	}
	
	public void setSecureUrl(String url) {
	    // The plain value is not kept, and every getSecureUrl call decrypts it again.
	    this.secureUrl = DatabaseCrypt.encrypt(url);
	}
	
	public void setSecureUpdateUrl(String url) {
	   this.secureUpdateUrl = DatabaseCrypt.encrypt(url);
	}

	public boolean isInstalled() {
        return installed;
	}

	public String getUpdateUrl() {
        return updateUrl;
	}

	public String getUid() {
		return this.uid;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isFree() {
		// For example, "pack_free" is free, while a null package name is not.
		return packageName != null && packageName.endsWith("_free");
	}

	public boolean isUnlocked() {
	    // True if LicenseChecker.licensed is TRUE, if BillingManager.dateNumeric is TRUE, or if
	    // daysUntil of the decrypted secure URL is positive; a null flag counts as false.
	    return (LicenseChecker.licensed != null && LicenseChecker.licensed.booleanValue() || BillingManager.dateNumeric != null && BillingManager.dateNumeric.booleanValue()) || LicenseChecker.daysUntil(getSecureUrl()) > 0;
	}

    public boolean isAccessible() {
        // A free package, an unlocked one, or AdSettings banner mode enabled each grant access
        // alone.
        return isFree() || isUnlocked() || AppSettings.isAdsBannerEnabled();
    }
	
	public long getInstalledSize() {
		return installedSize;
	}

    public int getSortOrder() {
        // A negative stored order reads as 0.
        return this.sortOrder > 0 ? this.sortOrder : 0;
    }

	public long getPrepackagedCode() {
		return prepackagedCode;
    }

	public boolean hasNoPendingVersion() {
		return pendingVersion < 0;
	}

	public void clearPendingVersion() {
		pendingVersion = -1;
	}

	public String getPackageLabel() {
		return getPackageName();
	} 

	public boolean isUpToDate() {
		// A null secure URL gives false here and in needsUpgrade; otherwise the two give opposite
		// answers for the same daysUntil value.
		String url = getSecureUrl();
		return url != null && LicenseChecker.daysUntil(url) <= 0;
	}

	@Override
	public String toString() {
        return "Content name: <" + name + "> Uid <" + uid + "> Version <" + version + ">IsInstalled<" + isInstalled()
                + "> update URL <" + updateUrl + "> download URL <" + downloadUrl + ">";
	}

	public boolean needsUpgrade() {
		String url = getSecureUrl();
		return url != null && LicenseChecker.daysUntil(url) > 0;
	}

	public String getSecureUrl() {
	    return DatabaseCrypt.decrypt(secureUrl);
	}
	public String getSecureUpdateUrl() {
	    return DatabaseCrypt.decrypt(secureUpdateUrl);
	}
        
    /**
     * Returns the download id as the campaign id.
     */
    @Override
    public long getCampaignId() {
        return downloadId;
    }

    @Override
    public String getUrl() {
        return downloadUrl;
    }

}
