/*
 * Member row for ORMLite and @Key JSON parsing. Dependents are Member rows whose parent_id points
 * at the principal member, so one table holds both kinds. Two helpers read the card type and the
 * parent link.
 */
package hk.solrara.doctorfinder.model;

import com.google.api.client.util.Key;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import java.util.Collection;

@AdditionalAnnotation.Contract
public class Member {

	@DatabaseField(generatedId = true, columnName = "_id")
	public int id;

	@DatabaseField
	@Key
	public String CardType;

	@DatabaseField
	@Key
	public String ClaimSettleMethod;

	@DatabaseField
	@Key
	public String ClassNo;

	@DatabaseField
	@Key
	public String ContractNo;

	@DatabaseField
	@Key
	public String CoverageCommDateInStr;

	@DatabaseField
	@Key
	public String CoverageTermDateInStr;

	@DatabaseField
	@Key
	public String DobInStr;

	@DatabaseField
	@Key
	public String Gender;

	@DatabaseField
	@Key
	public String HomeEmail;

	@DatabaseField
	@Key
	public String InterCode;

	@DatabaseField
	@Key
	public String MemberNo;

	@DatabaseField
	@Key
	public String MemberType;

	@DatabaseField
	@Key
	public String Name;

	@DatabaseField
	@Key
	public String OfficeEmail;

	@DatabaseField
	@Key
	public String ProductType;

	@DatabaseField
	@Key
	public String RegisteredEmail;

	@DatabaseField
	@Key
	public String ViewMedpassList;

	/**
	 * Filled by ORMLite from the rows whose Parent refers to this member.
	 */
	@Key
	@ForeignCollectionField(foreignFieldName = "Parent")
	public Collection<Member> DependentList;

	public MemberECardDetail memberECardDetail;

	@Key
	public String[] BenefitList;

	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "parent_id")
	public Member Parent;

	public Collection<Member> getDependentList() {
		return DependentList;
	}

	public void setDependentList(Collection<Member> dependentList) {
		DependentList = dependentList;
	}

	/**
	 * True only when CardType is exactly "P"; CardType must be non-null.
	 */
	public boolean isNoNetworkDocotrs() {
		return CardType.equals("P");
	}

	public boolean isDependent() {
		return Parent != null;
	}

}
