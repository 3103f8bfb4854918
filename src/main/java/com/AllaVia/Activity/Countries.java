/*
 * Fetches the country list from the backend with Volley and shows it in a RecyclerView. onCreate
 * calls getData before initViews; this works because the request is asynchronous, so the adapter
 * exists by the time the response arrives. The response appends to updatedlist, the same list the
 * adapter was given. A progress dialog that cannot be cancelled covers the wait and is dismissed
 * on every outcome, and onDestroy stops the queue that getData created.
 */
package com.AllaVia.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.AllaVia.Adapter.CountryAdapter;
import com.AllaVia.Bean.country;
import com.AllaVia.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Countries extends AppCompatActivity {
    private static final String COUNTRY_URL = "http://chat-backend.example/api/countryList.php";
    /**
     * Shared with the adapter by reference, so rows appended here appear after
     * notifyDataSetChanged; entries are only appended, never cleared.
     */
    ArrayList<country> updatedlist = new ArrayList<>();
    CountryAdapter adapter;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countries);
        getData();
        initViews();
        ImageView im = findViewById(R.id.backk);
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        // Logs 0 on creation because the response has not arrived yet.
        Log.d("updatelistsize", String.valueOf(updatedlist.size()));
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager
                = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CountryAdapter(Countries.this, updatedlist);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is assigned in getData, which onCreate always runs first, so it is set
        // here.
        requestQueue.stop();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    public void getData() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait.....", false, false);
        // A POST with no body parameters; the response is handled on the main thread by the
        // listeners below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, COUNTRY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    progressDialog.dismiss();
                    // Expected shape: a "status" of "1" and a "response" array of objects with
                    // countryName, flag and totalOnlineUsers, all read as strings; any missing key
                    // throws JSONException and lands in the catch.
                    JSONObject object = new JSONObject(data);

                    Log.d("object1", data);
                    if ("1".equals(object.getString("status"))) {
                        JSONArray countryList = object.getJSONArray("response");
                        Log.d("object12", String.valueOf(countryList));
                        if (countryList.length() > 0) {
                            for (int i = 0; i < countryList.length(); i++) {
                                JSONObject object1 = countryList.getJSONObject(i);
                                String countryName = object1.getString("countryName");
                                String flag = object1.getString("flag");
                                String onlineUsers = object1.getString("totalOnlineUsers");
                                country model1 = new country();
                                model1.setFlag(flag);
                                // countryName goes to desh and totalOnlineUsers to number.
                                model1.setDesh(countryName);
                                model1.setNumber(onlineUsers);
                                updatedlist.add(model1);
                            }
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                        } else {
                            // An empty array shows the current list size, which is 0 on the first
                            // load.
                            Toast.makeText(Countries.this, "Data is not added in the list "+updatedlist.size(), Toast.LENGTH_LONG).show();
                        }

                    } else {

                        Toast.makeText(Countries.this, "something went wrong", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(Countries.this, "something went wrong", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(Countries.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        // A 30-second timeout with 0 retries gives exactly one attempt; a timeout goes straight to
        // the error listener.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // A new queue is created on each call and kept in the field for onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
