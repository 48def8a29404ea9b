/*
 * Shows the signed-in member's profile as a list of label and value rows. onViewCreated takes the
 * member id from the credential helper and loads that Member row from the database. If no row is
 * found, it hands over to the session-timeout handling and stops. Otherwise it builds four
 * ProfileField entries (name, member type, membership number and registered email) and adds them
 * to ProfileAdaptor, whose getView inflates one row layout per field and reuses rows through a
 * ViewHolder kept in the view tag. onResume passes the section number and label from the arguments
 * to a HomeActivity host.
 */
package hk.solrara.doctorfinder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import hk.solrara.doctorfinder.HomeActivity;
import hk.solrara.doctorfinder.R;
import hk.solrara.doctorfinder.model.Member;

import java.sql.SQLException;
import java.util.HashMap;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

import roboguice.inject.InjectView;

public class PersonalProfileFragment extends BuBuFragment {

    /**
     * onResume reads both values back from the arguments, so a section shown under HomeActivity
     * needs these arguments set.
     */
    public static PersonalProfileFragment newInstance(int sectionNumber, String title){
        PersonalProfileFragment fragment = new PersonalProfileFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("section_label", title);
        fragment.setArguments(args);
        return fragment;
    }

    public static final String TAG = "personal_profile_fragment";

    @Override
    public void onResume(){
        super.onResume();
        if (getActivity() instanceof HomeActivity){
            ((HomeActivity) getActivity()).onSectionAttached(getArguments().getInt("section_number"), getArguments().getString("section_label"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_profile, container, false);
    }

    @InjectView(R.id.list)
    ListView mListView;

    ProfileAdaptor mAdaptor;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdaptor = new ProfileAdaptor(bubu());

        mListView.setAdapter(mAdaptor);

        Member member = null;

        try {
            int memberId = bubu().getCredentialHelper().getMemberId();
            // The query matches the "_id" column against the stored member id, and queryForFirst
            // gives null when no row matches. On an SQLException the trace is printed, member
            // stays null and the timeout path below is taken.
            member = getDbhelper().getDao(Member.class).queryBuilder().where().eq("_id", memberId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // With no stored row for the member, the session is treated as timed out, as the find
        // doctor form does.
        if (member == null) {
            bubu().handleSessionTimeout();
            return;
        }
        final Member finalMember = member;

        // Each entry has the form "code|display name".
        String[] memberTypesArray = getResources().getStringArray(R.array.member_types);
        // Maps member-type codes to display names. split takes a regex, so the pipe is escaped to
        // split on a literal "|". For example, an entry "X|Example" maps "X" to "Example".
        final HashMap<String, String> memberTypes = new HashMap<String, String>();
        for (String s : memberTypesArray) {
            String[] typeName = s.split("\\|");
            memberTypes.put(typeName[0], typeName[1]);
        }

        ProfileField[] fields = {
                new ProfileField(){{
                    fieldName = getString(R.string.member_name);
                    fieldValue = finalMember.Name;
                }},
                new ProfileField(){{
                    fieldName = getString(R.string.member_type);
                    // The mapped name is shown when it exists and is non-empty. Otherwise the raw
                    // MemberType code is shown as is.
                    fieldValue = !(memberTypes.get(finalMember.MemberType) == null || memberTypes.get(finalMember.MemberType).equals("")) ? memberTypes.get(finalMember.MemberType):finalMember.MemberType;
                }},
                new ProfileField(){{
                    fieldName = getString(R.string.membership_number);
                    fieldValue = finalMember.MemberNo;
                }},
                new ProfileField(){{
                    fieldName = getString(R.string.registered_email);
                    fieldValue = finalMember.RegisteredEmail;
                }},
        };

        // The adapter was attached to the list before this, so adding the fields fills the visible
        // list.
        mAdaptor.addAll(fields);
    }

    /**
     * Plain label and value pair. The instance initialisers in onViewCreated fill it in.
     */
    private class ProfileField {

        public String fieldName;
        public String fieldValue;
    }


    public class ProfileAdaptor extends ArrayAdapter<ProfileField> {

        public ProfileAdaptor(Context context) {
            // No row layout id is passed because getView always inflates
            // partial_personal_profile_field itself.
            super(context,0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            // A row is inflated only when the list has none to recycle. Recycled rows carry their
            // ViewHolder in the tag, so findViewById runs once per row view.
            if (view == null) {
                // inflate from partial_personal_profile_field.xml
                view = PersonalProfileFragment.this.getLayoutInflater().inflate(R.layout.partial_personal_profile_field);
                // create a new viewholder obj which is suitable with the xml
                holder = new ViewHolder();
                // find the xml elements and get their reference to the object
                holder.fieldNameView = (TextView) view.findViewById(R.id.fieldName);
                holder.fieldValueView = (TextView) view.findViewById(R.id.fieldValue);
                // set the viewholder obj to the tag
                view.setTag(holder);
            } else {
                // get the viewholder from the tag
                holder = (ViewHolder) view.getTag();
            }

            // Both texts are set on every call, so a recycled row never keeps the previous field's
            // label or value.
            holder.fieldNameView.setText(getItem(position).fieldName);
            holder.fieldValueView.setText(getItem(position).fieldValue);

            return view;
        }

        class ViewHolder {

            public TextView fieldNameView;
            public TextView fieldValueView;
        }
    }
}
