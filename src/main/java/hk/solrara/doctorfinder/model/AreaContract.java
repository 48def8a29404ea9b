/*
 * Holds constants that tie the Area table to a content provider: column names, authority, URI
 * path, URI match codes and MIME parts.
 */
package hk.solrara.doctorfinder.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class AreaContract implements BaseColumns {

	public static final String MEMBERDETAIL = "MemberDetail";
	public static final String AREA = "Area";

	// Content Provider contract

	public static final String AUTHORITY = "hk.solrara.doctorfinder.model";

	// Path component of this content provider
	public static final String CONTENT_URI_PATH = "area";
	/**
	 * Match codes 1 and 2; the other contracts here use 3 to 10, so no two share a code.
	 */
	public static final int CONTENT_URI_PATTERN_MANY = 1;
	public static final int CONTENT_URI_PATTERN_ONE = 2;
	public static final String MIMETYPE_NAME = AUTHORITY + ".provider";
	public static final String MIMETYPE_TYPE = CONTENT_URI_PATH;

	// This class cannot be instantiated
	private AreaContract() {
	}

	public static final Uri CONTENT_URI = new Uri.Builder().scheme(
			ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
			.appendPath(CONTENT_URI_PATH).build();

}
