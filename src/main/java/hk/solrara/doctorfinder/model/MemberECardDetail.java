/*
 * Holds one member's e-card data: it is parsed from JSON through @Key fields, stored as an ORMLite
 * table, and passed between Android components as a Parcelable. writeToParcel and readFromParcel
 * move the eighteen string fields in one fixed order. CREATOR rebuilds an instance through the
 * Parcel constructor. The generated id is not parceled, so a copy read back from a Parcel has id
 * 0.
 */
package hk.solrara.doctorfinder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;
import com.j256.ormlite.field.DatabaseField;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

@AdditionalAnnotation.Contract
public class MemberECardDetail implements Parcelable {

	@DatabaseField(generatedId = true, columnName = "_id")
	public int id;

	@DatabaseField
	@Key
	public String MemberNo;

	@DatabaseField
	@Key
	public String ShortMemberNo;

	@DatabaseField
	@Key
	public String ContractNo;

	@DatabaseField
	@Key
	public String Name;

	@DatabaseField
	@Key
	public String StaffNo;

	@DatabaseField
	@Key
	public String Benefit;

	@DatabaseField
	@Key
	public String OptBenefit;

	@DatabaseField
	@Key
	public String Indentifier;

	@DatabaseField
	@Key
	public String CardVerNo;

	@DatabaseField
	@Key
	public String ValidFrominStr;

	@DatabaseField
	@Key
	public String ECardInd;

	@DatabaseField
	@Key
	public String CardType;

	@DatabaseField
	@Key
	public String ResolutionType;

	@DatabaseField
	@Key
	public String CardDefaultImgVer;

	@DatabaseField
	@Key
	public String CardDefaultImageUrl;

	@DatabaseField
	@Key
	public String CardImgVer;

	@DatabaseField
	@Key
	public String CardImageUrl;
	
	@DatabaseField
	@Key
	public String BenefitShortForm;

	/**
	 * No-argument constructor, which ORMLite needs to build the rows it reads.
	 */
	public MemberECardDetail() {
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	public MemberECardDetail(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Writes in the same order that readFromParcel reads. Adding, removing or moving a field on
	 * one side only would shift every later value into the wrong field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(MemberNo);
		dest.writeString(ShortMemberNo);
		dest.writeString(ContractNo);
		dest.writeString(Name);
		dest.writeString(StaffNo);
		dest.writeString(Benefit);
		dest.writeString(OptBenefit);
		dest.writeString(Indentifier);
		dest.writeString(CardVerNo);
		dest.writeString(ValidFrominStr);
		dest.writeString(ECardInd);
		dest.writeString(CardType);
		dest.writeString(ResolutionType);
		dest.writeString(CardDefaultImgVer);
		dest.writeString(CardDefaultImageUrl);
		dest.writeString(CardImgVer);
		dest.writeString(CardImageUrl);
		dest.writeString(BenefitShortForm);
	}

	private void readFromParcel(Parcel in) {
		MemberNo = in.readString();
		ShortMemberNo = in.readString();
		ContractNo = in.readString();
		Name = in.readString();
		StaffNo = in.readString();
		Benefit = in.readString();
		OptBenefit = in.readString();
		Indentifier = in.readString();
		CardVerNo = in.readString();
		ValidFrominStr = in.readString();
		ECardInd = in.readString();
		CardType = in.readString();
		ResolutionType = in.readString();
		CardDefaultImgVer = in.readString();
		CardDefaultImageUrl = in.readString();
		CardImgVer = in.readString();
		CardImageUrl = in.readString();
		BenefitShortForm = in.readString();
	}

	/**
	 * Raw Creator type. Android finds it by the name CREATOR when unparceling, and newArray only
	 * allocates an empty array of the given size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public MemberECardDetail createFromParcel(Parcel in) {
			return new MemberECardDetail(in);
		}

		public MemberECardDetail[] newArray(int size) {
			return new MemberECardDetail[size];
		}
	};
}
