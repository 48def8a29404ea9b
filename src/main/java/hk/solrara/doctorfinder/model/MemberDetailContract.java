/*
 * Holds constants that tie the MemberDetail table to a content provider: the MemberType column,
 * authority, URI path, match codes and MIME parts.
 */
package hk.solrara.doctorfinder.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class MemberDetailContract implements BaseColumns{
	
	public static final String MEMBERTYPE = "MemberType";
	
	// Content Provider contract

	public static final String AUTHORITY = "hk.solrara.doctorfinder.model";

	// Path component of this content provider
	public static final String CONTENT_URI_PATH = "memberdetail";
	/**
	 * Codes 7 and 8 follow Member's 5 and 6, which keeps every contract's codes here distinct.
	 */
	public static final int CONTENT_URI_PATTERN_MANY = 7;
	public static final int CONTENT_URI_PATTERN_ONE = 8;
	public static final String MIMETYPE_NAME = AUTHORITY + ".provider";
	public static final String MIMETYPE_TYPE = CONTENT_URI_PATH;

	// This class cannot be instantiated
	private MemberDetailContract() {
	}

	public static final Uri CONTENT_URI = new Uri.Builder().scheme(
			ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
			.appendPath(CONTENT_URI_PATH).build();

}
