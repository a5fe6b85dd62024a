/*
 * Builds the shared contact list from the platform's phone-number table and shows it in a
 * ListView, with a banner ad underneath. onCreateView inflates the layout and then runs
 * loadContacts and loadAd, which both look up views in rootView; onResume runs loadContacts again.
 * loadContacts empties and refills the static AppState.contacts list, picks AppState.contactIndex
 * and sometimes AppState.thirdIndex at random, and hands the list to a ContactListAdapter.
 * getSectionLetter maps each row's sort key to a letter from A to Z or to "#".
 */
package com.syteto.fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.syteto.adapter.ContactListAdapter;
import com.syteto.data.AppState;
import com.syteto.data.ContactUtils;
import com.syteto.data.model.ContactRecord;
import com.syteto.pipcallerid.R;
import com.syteto.util.AdPreferences;
import com.syteto.util.AppPreferences;
import com.syteto.util.ImageUtils;

import java.util.Random;

/**
 * Lists the phone contacts, sectioned by first letter, with a banner ad below.
 */
public class ContactFragment extends Fragment {
    /**
     * Set in onCreateView; loadContacts and loadAd call findViewById on it, so they must not run
     * before inflation.
     */
    View rootView;
    private ContactListAdapter contactAdapter;
    AppPreferences preferenceHelper;
    RelativeLayout mainLayout;
    private String indexChars = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private ListView contactsList;
    Random random = new Random();

    /**
     * Turns each row of the query into a ContactRecord. The shared list is cleared first, so each
     * call rebuilds it rather than appending to it.
     */
    private void loadContacts() {
        if (AppState.contacts.size() > 0) AppState.contacts.clear();
        contactsList = (ListView) rootView.findViewById(R.id.contacts_list);

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver cr = getActivity().getContentResolver();
        String[] projection = new String[]{CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.SORT_KEY_PRIMARY, CommonDataKinds.Phone.LOOKUP_KEY, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.PHOTO_ID, CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.RAW_CONTACT_ID};
        // Ordering by SORT_KEY_PRIMARY groups rows by section letter, and means the records added
        // so far are only rows that sort earlier.
        Cursor people = cr.query(uri, projection, null, null, CommonDataKinds.Phone.SORT_KEY_PRIMARY);

        if (people.moveToFirst()) {
            do {
                String name = people.getString(people.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
                String number = people.getString(people.getColumnIndex(CommonDataKinds.Phone.NUMBER));
                // The section letter comes from the sort key, while firstStr below comes from the
                // display name, so the two can differ when the sort key does not start with the
                // name's first letter.
                String sectionLetter = people.getString(people.getColumnIndex(CommonDataKinds.Phone.SORT_KEY_PRIMARY));
                sectionLetter = getSectionLetter(sectionLetter);
                String id = people.getString(people.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
                String lookupKey = people.getString(people.getColumnIndex(CommonDataKinds.Phone.LOOKUP_KEY));
                long photoId = people.getLong(people.getColumnIndex(CommonDataKinds.Phone.PHOTO_ID));
                String rawContactId = people.getString(people.getColumnIndex(CommonDataKinds.Phone.RAW_CONTACT_ID));

                ContactRecord item = new ContactRecord();
                item.setName(name);
                item.setNumber(number);
                item.setSectionLetter(sectionLetter);
                item.setContactId(id);
                item.setRawContactId(rawContactId);
                item.setLookupKey(lookupKey);
                item.setPhotoId(photoId);

                // Only ASCII letters count here, and their case is kept; a name starting with "É"
                // or "3" falls into the "#" group.
                String firstStr = name.substring(0, 1);
                char first = firstStr.charAt(0);
                if ((first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z')) {
                } else {
                    firstStr = "#";
                }

                // The flag is the result of ContactUtils.hasContactWithLetter for firstStr,
                // checked against the records added before this row.
                if (ContactUtils.hasContactWithLetter(AppState.contacts, firstStr))
                    item.setRepeatedLetter(true);
                else
                    item.setRepeatedLetter(false);

                // The phone table yields one row per number, so one person can appear more than
                // once; ContactUtils.containsContact decides which repeats are left out.
                if (!ContactUtils.containsContact(AppState.contacts, item))
                    AppState.contacts.add(item);
            } while (people.moveToNext());
        }
        people.close();

        // With five or fewer contacts the index can be any position and thirdIndex is not touched.
        // Otherwise the index comes from the first half and thirdIndex is 5 later, or 2 later near
        // the end: with 20 contacts, an index of 7 gives 12; with 6 contacts, an index of 1 gives
        // 3, because 6 is not below 6.
        if (AppState.contacts != null && AppState.contacts.size() > 0) {
            if (AppState.contacts.size() <= 5) {
                AppState.contactIndex = random.nextInt(AppState.contacts.size());
            } else {
                AppState.contactIndex = random.nextInt(AppState.contacts.size() / 2);
                if (AppState.contactIndex + 5 < AppState.contacts.size()) {
                    AppState.thirdIndex = AppState.contactIndex + 5;
                } else {
                    AppState.thirdIndex = AppState.contactIndex + 2;
                }
            }
            // The adapter is set only when the list has entries, so an empty result leaves the
            // ListView's earlier adapter in place.
            contactAdapter = new ContactListAdapter(getActivity(), AppState.contacts);
            contactsList.setAdapter(contactAdapter);
        }
    }

    /**
     * Requests a banner only when ImageUtils.isInstalledFromStore and the revenue-ad preference
     * both hold; otherwise the banner is set to GONE so it takes no space.
     */
    private void loadAd() {
        AdPreferences adPreferences = AdPreferences.getInstance(getActivity());
        if (ImageUtils.isInstalledFromStore(getActivity()) && adPreferences.isRevenueAdEnabled()) {
            com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Uppercases the first character of the sort key and keeps it if it is A to Z: "bob" gives
     * "B", while "4you" or "élan" gives "#".
     */
    private String getSectionLetter(String sortString) {
        String firstStr = sortString.substring(0, 1).toUpperCase();
        if (!firstStr.matches("[A-Z]"))
            firstStr = "#";
        return firstStr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_, container, false);
        preferenceHelper = AppPreferences.getInstance(getActivity());
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.rl_main);
        loadContacts();
        loadAd();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time onResume() runs, so the list shows contact changes made elsewhere.
        loadContacts();
    }
}
