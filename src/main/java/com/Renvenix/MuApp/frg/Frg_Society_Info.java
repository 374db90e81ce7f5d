/*
 * Lists the societies held by GlobalUtils, lets the user search them and opens one in
 * Act_Society_Detail. Two lists share the data: allSocieties keeps every loaded society, and
 * displayedSocieties is what the adapter shows. The adapter's filter rebuilds displayedSocieties
 * on each change of the search text. setSocietyList fills both lists from GlobalUtils on creation
 * and after a company change, which empties them first. The search button toggles the search bar,
 * which starts hidden, and paging stays off because the whole list loads at once.
 */
package com.Renvenix.MuApp.frg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Renvenix.MuApp.Act_Society_Detail;
import com.Renvenix.MuApp.R;
import com.Renvenix.MuApp.classes.CompanyData;
import com.Renvenix.MuApp.utils.AppText;
import com.Renvenix.MuApp.utils.GlobalUtils;
import com.Renvenix.MuApp.widget.XListView;

import java.util.ArrayList;
import java.util.Locale;

public class Frg_Society_Info extends BaseFragment {
    LinearLayout searchBar;
    XListView societyListView;
    MandliListAdapter societyAdapter;

    /**
     * What the adapter shows. It holds the same objects as allSocieties, narrowed by the current
     * search.
     */
    ArrayList<CompanyData>displayedSocieties;
    /**
     * Every loaded society. filter rebuilds the displayed list from this one, so clearing the
     * search brings back the full set.
     */
    ArrayList<CompanyData>allSocieties;

    RelativeLayout clearSearchLayout;
    ImageView closeSearchIcon;
    EditText searchField;

