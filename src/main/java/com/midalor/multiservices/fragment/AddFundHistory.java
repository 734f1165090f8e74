/*
 * Shows the user's fund request history as an expandable, paged list. Each server row becomes a
 * group headed by its date and amount, with child items for transaction ID, status and reject
 * reason. itemList and parentWrapperList are grown together, one group and its wrapper at a time,
 * and both are handed to the adapter on the first page. When the server's total count exceeds the
 * loaded entries, a trailing view-type-3 entry is appended. onLoadMore swaps that entry for a
 * view-type-2 entry and requests the next page from the loaded count; the view-type-2 entry is
 * removed again when the page arrives.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midalor.multiservices.MyApplication;
import com.midalor.multiservices.ExpandableRecyclerView.ParentWrapper;
import com.midalor.multiservices.Model.ChildItem;
import com.midalor.multiservices.Model.GroupItem;
import com.midalor.multiservices.R;
import com.midalor.multiservices.Util.Constants;
import com.midalor.multiservices.Util.Utils;
import com.midalor.multiservices.activities.MainActivity;
import com.midalor.multiservices.adapters.ExpandableRecyclerAdapter;
import com.midalor.multiservices.adapters.ExpandableRecyclerviewAdapter;
import com.midalor.multiservices.interfaces.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFundHistory extends Fragment implements View.OnClickListener, OnLoadMoreListener {

    private RecyclerView recyclerView;
    /**
     * Holds the groups in display order, possibly ending with one paging entry; later pages change
     * it in place and only notify the adapter.
     */
    List<GroupItem> itemList;
    ProgressDialog pg;
    TextView txt_noresult, page_title;
    private ExpandableRecyclerviewAdapter mAdapter;

    List<Object> parentWrapperList;
    int lastExpandedPosition = -1;

    public AddFundHistory() {
        // Required empty public constructor
    }


    String title = "", view_str = "";

    /**
     * Total row count from the first row's total_cnt, refreshed on every non-empty page; it is
     * compared with itemList size, which counts any paging entry.
     */
    int item_cnt = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expandable_list, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        page_title = view.findViewById(R.id.page_title);
        page_title.setText(getString(R.string.addfund_history));
        txt_noresult = view.findViewById(R.id.txt_noresult);
        ((MainActivity) getActivity()).showToolbar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        else
            pg = new ProgressDialog(getActivity());
        pg.setMessage(getString(R.string.Loading));
        itemList = new ArrayList<>();
        parentWrapperList = new ArrayList<>();
        // The first load starts at index 0 and is flagged as the first page, so the adapter is
        // created when the reply arrives.
        fetchdata("0", true);
    }

    private void fetchdata(final String start_index, final boolean isFirstPage) {
        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String url = "https://portal.example/".concat("admin/").concat("getlist.php");
        Log.d("url=ss", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pg.dismiss();
                final Activity activity = getActivity();
                if (activity != null && isAdded()) {
                    // A first-page reply replaces both lists, discarding anything left from an
                    // earlier load.
                    if (isFirstPage) {
                        itemList = new ArrayList<>();
                        parentWrapperList = new ArrayList<>();
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // Later pages first drop the trailing view-type-2 entry and its wrapper
                        // that onLoadMore appended, so the new rows follow the last real group.
                        if (!isFirstPage) {
                            itemList.remove(itemList.size() - 1);
                            parentWrapperList.remove(parentWrapperList.size() - 1);
                        }
                        if (jsonArray.length() > 0) {
                            txt_noresult.setVisibility(View.GONE);
                            JSONObject Jobject1 = jsonArray.getJSONObject(0);
                            // total_cnt is read only from the first row; a missing or non-numeric
                            // value throws and is handled by the catch below.
                            item_cnt = Integer.parseInt(Jobject1.getString("total_cnt"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject Jobject = jsonArray.getJSONObject(i);
                                String id = Jobject.getString("id");
                                String date = Jobject.getString("date");
                                String amount = Jobject.getString("amount");
                                String transID = Jobject.getString("transID");
                                String status = Jobject.getString("status");
                                String reject_reason = Jobject.getString("reject_reason");

                                ArrayList<ChildItem> childItems = new ArrayList<>();
                                ChildItem child = new ChildItem("Transaction ID", transID, 1);
                                childItems.add(child);
                                child = new ChildItem("Status", status, 1);
                                childItems.add(child);
                                child = new ChildItem("Reject Reason", reject_reason, 1);
                                childItems.add(child);
                                GroupItem item = new GroupItem();
                                item.setName(date);
                                item.setId(id);
                                // The rupee sign is put before the amount shown beside the date.
                                item.setOtherInfo("\u20B9 " + amount);
                                item.setItems(childItems);
                                item.setView_type(0);
                                itemList.add(item);
                                addParentWrapper(item);
                            }
                            // Example: total_cnt 25 with ten rows loaded gives 25 > 10, so a
                            // view-type-3 entry is appended and itemList size becomes 11; once all
                            // 25 are loaded, no entry is added and paging stops.
                            if (item_cnt > itemList.size()) {
                                GroupItem item = new GroupItem();
                                item.setView_type(3);
                                itemList.add(item);
                                addParentWrapper(item);
                            }
                            // The adapter is built only on the first page; later pages notify the
                            // existing adapter and call setLoaded on it.
                            if (isFirstPage)
                                setUpAdapter();
                            else {
                                refreshView();
                                mAdapter.setLoaded();
                            }
                        } else if (isFirstPage)
                            txt_noresult.setVisibility(View.VISIBLE);
                        else {
                            refreshView();
                            mAdapter.setLoaded();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        // When a later page fails to parse, the adapter is still refreshed and
                        // setLoaded is still called.
                        if (!isFirstPage) {
                            refreshView();
                            mAdapter.setLoaded();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pg.dismiss();
                Log.d("falied", "falied " + error.getMessage());
                final Activity activity = getActivity();
                txt_noresult.setVisibility(View.GONE);
                if (activity != null && isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    if (!isFirstPage) {
                        // A failed later page turns the view-type-2 entry back into view type 3,
                        // so the next onLoadMore removes it and retries from the same index.
                        itemList.get(itemList.size() - 1).setView_type(3);
                        refreshView();
                        mAdapter.setLoaded();
                    }

                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String id = Utils.GetPreference(getActivity(), "id", "");
                params.put("Type", "AddFundHistory");
                params.put("id", id);
                // start_index together with the Constants.LIMIT page size selects which slice of
                // rows the server returns.
                params.put("start_index", start_index);
                params.put("limit", Constants.LIMIT);
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }


    /**
     * Appends the wrapper for a group. If the wrapper reports that it starts expanded, it is
     * marked expanded and its child items are inserted right after it, so the flat list matches
     * the displayed rows.
     */
    public void addParentWrapper(GroupItem groupItem) {
        ParentWrapper parentObject = new ParentWrapper(groupItem);
        parentWrapperList.add(parentObject);
        if (parentObject.isInitiallyExpanded()) {
            parentObject.setExpanded(true);

            int childListItemCount = parentObject.getChildItemList().size();
            for (int i = 0; i < childListItemCount; i++) {
                parentWrapperList.add(parentObject.getChildItemList().get(i));
            }
        }
    }

    public void refreshView() {
        mAdapter.notifyDataSetChanged();
    }


    public void setUpAdapter() {
        // The adapter receives both lists and the RecyclerView; the expand and collapse callbacks
        // are left empty.
        mAdapter = new ExpandableRecyclerviewAdapter(getActivity(), itemList, parentWrapperList, recyclerView);
        mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
            }

            @Override
            public void onListItemCollapsed(int position) {
            }
        });

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Registers this fragment so the adapter can call onLoadMore.
        mAdapter.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadMore() {
        Log.d("clicked", "clicked" + item_cnt + " " + itemList.size());
        // Treats the last entry as the paging entry added after the previous page and removes it
        // with its wrapper before deciding whether to fetch more.
        itemList.remove(itemList.size() - 1);
        parentWrapperList.remove(parentWrapperList.size() - 1);
        refreshView();
        // Example: with item_cnt 25 and 10 groups left after the removal, a view-type-2 entry
        // becomes position 10 and start_index is 11 - 1 = 10, the number of real groups already
        // loaded.
        if (itemList.size() < item_cnt) {
            GroupItem item = new GroupItem();
            item.setView_type(2);
            itemList.add(item);
            addParentWrapper(item);
            mAdapter.notifyDataSetChanged();
            final int start_index = itemList.size() - 1;
            fetchdata(String.valueOf(start_index), false);
        }
    }

}
