/*
 * Holds constants that tie the Member table to a content provider: column names that match
 * Member's fields, the authority, URI path, match codes and MIME parts.
 */
package hk.solrara.doctorfinder.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class MemberContract implements BaseColumns {

	/**
	 * Each value matches a Member field name exactly, case included, because ORMLite names a
	 * column after its field unless a columnName is given.
	 */
	public static final String CARDTYPE = "CardType";
	public static final String CLAIMSETTLEMETHOD = "ClaimSettleMethod";
	public static final String CLASSNO = "ClassNo";
	public static final String CONTRACTNO = "ContractNo";
	public static final String COVERAGECOMMDATEINSTR = "CoverageCommDateInStr";
	public static final String COVERAGETERMDATEINSTR = "CoverageTermDateInStr";
	public static final String DOBINSTR = "DobInStr";
	public static final String GENDER = "Gender";
	public static final String HOMEEMAIL = "HomeEmail";
	public static final String INTERCODE = "InterCode";
	public static final String MEMBERNO = "MemberNo";
	public static final String MEMBERTYPE = "MemberType";
	public static final String NAME = "Name";
	public static final String OFFICEEMAIL = "OfficeEmail";
	public static final String PRODUCTTYPE = "ProductType";
	public static final String REGISTEREDEMAIL = "RegisteredEmail";
	public static final String VIEWMEDPASSLIST = "ViewMedpassList";
	public static final String PARENT = "Parent";

	// Content Provider contract

	public static final String AUTHORITY = "hk.solrara.doctorfinder.model";

	// Path component of this content provider
	public static final String CONTENT_URI_PATH = "member";
	/**
	 * Codes 5 and 6 follow District's 3 and 4.
	 */
	public static final int CONTENT_URI_PATTERN_MANY = 5;
	public static final int CONTENT_URI_PATTERN_ONE = 6;
	/**
	 * The MIME parts are the shared provider name plus the path, here "member".
	 */
	public static final String MIMETYPE_NAME = AUTHORITY + ".provider";
	public static final String MIMETYPE_TYPE = CONTENT_URI_PATH;

	// This class cannot be instantiated
	private MemberContract() {
	}

	public static final Uri CONTENT_URI = new Uri.Builder().scheme(
			ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
			.appendPath(CONTENT_URI_PATH).build();

}
