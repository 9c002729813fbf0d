/*
 * Lets the user pick a country from a list and hands the choice back to the caller. The full list
 * is built once from a string-array resource, with each entry split into a name and a number. It
 * is shown through an adapter that sorts whatever list it is given. Every edit of the search box
 * cancels any unfinished search and starts a new AsyncTask that filters the full list off the UI
 * thread. Its onPostExecute puts either the matches or the full list back into the adapter, and
 * tapping a row returns that row's name and number as result extras and finishes.
 */
package com.ixrerex.jone.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerex.jone.R;
import com.ixrerex.jone.entity.CountryItem;
import com.ixrerex.jone.util.ContactItemComparator;
import com.ixrerex.jone.util.ContactItemInterface;
import com.ixrerex.jone.util.PinYin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.sample.widget.edittext.ClearEditText;
import org.sample.widget.view.NavigationBar;

/**
 * @Description: 国家选择
 */
public class SelectCountryActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private static final String TAG = SelectCountryActivity.class.getSimpleName();
    /**
     * Full country list. The adapter sorts this same list object in place on first use, so later
     * restores show it already sorted.
     */
    private List<CountryItem> contactList;
    /**
     * Matches of the latest search. Each SearchListTask replaces it before filling it, and its
     * onPostExecute reads it.
     */
    private List<CountryItem> filterList;
    private MyAdapter mAdapter;
    private ListView mListView;
    private ClearEditText searchBox;
    private String searchString;
    private Object searchLock = new Object();
    /**
     * Set by doInBackground from whether the keyword is non-empty. In onPostExecute it decides
     * whether the matches or the full list are shown.
     */
    boolean inSearchMode = false;
    /**
     * The most recently started search, kept so the next keystroke can cancel it. A cancelled
     * AsyncTask skips onPostExecute, so a cancelled search never reaches the adapter.
     */
    private SearchListTask curSearchTask = null;
    private NavigationBar navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        findView();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 查找View
     */
    private void findView() {
        navigationBar = (NavigationBar) findViewById(R.id.title_bar);
        mListView = (ListView) findViewById(R.id.city_listview);
        searchBox = (ClearEditText) findViewById(R.id.selected_city_edittext);
    }

    /**
     * 初始化
     */
    @SuppressWarnings("unchecked")
    private void init() {
        navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {

            @Override
            public void onNavLeftBnClicked() {
                finish();
            }

            @Override
            public void onNavRightBnClicked() {

            }
        });
        navigationBar.setTitle(R.string.smssdk_country);
        navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));

        filterList = new ArrayList<CountryItem>();
        // The adapter constructor sorts and keeps this list, so it must be built before the
        // adapter is created.
        contactList = getSampleContactList();
        mAdapter = new MyAdapter(contactList);
        mListView.setAdapter(mAdapter);
        searchBox.addTextChangedListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
        }
    }

    public void myOnClick(View v) {
        onClick(v);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Normalises the query: "  ab " becomes "AB". An all-blank query becomes empty, which
        // later restores the full list.
        searchString = searchBox.getText().toString().trim().toUpperCase();

        // Only a task that has not finished is cancelled. The search loop never checks for
        // cancellation, so what matters is that the cancelled task's onPostExecute is skipped.
        if (this.curSearchTask != null
                && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                curSearchTask.cancel(true);

            } catch (Exception e) {
            }
        }
        SearchListTask task = new SearchListTask();
        curSearchTask = task;
        task.execute(searchString);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current list, which is the filtered one during a search,
        // so it matches the row the user sees.
        String country = mAdapter.getCountryList().get(position).getCountryName();
        String countryNum = mAdapter.getCountryList().get(position).getCountryNum();
        // Reuses the launching Intent as the result and adds the extras "country" and "countryNum"
        // to it.
        Intent intent = getIntent();
        intent.putExtra("country", country);
        intent.putExtra("countryNum", countryNum);
        setResult(RESULT_OK, intent);
        finish();
    }

    public List<CountryItem> getSampleContactList() {

        List<CountryItem> list = new ArrayList<CountryItem>();
        // Each array entry needs at least two comma-separated fields, and one without a comma
        // makes countryData[1] throw ArrayIndexOutOfBoundsException. The first field is passed
        // both as-is and through PinYin.getPinYin, and the second is passed as the number.
        String[] countrys = getResources().getStringArray(R.array.smssdk_country_group);
        for (int i = 0; i < countrys.length; i++) {
            String[] countryData = countrys[i].split(",");
            list.add(new CountryItem(countryData[0], PinYin.getPinYin(countryData[0]), countryData[1]));
        }
        return list;
    }

    class MyAdapter extends BaseAdapter {
        List<CountryItem> countryList;

        public MyAdapter(List<CountryItem> countryList) {
            setCountryList(countryList);
        }

        public List<CountryItem> getCountryList() {
            return this.countryList;
        }

        public void setCountryList(List<CountryItem> countryList) {
            // Sorts the given list itself, not a copy, so both the full list and each filter
            // result end up ordered by ContactItemComparator.
            Collections.sort(countryList, new ContactItemComparator());
            this.countryList = countryList;
        }

        @Override
        public int getCount() {
            return countryList.size();
        }

        public CountryItem getItem(int position) {
            return countryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SelectCountryActivity.this.getApplicationContext(), R.layout.listview_country_item, null);
                // the holder attaches itself to the view as its tag
                new ViewHolder(convertView);
            }

            // A recycled convertView already carries its holder, so only newly inflated views pay
            // for findViewById.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            ContactItemInterface item = getItem(position);
            holder.tv_name.setText(item.getDisplayInfo());

            return convertView;
        }

        class ViewHolder {
            TextView tv_name;

            public ViewHolder(View view) {
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(this);
            }
        }
    }

    private class SearchListTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // a new list: the adapter may still show the last search's one
            filterList = new ArrayList<CountryItem>();
            String keyWord = params[0];
            // An empty keyword skips the loop, which leaves filterList empty and makes
            // onPostExecute show the full list.
            inSearchMode = (keyWord.length() > 0);
            if (inSearchMode) {
                for (CountryItem contact : contactList) {
                    // A country is kept when the keyword occurs anywhere in its upper-cased full
                    // name, or in its country name with the case left unchanged. For example,
                    // keyword "AN" keeps any entry whose upper-cased full name contains "AN".
                    boolean isKeyFound = (contact.getFullName().toUpperCase().indexOf(keyWord) > -1);
                    boolean isPhoneFound = (contact.getCountryName().indexOf(keyWord) > -1);

                    if (isKeyFound || isPhoneFound) {
                        filterList.add(contact);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. notifyDataSetChanged is needed because setCountryList only
            // replaces the list reference.
            synchronized (searchLock) {
                if (inSearchMode) {
                    mAdapter.setCountryList(filterList);
                } else {
                    mAdapter.setCountryList(contactList);
                }

                mAdapter.notifyDataSetChanged();
            }
        }

    }
}
