/*
 * Fetches the list of parks through BusApi.searchParkList and shows them with ParkListAdapter. One
 * extra entry built from an empty JSON object is appended after the parks. Tapping that last row
 * opens CustomizeGardenActivity; tapping any other row opens FreeBusActivity with that row's
 * companyId as a String extra. The status and response values read in onSuccess belong to
 * ToastResponseHandler and are read only after its own onSuccess has run.
 */
package com.galmetra.bus.consumer.ui.freebus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.consumer.adapter.ParkListAdapter;
import com.galmetra.bus.consumer.api.ApiException;
import com.galmetra.bus.consumer.api.BusApi;
import com.galmetra.bus.consumer.api.ToastResponseHandler;
import com.galmetra.bus.consumer.model.CompanyInfo;
import com.galmetra.bus.consumer.ui.BusgeBusBaseActivity;
import com.galmetra.bus.consumer.util.ViewFinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeListActivity extends BusgeBusBaseActivity implements View.OnClickListener {
    private TextView backView;
    private TextView titleView;
    private ListView listView;
    private ParkListAdapter<CompanyInfo> adapter;
    /**
     * The list is replaced wholesale on success, and the click handler indexes into whatever it
     * currently holds.
     */
    private List<CompanyInfo> items = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freelist);
        initViews();
        loadList();
    }

    private void loadList() {
        BusApi.searchParkList(new ToastResponseHandler(activity){
            @Override
            public void onFailure(IOException exception) {

            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
            }

            @Override
            public void onSuccess(String result) {
                // The superclass handler runs first, and status and response are read only after
                // it.
                super.onSuccess(result);
                    // Only a "Y" status builds the adapter; any other status leaves the list
                    // without rows.
                    if (status.equals("Y")){
                        try {
                            String datas = response.getData();
                            JSONArray jsonArray = new JSONArray(datas);
                            items = CompanyInfo.parseList(jsonArray);
                            // trailing empty entry opens the customize page
                            items.add(new CompanyInfo(new JSONObject()));
                            if (items != null){
                                adapter = new ParkListAdapter<CompanyInfo>(context,items);
                                listView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            }
        });
    }

    private void initViews() {
        backView = (TextView)ViewFinder.findActivityView(activity,R.id.back);
        listView = (ListView)ViewFinder.findActivityView(activity,R.id.lvFreeList);
        titleView = (TextView)ViewFinder.findActivityView(activity,R.id.title);
        titleView.setText("园区专属定制");
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the appended customize entry. For example, with 3 parks
                // items has 4 entries: position 3 opens CustomizeGardenActivity, and positions 0
                // to 2 open FreeBusActivity.
                if (position==items.size()-1){
                    Intent intent = new Intent(FreeListActivity.this,CustomizeGardenActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(FreeListActivity.this, FreeBusActivity.class);
                    Bundle bundle = new Bundle();
                    // The id is passed as a String; FreeBusActivity later parses it with
                    // Integer.parseInt when it opens a route's details.
                    bundle.putString("companyId",items.get(position).getCompanyId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}
