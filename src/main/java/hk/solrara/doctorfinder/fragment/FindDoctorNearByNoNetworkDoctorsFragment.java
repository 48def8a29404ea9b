/*
 * Shows a no-network message in place of the nearby list, with a customer-service hotline chosen
 * by the first character of the signed-in member number. The number is formatted into the message
 * string and set on the label view once the view exists.
 */
package hk.solrara.doctorfinder.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import hk.solrara.doctorfinder.R;

import org.holoeverywhere.LayoutInflater;

public class FindDoctorNearByNoNetworkDoctorsFragment extends BuBuFragment {
    public static final String TAG = "NearByNoNetworkDoctor";
    AQuery aq;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String customerServicesHotlineNumber = "";
        String memberNumber = bubu().getCredentialHelper().getMemberNumber();
        // Needs a non-empty member number, because substring(0, 1) takes its first character.
        String memberNumberFirst = memberNumber.substring(0, 1);
        // hotline depends on the first digit of the member number
        if(memberNumberFirst.equals("8")) {
            customerServicesHotlineNumber = "55550101";
        }
        else if(memberNumberFirst.equals("6")) {
            customerServicesHotlineNumber = "55550102";
        }
        else {
            customerServicesHotlineNumber = "55550103";
        }

        aq = new AQuery(view);
        // The chosen number fills the placeholder in find_doctor_no_network_message.
        aq.id(R.id.label)
                .text(String.format(getString(R.string.find_doctor_no_network_message), customerServicesHotlineNumber));
    }

    /**
     * The section number and title are stored in the arguments bundle so they survive re-creation.
     */
    public static FindDoctorNearByNoNetworkDoctorsFragment newInstance(int sectionNumber,
                                                                       String title) {
        FindDoctorNearByNoNetworkDoctorsFragment fragment = new FindDoctorNearByNoNetworkDoctorsFragment();

        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("section_label", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.partial_find_doctor_no_network,
                container,
                false);
    }

}
