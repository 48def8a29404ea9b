/*
 * Holds constants that tie the District table to a content provider: column names, authority, URI
 * path, match codes and MIME parts.
 */
package hk.solrara.doctorfinder.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class DistrictContract implements BaseColumns{
	
	public static final String DISTRICT = "District";
	public static final String AREA = "Area";
	
	// Content Provider contract

	public static final String AUTHORITY = "hk.solrara.doctorfinder.model";

	// Path component of this content provider
	public static final String CONTENT_URI_PATH = "district";
	/**
	 * Codes 3 and 4 come after Area's 1 and 2, which keeps the match codes distinct.
	 */
	public static final int CONTENT_URI_PATTERN_MANY = 3;
	public static final int CONTENT_URI_PATTERN_ONE = 4;
	public static final String MIMETYPE_NAME = AUTHORITY + ".provider";
	public static final String MIMETYPE_TYPE = CONTENT_URI_PATH;

	// This class cannot be instantiated
	private DistrictContract() {
	}

	public static final Uri CONTENT_URI = new Uri.Builder().scheme(
			ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
			.appendPath(CONTENT_URI_PATH).build();

}
