/*
 * Stores the signed-in member's credentials and e-card details in a private SharedPreferences file
 * named "credential". The member type is also cached in a static field for getMemberType. Each
 * save writes through an editor and commits synchronously, and getters read the file, falling back
 * to "" or 0 when a key is absent. clearCredential wipes every key in the file, e-card entries
 * included.
 */
package hk.solrara.doctorfinder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class CredentialHelper {
	private static final String SHARED_PREF_KEY = "credential";
	private static final String PREFS_AUTH_KEY_KEY = "auth_key";
	private static final String PREFS_MEMBER_ID = "mem_id";
	private static final String PREFS_MEMBER_NUMBER_KEY = "mem_no";
	private static final String PREFS_VIEWMEDPASSLIST = "viewmedpasslist";
	private static final String PREFS_PRODUCT_TYPE = "product_type";
	private static final String PREFS_MEMBER_TYPE = "member_type";
	private static final String PREFS_ECARD_VERSION = "ecard_version";
	private static final String PREFS_ECARD_IMAGE_URL = "ecard_image_url";

	/**
	 * Static, so it is shared by all instances. It stays "" until a helper is constructed or
	 * saveMemberType runs, and clearCredential sets it back to "".
	 */
	private static String mMemberType = "";

	Context mContext;
	/**
	 * Opened lazily by getCredentialPreferences and reused for this helper's lifetime.
	 */
	SharedPreferences mPref;

	public CredentialHelper(Context context) {
		mContext = context;
		// Loads the stored member type only while the cache still holds "", so once set it is not
		// re-read by later helpers.
		if (mMemberType == "") {
			mMemberType = getCredentialPreferences().getString(PREFS_MEMBER_TYPE, "");
		}
	}

	public void saveCredential(int id, String authKey, String memberNumber, String viewMedpassList, String productType) {
		Editor editor = getEditor();
		editor.putString(PREFS_AUTH_KEY_KEY, authKey);
		editor.putInt(PREFS_MEMBER_ID, id);
		editor.putString(PREFS_MEMBER_NUMBER_KEY, memberNumber);
		editor.putString(PREFS_VIEWMEDPASSLIST, viewMedpassList);
		editor.putString(PREFS_PRODUCT_TYPE, productType);
		// commit writes to disk before returning, so the values are readable right after this
		// call.
		editor.commit();
	}

	public void saveMemberType(String memberType) {
		Editor editor = getEditor();
		editor.putString(PREFS_MEMBER_TYPE, memberType);
		editor.commit();
		// The static cache is updated after the commit, keeping getMemberType in step with the
		// stored value.
		mMemberType = memberType;
	}

	public void saveECardVersion(String eCardVersion) {
		Editor editor = getEditor();
		editor.putString(PREFS_ECARD_VERSION, eCardVersion);
		editor.commit();
	}

	public void saveECardImageUrl(String eCardImageUrl) {
		Editor editor = getEditor();
		editor.putString(PREFS_ECARD_IMAGE_URL, eCardImageUrl);
		editor.commit();
	}

	public void clearCredential() {
		Editor editor = getEditor();
		editor.clear();
		editor.commit();
		// Resetting the cache keeps getMemberType from reporting the old member type after the
		// clear.
		mMemberType = "";
	}

	private Editor getEditor() {
		SharedPreferences pref = getCredentialPreferences();
		return pref.edit();
	}

	private SharedPreferences getCredentialPreferences() {
		if (mPref == null) {
			mPref = mContext.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
		}
		return mPref;
	}

	public String getAuthKey() {
		return getCredentialPreferences().getString(PREFS_AUTH_KEY_KEY, "");
	}

	public int getMemberId() {
		// 0 is returned when no id has been saved.
		return getCredentialPreferences().getInt(PREFS_MEMBER_ID, 0);
	}

	public String getMemberNumber() {
		return getCredentialPreferences().getString(PREFS_MEMBER_NUMBER_KEY, "");
	}

	public String getMemberViewmedpasslist() {
		return getCredentialPreferences().getString(PREFS_VIEWMEDPASSLIST, "");
	}

	public String getMemberProductType() {
		return getCredentialPreferences().getString(PREFS_PRODUCT_TYPE, "");
	}

	public String getECardVersion() {
		return getCredentialPreferences().getString(PREFS_ECARD_VERSION, "");
	}

	public String getECardImageUrl() {
		return getCredentialPreferences().getString(PREFS_ECARD_IMAGE_URL, "");
	}

	/**
	 * Static, so it can be called without a Context, but it reflects only what a helper has loaded
	 * or saved in this process.
	 */
	public static String getMemberType() {
		return mMemberType;
	}

}
