/*
 * Sends an address autocomplete request over Volley for every non-empty change to the search text.
 * Successful responses are parsed with Gson into a ResultSearch, and the list view gets a new
 * adapter over the returned addresses. Tapping a result saves it through Preference unless a saved
 * address already has the same formatted address, ignoring case. Only a new address sets
 * RESULT_OK, carrying the Address, before finishing. The caller reloads its list only on that
 * result.
 */
package com.ralretra.weatherwidget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.ralretra.weatherwidget.R;
import com.ralretra.weatherwidget.adapters.AdapterSearch;
import com.ralretra.weatherwidget.database.Preference;
import com.ralretra.weatherwidget.models.Location.Address;
import com.ralretra.weatherwidget.models.Location.ResultSearch;
import com.ralretra.weatherwidget.network.NetworkServices;
import com.ralretra.weatherwidget.network.TaskType;
import com.ralretra.weatherwidget.network.VolleyNetworkService;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;
import com.ralretra.weatherwidget.weather.ItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchLocationActivity extends BaseActivity implements ItemClickListener {
    private static final String REQUEST_TAG = "SEARCH_ADDRESS";
    private ListView lvSearchLocation;
    private AdapterSearch adapterSearch;
    private ArrayList<Address> arrSearchLocation = new ArrayList<>();
    private EditText etSearch;
    private ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Like the base class, passes null, so no saved state is restored.
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        init();
    }

    private void init() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        etSearch = (EditText) findViewById(R.id.et_search_location);
        lvSearchLocation = (ListView) findViewById(R.id.lv_search_location);
        adapterSearch = new AdapterSearch(this, arrSearchLocation, this);
        lvSearchLocation.setAdapter(adapterSearch);
        adapterSearch.notifyDataSetChanged();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon clears non-empty text first, and a second tap on the now empty
                // field finishes the screen.
                if (etSearch.getText().toString().isEmpty()) {
                    finish();
                } else {
                    etSearch.setText("");
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString();
                // Each keystroke sends its own request; clearing the field sends none, so the last
                // results stay listed.
                if (!newText.isEmpty())
                    autocompleteLocationRequest(newText);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void autocompleteLocationRequest(String mNewText) {
        try {
            if (Utils.isNetworkConnected(this)) {
                VolleyNetworkService sv = new VolleyNetworkService();
                String mUrl = NetworkServices.searchAddress(mNewText);
                // Passing this as the callback routes the response to onSuccess, tagged
                // LOCATION_REQUEST.
                sv.getResponseFromRequestGet(mUrl, REQUEST_TAG, true, this, TaskType.LOCATION_REQUEST);
            } else
                Toast.makeText(getContext(), getString(R.string.network), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void back() {
        onBack();
    }

    private void onBack() {
        finish();
    }


    @Override
    public void onSuccess(TaskType TAG, String response) {
        super.onSuccess(TAG, response);
        // Other task types are ignored, so only autocomplete responses replace the list.
        if (TAG.equals(TaskType.LOCATION_REQUEST)) {
            ResultSearch resultSearch = parseJsonResult(response);
            if (resultSearch != null) {
                try {
                    arrSearchLocation = resultSearch.getResults();
                    // The adapter is rebuilt because arrSearchLocation now points to the list
                    // object from the parsed result.
                    adapterSearch = new AdapterSearch(this, arrSearchLocation, this);
                    lvSearchLocation.setAdapter(adapterSearch);
                    adapterSearch.notifyDataSetChanged();
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    /**
     * Parses twice, first into a generic JsonObject and then into ResultSearch. Any exception
     * yields null, which onSuccess treats as no result.
     */
    private ResultSearch parseJsonResult(String response) {
        ResultSearch dataResult = null;
        try {
            Gson gson = new Gson();
            JsonObject mObj = gson.fromJson(response,
                    JsonObject.class);
            // ResultSearch is not generic, so this TypeToken gives the same type as
            // ResultSearch.class.
            Type listData = new TypeToken<ResultSearch>() {
            }.getType();
            dataResult = gson.fromJson(mObj, listData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataResult;
    }

    @Override
    public void onFailure(TaskType TAG, int errorCode, String errorMsg) {
        super.onFailure(TAG, errorCode, errorMsg);
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.ll_item_search:
                boolean isExistAddress = false;
                if (Preference.getAndress(this) != null) {
                    // Reloads the stored list on every pass to compare each saved address with the
                    // tapped result.
                    for (int i = 0; i < Preference.getAndress(this).size(); i++) {
                        Address tempAddress = Preference.getAndress(this).get(i);
                        boolean hasFormattedAddress = tempAddress.getFormatted_address() != null;
                        // The tapped result's formatted address is dereferenced, so it must be
                        // non-null. A saved address without one never matches, because
                        // equalsIgnoreCase(null) is false.
                        if (arrSearchLocation.get(position).getFormatted_address().equalsIgnoreCase(tempAddress.getFormatted_address()) & hasFormattedAddress) {
                            isExistAddress = true;
                            break;
                        }
                    }
                }
                if (!isExistAddress) {
                    // Stored before the result is set, so MyLocationActivity finds the new address
                    // when it rereads Preference on RESULT_OK.
                    Preference.addDataBase(this, arrSearchLocation.get(position));
                    Intent backIntent = new Intent();
                    setResult(RESULT_OK, backIntent);
                    backIntent.putExtra(Const.Spr.KEY_ADD_ADDRESS_SEARCH, arrSearchLocation.get(position));
                }
                // Finishes even for a duplicate, but without setResult, so the caller sees
                // RESULT_CANCELED.
                finish();
                break;
        }
    }
}
