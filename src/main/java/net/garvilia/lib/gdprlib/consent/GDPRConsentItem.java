/*
 * Holds one consent entry: its display text and flags, plus the user's agreement state, delete
 * request and decision time. The state is stored in a PrefsStore under names built from key, and
 * the whole item can be passed along as a Parcelable. save writes agreement and timestamp
 * together, while the delete flag is written on its own through saveDeleteFlag. load reads all
 * three back, falling back to unset, not requested and -1. setAgreed, setDeclined and reset change
 * memory only, so a caller persists them with save or recordDecision.
 */
package net.garvilia.lib.gdprlib.consent;

import android.os.Parcel;
import android.os.Parcelable;

import app.gdpr.prefs.PrefsStore;

public class GDPRConsentItem implements Parcelable {
	/**
	 * Agreement holds one of these three values; unset means no decision is stored, and it is also
	 * what load returns for a missing key.
	 */
	public final static int STATE_UNSET    = -1;
	public final static int STATE_AGREED   = 1;
	public final static int STATE_DECLINED = 0;

	public final static int FLAG_ON  = 1;
	public final static int FLAG_OFF = 0;

	public final static int ENTRY_ON  = 1;
	public final static int ENTRY_OFF = 0;

	public final static int DELETE_REQUESTED     = 1;
	public final static int DELETE_NOT_REQUESTED = 0;

	/**
	 * Prefix of every stored name: key "ads" gives "ads_agreed", "ads_delete" and "ads_tstamp". It
	 * must be set before load or save.
	 */
	public String key         = null;
	public int    iconId      = 0;
	public String title       = null;
	public String body        = null;
	public String longDescription = null;
	public String privacyUrl  = null;
	public String agreeDescription = null;
	public String disagreeDescription = null;
	public int    required    = FLAG_OFF;
	public int    agreement   = STATE_UNSET;
	public String label       = null;
	public String message     = "";
	public int    enabledFlag = FLAG_OFF;
	public int    deleteFlag  = DELETE_NOT_REQUESTED;
	/**
	 * Decision time in whole seconds since the epoch, as set by recordDecision; -1 means none was
	 * recorded.
	 */
	public long timestamp = -1;

	public static final Creator<GDPRConsentItem> CREATOR = new Creator<GDPRConsentItem>() {
		@Override
		public GDPRConsentItem createFromParcel(Parcel in) {
			return new GDPRConsentItem(in);
		}

		@Override
		public GDPRConsentItem[] newArray(int size) {
			return new GDPRConsentItem[size];
		}
	};

	public GDPRConsentItem() {

	}

	/**
	 * Only the three persisted fields are replaced; display fields keep whatever is in memory.
	 */
	public void load(PrefsStore ph) {
		agreement = ph.getInt(key + "_agreed", GDPRConsentItem.STATE_UNSET);
		deleteFlag = ph.getInt(key + "_delete", GDPRConsentItem.DELETE_NOT_REQUESTED);
		timestamp = ph.getLong(key + "_tstamp", -1L);
	}

	public void setAgreed() {
		agreement = STATE_AGREED;
	}

	public void setDeclined() {
		agreement = STATE_DECLINED;
	}

	public void reset() {
		agreement = STATE_UNSET;
	}

	public void save(PrefsStore ph) {
		ph.putInt(key + "_agreed", agreement);
		ph.putLong(key + "_tstamp", timestamp);
	}

	public boolean isAgreed() {
		return (agreement == STATE_AGREED);
	}

	public boolean isDeclined() {
		return (agreement == STATE_DECLINED);
	}

	public boolean isDecided() {
		return (agreement != STATE_UNSET);
	}

	public boolean isRequired() {
		return (required == FLAG_ON);
	}

	/**
	 * True for a required item that is still unset or was declined.
	 */
	public boolean needsConsent() {
		return (isRequired() && !isAgreed());
	}

	public void clearDeleteRequest(PrefsStore ph) {
		deleteFlag = DELETE_NOT_REQUESTED;
		saveDeleteFlag(ph);
	}

	public void requestDelete(PrefsStore ph) {
		deleteFlag = DELETE_REQUESTED;
		saveDeleteFlag(ph);
	}

	public boolean isDeleteRequested() {
		return (deleteFlag == DELETE_REQUESTED);
	}

	public boolean isEnabled() {
		return (enabledFlag == ENTRY_ON);
	}

	public boolean hasMessage() {
		return ( message != null && !message.isEmpty());
	}

	public void saveDeleteFlag(PrefsStore ph) {
		ph.putInt(key + "_delete", deleteFlag);
	}

	/**
	 * Stamps the current time in seconds (1500 ms becomes 1, by integer division) and then saves
	 * agreement with it.
	 */
	public void recordDecision(PrefsStore ph) {
		timestamp = System.currentTimeMillis() / 1000;
		save(ph);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out in a fixed order that the Parcel constructor reads back one for one, so
		// adding or reordering a field means changing both.
		dest.writeString(key);
		dest.writeInt(iconId);
		dest.writeString(title);
		dest.writeString(body);
		dest.writeString(longDescription);
		dest.writeString(privacyUrl);
		dest.writeString(agreeDescription);
		dest.writeString(disagreeDescription);
		dest.writeInt(required);
		dest.writeInt(agreement);
		dest.writeString(label);
		dest.writeString(message);
		dest.writeInt(enabledFlag);
		dest.writeInt(deleteFlag);
		dest.writeLong(timestamp);
	}

	public GDPRConsentItem(Parcel in) {
		key = in.readString();
		iconId = in.readInt();
		title = in.readString();
		body = in.readString();
		longDescription = in.readString();
		privacyUrl = in.readString();
		agreeDescription = in.readString();
		disagreeDescription = in.readString();
		required = in.readInt();
		agreement = in.readInt();
		label = in.readString();
		message = in.readString();
		enabledFlag = in.readInt();
		deleteFlag = in.readInt();
		timestamp = in.readLong();
	}
}
