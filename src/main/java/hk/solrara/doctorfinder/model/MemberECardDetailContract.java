/*
 * Holds constants that tie the MemberECardDetail table to a content provider: column names,
 * authority, URI path, match codes and MIME parts.
 */
package hk.solrara.doctorfinder.model;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class MemberECardDetailContract implements BaseColumns{ 

	// Content Provider contract

	public static final String MEMBERNO = "MemberNo";
	/**
	 * Each name matches a MemberECardDetail field exactly, including spellings such as
	 * Indentifier, because the columns take the field names; renaming only one side breaks queries
	 * on that column.
	 */
	public static final String SHORTMEMBERNO = "ShortMemberNo";
	public static final String CONTRACTNO = "ContractNo";
	public static final String NAME = "Name";
	public static final String STAFFNO = "StaffNo";
	public static final String BENEFIT = "Benefit";
	public static final String OPTBENEFIT = "OptBenefit";
	public static final String INDENTIFIER = "Indentifier";
	public static final String CARDVERNO = "CardVerNo";
	public static final String VALIDFROMINSTR = "ValidFrominStr";
	public static final String ECARDIND = "ECardInd";
	public static final String CARDTYPE = "CardType";
	public static final String RESOLUTIONTYPE = "ResolutionType";
	public static final String CARDDEFAULTIMGVER = "CardDefaultImgVer";
	public static final String CARDDEFAULTIMAGEURL = "CardDefaultImageUrl";
	public static final String CARDIMGVER = "CardImgVer";
	public static final String CARDIMAGEURL = "CardImageUrl";
	public static final String BENEFITSHORTFORM = "BenefitShortForm";

	public static final String AUTHORITY = "hk.solrara.doctorfinder.model";

	// Path component of this content provider
	public static final String CONTENT_URI_PATH = "memberecarddetail";
	/**
	 * Codes 9 and 10 follow MemberDetail's 7 and 8, so no two contracts here share a match code.
	 */
	public static final int CONTENT_URI_PATTERN_MANY = 9;
	public static final int CONTENT_URI_PATTERN_ONE = 10;
	/**
	 * The MIME parts are the shared provider name and the path memberecarddetail.
	 */
	public static final String MIMETYPE_NAME = AUTHORITY + ".provider";
	public static final String MIMETYPE_TYPE = CONTENT_URI_PATH;

	// This class cannot be instantiated
	private MemberECardDetailContract() {
	}

	public static final Uri CONTENT_URI = new Uri.Builder().scheme(
			ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
			.appendPath(CONTENT_URI_PATH).build();

	
}
