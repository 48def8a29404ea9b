/*
 * Builds a contact screen whose customer-service hotline and email are chosen in onViewCreated.
 * The choice depends on login state, member type, and either the member number's first digit or
 * the product type, and the results go into two fields that onClick reads later. The email and
 * hotline rows start hidden, and a server-time request through the host's SpiceManager reveals
 * them. For non-members outside working hours, that response also greys the numbers, swaps in a
 * separate email row and removes the hotline click handlers. onClick routes taps to email, a
 * confirm-then-dial dialog, a map screen, Facebook or Weibo. Every step goes through bubu(), so
 * the host must be a BuBuActivity.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.github.ignition.support.IgnitedIntents;
import com.octo.android.robospice.persistence.DurationInMillis;

import hk.solrara.doctorfinder.DoctorDetailsMapActivity;
import hk.solrara.doctorfinder.EmailFormActivity;
import hk.solrara.doctorfinder.HomeActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.network.BuBuRequestListener;
import hk.solrara.doctorfinder.network.GetServerTimeRequest;
import hk.solrara.doctorfinder.network.GetServerTimeResponse;
import hk.solrara.doctorfinder.util.AlertDialogFactory;
import hk.solrara.doctorfinder.util.CredentialHelper;
import hk.solrara.doctorfinder.util.IntentFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Toast;

/**
 * This is fragment for Contact Us screen
 * 
 */
public class ContactUsFragment extends BuBuFragment implements android.view.View.OnClickListener {
	
	public final static String TAG = "contactus_fragment";
	/**
	 * Built from the fragment view in onViewCreated; the server-time callback reuses it.
	 */
	public AQuery aq;
	public Activity activity;
	String mCustomerServicesHotlineNumber;
	String mCustomerCareEmail;

	/**
	 * Generated once per fragment instance and kept when the view is recreated, so repeated
	 * onViewCreated calls share one cache entry; a new instance gets a new key and starts with no
	 * cached time.
	 */
	String mCacheKey;