    public static Frg_Society_Info getInstanse(boolean forCompose, Bundle args) {
        Frg_Society_Info fragment = new Frg_Society_Info();
        // A null args becomes an empty Bundle, so the fragment always has an arguments bundle.
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public boolean isForNext=false;
    public boolean isNoMoreData=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frg_society_info,null);
        try{
            displayedSocieties=new ArrayList<CompanyData>();
            allSocieties=new ArrayList<>();

            societyListView=(XListView)view.findViewById(R.id.listMandliInfo);
            searchField=(EditText)view.findViewById(R.id.edtInputField);
            closeSearchIcon=(ImageView)view.findViewById(R.id.imgDialogClose);
            searchBar=(LinearLayout)view.findViewById(R.id.search_bar);
            clearSearchLayout=(RelativeLayout)view.findViewById(R.id.rlClear);
            // The whole list is loaded at once, so both pull directions stay off.
            societyListView.setPullToNextEnable(false);
            societyListView.setPullToPrevEnable(false);

            // The application context is used only to build the row inflater.
            societyAdapter=new MandliListAdapter(getActivity().getApplicationContext());

            societyListView.setAdapter(societyAdapter);
            // Stays hidden until setSocietyList finds rows; setSocietyList makes it visible and
            // hides it again if the list is empty.
            societyListView.setVisibility(View.INVISIBLE);

            // A click opens the detail screen with the society's id and its isOld flag. Positions
            // with no data are ignored.
            societyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CompanyData currentDisplayData=societyAdapter.getItemData(position);
                    if(currentDisplayData!=null){
                        Intent intent=new Intent(Frg_Society_Info.this.getParent(),Act_Society_Detail.class);
                        intent.putExtra(Act_Society_Detail.KEY_SOCIETY_ID,currentDisplayData.id);
                        intent.putExtra(Act_Society_Detail.KEY_IS_OLD_SOCIETY,currentDisplayData.isOld);
                        getParent().openDetailActivity(intent);
                    }
                }
            });
            searchField.setText("");
            closeSearchIcon.setVisibility(View.GONE);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence search, int start, int before, int count) {
                    // The close icon shows only while the field has text.
                    if(search.length() > 0){
                        closeSearchIcon.setVisibility(View.VISIBLE);
                    }else {
                        closeSearchIcon.setVisibility(View.GONE);
                    }
                    // Text typed before any society has loaded leaves the displayed list
                    // untouched.
                    if(allSocieties.size()>0){
                        societyAdapter.filter(search.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            clearSearchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Emptying the field fires onTextChanged with empty text, and filter then
                    // brings back the full list.
                    searchField.setText("");
                }
            });
            // The bar starts hidden, so the first search click opens it.
            searchBar.setVisibility(View.GONE);
            setSocietyList();
        }catch (Exception e){GlobalUtils.getInstance().logStackTrace(e);}
        return view;
    }

    @Override
    public void onSearchClick() {
        super.onSearchClick();
        toggelSearch();
    }

    @Override
    public void onCompanyChange() {
        super.onCompanyChange();
        try{
            isForNext=false;
            // Both lists are emptied here because setSocietyList appends. Without this, the new
            // company's societies would be added to the old ones.
            displayedSocieties.clear();
            allSocieties.clear();
            societyAdapter.notifyDataSetChanged();
            societyListView.setPullToNextEnable(false);
            societyAdapter.notifyDataSetChanged();
            pStart=0;
            // Making the bar visible first sends toggelSearch down its closing branch: the bar
            // closes, the field clears and the keyboard hides.
            searchBar.setVisibility(View.VISIBLE);
            toggelSearch();
            setSocietyList();
        }catch (Exception e){
            GlobalUtils.getInstance().logStackTrace(e);
        }
    }

    private void toggelSearch(){
        // The bar's visibility decides the action. A visible bar closes and hides the keyboard; a
        // hidden one opens with the keyboard shown.
        if(searchBar.getVisibility()==View.VISIBLE){
            searchBar.setVisibility(View.GONE);
            searchField.setVisibility(View.GONE);
            // Clearing the field fires the text watcher, which restores the full list before the
            // bar disappears.
            searchField.setText("");
            searchField.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }else {
            // The check uses the displayed list, so search cannot open while no rows are shown.
            if(displayedSocieties.size()==0){
                GlobalUtils.getInstance().showToast("No Data to search.");
            }else {
                searchBar.setVisibility(View.VISIBLE);
                searchField.setVisibility(View.VISIBLE);
                searchField.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void setSocietyList(){
        societyListView.setPullToNextEnable(false);
        societyListView.setVisibility(View.VISIBLE);
        // Both lists get the same entries. addAll appends, so callers must clear both lists first,
        // as onCompanyChange does.
        displayedSocieties.addAll(GlobalUtils.getInstance().getSocietyList());
        allSocieties.addAll(GlobalUtils.getInstance().getSocietyList());
        societyAdapter.notifyDataSetChanged();
        if(displayedSocieties.size()<=0){
            societyListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads displayedSocieties from the fragment. filter rebuilds that list and getItemData looks
     * rows up in it for clicks.
     */
    public class MandliListAdapter extends BaseAdapter{
        LayoutInflater inflater;

        public MandliListAdapter(Context context) {
            this.inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return displayedSocieties.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MandliHolder holder;
            if(convertView==null){
                holder=new MandliHolder();
                convertView=inflater.inflate(R.layout.item_mandli_info,null);
                holder.societyCodeText=(AppText)convertView.findViewById(R.id.tvSocietyCode);
                holder.societyNameText=(AppText)convertView.findViewById(R.id.tvSocietyName);

                convertView.setTag(holder);
            }else {
                holder=(MandliHolder) convertView.getTag();
            }
            CompanyData currentSociety=displayedSocieties.get(position);
            if(currentSociety!=null){
                // Names are expected as "code-name" and split on every hyphen, but only the first
                // two parts are shown. For example, "101-Shree-Ganesh" shows "101" and "Shree", and
                // "101-" shows "101" and no name. Without a hyphen, the name shows with no code.
                if(currentSociety.name.contains("-")){
                    holder.societyCodeText.setText(currentSociety.name.split("-", -1)[0]);
                    holder.societyNameText.setText(currentSociety.name.split("-", -1)[1]);
                }else {
                    holder.societyCodeText.setText("");
                    holder.societyNameText.setText(currentSociety.name);
                }
            }
            // Even positions use evenColor and odd positions oddColor, giving alternating stripes.
            if(position%2==0){
                convertView.setBackgroundColor(getResources().getColor(R.color.evenColor));
            }else {
                convertView.setBackgroundColor(getResources().getColor(R.color.oddColor));
            }
            return convertView;
        }

        /**
         * Matches the trimmed, lower-cased search as a substring of each lower-cased name, using
         * the default locale; an empty search restores everything. The code is part of the name,
         * so "101" and " gan" both match "101-Shree-Ganesh".
         */
        public void filter(String search){
            displayedSocieties.clear();
            if(search.length() == 0){
                displayedSocieties.addAll(allSocieties);
            }else {
                for (int index = 0; index < allSocieties.size(); index++) {
                    CompanyData currentData = allSocieties.get(index);
                    if (currentData.name.toLowerCase(Locale.getDefault()).contains(search.trim().toLowerCase(Locale.getDefault()))) {
                        displayedSocieties.add(currentData);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Caches the code and name text views of one row, so recycled rows skip findViewById.
         */
        class MandliHolder{
            AppText societyCodeText;
            AppText societyNameText;
        }

        /**
         * A position at or past the end of the displayed list returns null, and the click listener
         * ignores it.
         */
        public CompanyData getItemData(int position){
            if(position<displayedSocieties.size()){
                return displayedSocieties.get(position);
            }else return null;
        }
    }
}