	/**
	 * Section number and label go into arguments, which both BuBuFragment.onAttach and onResume
	 * below read.
	 */
	public static ContactUsFragment newInstance(int position, String title) {
		ContactUsFragment f = new ContactUsFragment();
		Bundle b = new Bundle();
		b.putInt(BuBuFragment.ARG_SECTION_NUMBER, position);
		b.putString(BuBuFragment.ARG_SECTION_LABEL, title);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contactus, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		

		aq = new AQuery(view);
		
		// All three rows stay hidden until server time arrives; click listeners are attached now
		// so they work once the rows are shown.
		aq.id(R.id.customer_care_email).visibility(View.GONE);
		aq.id(R.id.sales_hotline).visibility(View.GONE);
		aq.id(R.id.customer_service_hotline).visibility(View.GONE);
		
		aq.id(R.id.sales_hotline).clicked(this);
		aq.id(R.id.customer_service_hotline).clicked(this);
		
		// Both numbers start in the brand color; the callback may turn them grey.
		aq.id(R.id.sales_hotline_number).getTextView().setTextColor(getResources().getColor(R.color.bubu));
		aq.id(R.id.customer_services_hotline_number).getTextView().setTextColor(getResources().getColor(R.color.bubu));

		// Hotline and email depend on the logged-in member's type
		if (bubu().isLoggedIn()) {
			
			String bupaNumber = bubu().getCredentialHelper().getMemberNumber();
			String productTypeID = bubu().getCredentialHelper().getMemberProductType();
			// Member type "1" counts as a member; any other value does not.
			boolean isMember =(CredentialHelper.getMemberType().equals("1")) ? true : false;
			
			if (isMember == false) {
				bubu().findViewById(R.id.member_enquiries_time).setVisibility(View.VISIBLE);
				bubu().findViewById(R.id.member_hase_enquiries_time).setVisibility(View.GONE);
				// Needs a member number of at least one character, because an empty number throws
				// StringIndexOutOfBoundsException. For example, a number starting with 8 gets the
				// first hotline, 6 the second and any other digit the third.
				String bupaNumberFirstDigit =  bupaNumber.substring(0, 1);
				if (bupaNumberFirstDigit.equals("8")) {
					mCustomerServicesHotlineNumber = "55501001";
				} else if (bupaNumberFirstDigit.equals("6")) {
					mCustomerServicesHotlineNumber = "55501002";
				} else {
					mCustomerServicesHotlineNumber = "55501003";
				} 
				mCustomerCareEmail = getString(R.string.email_to);
			} else {
				bubu().findViewById(R.id.member_enquiries_time).setVisibility(View.GONE);
				bubu().findViewById(R.id.member_hase_enquiries_time).setVisibility(View.VISIBLE);				
				// IBHP and IBHT share a hotline and email, while any other product type gets the
				// fallback hotline and the other email. Only members get the address written into
				// both email labels.
				if (productTypeID.equals("IBHM")) {
					mCustomerServicesHotlineNumber = "55501004";
					mCustomerCareEmail = "membercare@mail.example";
				} else if (productTypeID.equals("IBHP")) {
					mCustomerServicesHotlineNumber = "55501005";
					mCustomerCareEmail = "membercare@mail.example";
				} else if (productTypeID.equals("IBHT")) {
					mCustomerServicesHotlineNumber = "55501005";
					mCustomerCareEmail =  "membercare@mail.example";
				} else {
					mCustomerServicesHotlineNumber = "55501006";
					mCustomerCareEmail = "membersupport@mail.example";
				}
				aq.id(R.id.customer_care_email_content1).text(mCustomerCareEmail);
				aq.id(R.id.customer_care_email_content2).text(mCustomerCareEmail);
			}
		} else {
			// Logged-out users get the same hotline as a non-member with an unmatched first digit,
			// plus the resource email.
			mCustomerServicesHotlineNumber = "55501003";
			mCustomerCareEmail = getString(R.string.email_to);
			bubu().findViewById(R.id.member_enquiries_time).setVisibility(View.VISIBLE);
			bubu().findViewById(R.id.member_hase_enquiries_time).setVisibility(View.GONE);
		}

		aq.id(R.id.customer_services_hotline_number).text(mCustomerServicesHotlineNumber);
		aq.id(R.id.customer_care_email).clicked(this);
		aq.id(R.id.address).clicked(this);
		aq.id(R.id.facebook).clicked(this);
		aq.id(R.id.weibo).clicked(this);
		
		//get server time
		bubu().findViewById(R.id.progress_status).setVisibility(View.VISIBLE);
		
		if (mCacheKey == null) {
			mCacheKey = UUID.randomUUID().toString();
		}
		
		// A cached server time is reused for up to one minute before the network is
		// asked.
		bubu().getSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(new GetServerTimeRequest(), mCacheKey,
				DurationInMillis.ONE_MINUTE, new BuBuRequestListener<GetServerTimeResponse>(bubu()) {

					@Override
					public void onBubuRequestSuccess(GetServerTimeResponse result) {
						// non-office hour here
						boolean isMember =(CredentialHelper.getMemberType().equals("1")) ? true : false;
						// Only non-members outside working hours get the reduced layout; everyone
						// else gets the normal email row.
						if (result.isWorkingHours() == false && isMember == false) {
							aq.id(R.id.sales_hotline_number).getTextView().setTextColor(getResources().getColor(R.color.grey_text));
							aq.id(R.id.customer_services_hotline_number).getTextView().setTextColor(getResources().getColor(R.color.grey_text));

							// The after-hours row becomes the email entry point; onClick treats
							// both email ids the same way.
							aq.id(R.id.non_office_hour_customer_care_email).visibility(View.VISIBLE).clicked(ContactUsFragment.this);
							aq.id(R.id.customer_care_email).visibility(View.GONE);
							aq.id(R.id.email_border).visibility(View.GONE);
							// Passing null removes the listeners, so tapping a greyed hotline no
							// longer opens the dial prompt.
							aq.id(R.id.sales_hotline).clicked(null);
							aq.id(R.id.customer_service_hotline).clicked(null);
						} else {
							aq.id(R.id.customer_care_email).visibility(View.VISIBLE);
						}
						
						// The customer-service row is shown in both branches.
						aq.id(R.id.customer_service_hotline).visibility(View.VISIBLE);
						
					}
		});
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeats the section report on every resume in a HomeActivity. Unlike onAttach, it does
		// not check arguments for null, so the fragment must be created through newInstance.
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).onSectionAttached(getArguments().getInt(BuBuFragment.ARG_SECTION_NUMBER), getArguments().getString(BuBuFragment.ARG_SECTION_LABEL));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.non_office_hour_customer_care_email:
		case R.id.customer_care_email:
			// Logged-in users go to the in-app EmailFormActivity with the chosen address as the
			// toemail extra. Others get a chooser for ACTION_SEND with the message/rfc822 type,
			// and a toast if no activity can handle it.
			if (bubu().isLoggedIn()) {
				Intent i = new Intent(bubu(), EmailFormActivity.class);
				i.putExtra("toemail", mCustomerCareEmail);
				bubu().startBuBu(i);
			} else {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{ mCustomerCareEmail  });
				i.putExtra(Intent.EXTRA_CC, new String[]{ getString(R.string.email_cc)  });
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));

				try {
					startActivity(Intent.createChooser(i, getString(R.string.intent_email_heading)));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(bubu(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.sales_hotline:
			// The sales number comes from resources, and the customer-service number from the
			// field set in onViewCreated.
			callPhone(getString(R.string.sales_hotline), getString(R.string.contact_us_call_hotline_now_question));
			break;
		case R.id.customer_service_hotline:
			callPhone(mCustomerServicesHotlineNumber, getString(R.string.contact_us_call_customer_care_question));
			break;
		case R.id.address:
			// The three address lines and fixed coordinates, passed as strings, go to
			// DoctorDetailsMapActivity as extras; the event is tracked before that screen opens.
			String[] address = {getString(R.string.address_google_map0), getString(R.string.address_google_map1), getString(R.string.address_google_map2)};
			bubu().trackEventWithLanguage("Find Doctor", "Open Map");
			Intent intent = new Intent(bubu(), DoctorDetailsMapActivity.class);
			ArrayList<String> addressList = new ArrayList<String>(Arrays.asList(address));
			intent.putExtra("address", addressList.toArray(new String[addressList.size()]) );
			intent.putExtra("latitude", "22.287712");
			intent.putExtra("longitude", "114.213271");
			bubu().startBuBu(intent);
			break;
		case R.id.facebook:
			launchFacebook();
			break;
		case R.id.weibo:
			bubu().startBuBu(IntentFactory.newUrlIntent("http://weibo.com/examplecompany?lang=zh-hk"));
			break;
		}// end switch
	}
	
	/**
	 * Tries the Facebook app's page URI first. When no activity resolves it with
	 * MATCH_DEFAULT_ONLY, the same intent falls back to the web page.
	 */
	public final void launchFacebook() {
		Intent intent =  new Intent(Intent.ACTION_VIEW); 
		
		intent.setData(Uri.parse("fb://page/100000000000000"));
		PackageManager packageManager = bubu().getPackageManager(); 
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
		PackageManager.MATCH_DEFAULT_ONLY); 
		if(list.size() == 0) {
			intent.setData(Uri.parse("https://www.facebook.com/examplecompany"));
		}
		startActivity(intent); 
	}

	/**
	 * Dialing starts only from the dialog's positive button, with the number given to the dial
	 * intent.
	 */
	private void callPhone(final String phone, String message) {
		try {
			AlertDialogFactory.showOKCancelWithGoodAsPositive(bubu(), message,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					bubu().startBuBu(IgnitedIntents.newDialNumberIntent(phone));
				}
			});
		} catch (Exception e) {
		}

	}
}
