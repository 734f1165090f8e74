/*
 * Shows a paged, expandable list of the user's withdrawal records, fetched by POST from a server.
 * initViews sets up the progress dialog and the two lists, then asks fetchdata for the first page
 * at offset "0". Each response turns every record into a GroupItem with four ChildItem detail rows
 * and mirrors it into parentWrapperList through addParentWrapper. The first page builds the
 * adapter, and later pages only notify it. Paging depends on one trailing special row: view type 3
 * offers more records, onLoadMore swaps it for a view type 2 placeholder and fetches the next
 * page, and that page's response removes the placeholder before appending. item_cnt, the total the
 * server reports, decides whether a trailing row is added.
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

public class WithdrawFundHistory extends Fragment implements View.OnClickListener, OnLoadMoreListener {
    private RecyclerView recyclerView;

    int lastExpandedPosition = -1;
    ProgressDialog pg;
    TextView page_title;
    TextView txt_noresult;
    private ExpandableRecyclerviewAdapter mAdapter;
    /**
     * Flat list the adapter draws. It holds one ParentWrapper per group, plus its children when
     * the group starts expanded. It is kept in step with itemList, so removing the last entry from
     * both lists drops the same trailing row.
     */
    List<Object> parentWrapperList;
    List<GroupItem> itemList;
    String title = "", view_str = "";
    /**
     * Total record count reported by the server in the first object of each response. It is
     * compared with itemList.size() to decide whether more pages remain.
     */
    int item_cnt;
    public WithdrawFundHistory() {
        item_cnt=0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expandable_list, container, false);
        initViews(view);
        return view;

    }

    private void initViews(View view) {
        ((MainActivity) getActivity()).showToolbar();
        recyclerView = view.findViewById(R.id.recyclerview);
        page_title = view.findViewById(R.id.page_title);
        page_title.setText(getString(R.string.withdraw_fund_history));
        txt_noresult = view.findViewById(R.id.txt_noresult);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        } else {
            pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));
        itemList = new ArrayList<>();
        parentWrapperList = new ArrayList<>();
        // The first request uses offset "0" and isFirstPage true, so the response replaces both
        // lists and creates the adapter.
        fetchdata("0",true);
    }

    /**
     * start_index is sent as the server offset. isFirstPage picks between resetting the lists and
     * building the adapter, or removing the paging placeholder and refreshing the existing
     * adapter. The progress dialog stays up until one of the two listeners dismisses it.
     */
    private void fetchdata(final String start_index,final boolean isFirstPage) {
        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String url = "https://service-host.example/".concat("admin/").concat("getlist.php");

        Log.d("url=ss", "u" + url);

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest postRequest = new
                StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pg.dismiss();
                        Activity activity = getActivity();
                        // The callback can run after the fragment has left its activity. In that
                        // case all list and view work is skipped, though the dialog has already
                        // been dismissed.
                        if (activity != null && isAdded()) {
                            // New lists are made only for the first page; setUpAdapter, called
                            // further down, is given these fresh fields.
                            if (isFirstPage) {
                                itemList = new ArrayList<>();
                                parentWrapperList = new ArrayList<>();
                            }
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // Only later pages have the type 2 placeholder that onLoadMore
                                // appended, so only they remove one entry from each list. The
                                // removal happens only after the body has parsed as a JSON array.
                                if (!isFirstPage) {
                                    // drop the loading placeholder shown while paging
                                    itemList.remove(itemList.size() - 1);
                                    parentWrapperList.remove(parentWrapperList.size() - 1);
                                }

                                if (jsonArray.length() > 0) {
                                    txt_noresult.setVisibility(View.GONE);

                                    JSONObject jsobj = jsonArray.getJSONObject(0);
                                    // The total comes only from the first object. A non-integer
                                    // value makes parseInt throw, which falls into the catch below
                                    // with a failure toast.
                                    item_cnt = Integer.parseInt(jsobj.getString("total_cnt"));
                                    // Each record becomes a group row, with the date as its name
                                    // and the amount as its other info. Admin charge, amount
                                    // received, status and reject reason become its four detail
                                    // rows.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject Jobject = jsonArray.getJSONObject(i);

                                        String id = Jobject.getString("id");
                                        String date = Jobject.getString("date");
                                        String amount = Jobject.getString("amount");
                                        String admin_charge = Jobject.getString("admin_charge");
                                        String amt_received = Jobject.getString("amt_received");
                                        String status = Jobject.getString("status");
                                        String reject_reason = Jobject.getString("reject_reason");

                                        final ArrayList<ChildItem> childItemList = new ArrayList<>();
                                        ChildItem childItem = new ChildItem("Admin Charge", "₹ " + admin_charge, 1);
                                        childItemList.add(childItem);
                                        ChildItem childItem1 = new ChildItem("Amount Received", "₹ " + amt_received, 1);
                                        childItemList.add(childItem1);
                                        ChildItem childItem2 = new ChildItem("Status", status, 1);
                                        childItemList.add(childItem2);
                                        ChildItem childItem3 = new ChildItem("Reject Reason", reject_reason, 1);
                                        childItemList.add(childItem3);

                                        GroupItem groupItem = new GroupItem();
                                        groupItem.setName(date);
                                        groupItem.setId(id);
                                        groupItem.setOtherInfo("₹ " + amount);
                                        groupItem.setItems(childItemList);
                                        // View type 0 marks an ordinary record row, distinct from
                                        // the 2 (loading placeholder) and 3 (load-more) rows used
                                        // below.
                                        groupItem.setView_type(0);


                                        // Add data to list
                                        itemList.add(groupItem);
                                        addParentWrapper(groupItem);
                                    }
                                    // Example: total_cnt is 25 and the first page brings 10
                                    // records. 10 < 25, so a load-more row is appended and
                                    // itemList holds 11 entries. Once 25 records are held, no row
                                    // is added.
                                    if (item_cnt > itemList.size()) {
                                        // "load more" row
                                        GroupItem groupItem = new GroupItem();
                                        groupItem.setView_type(3);
                                        itemList.add(groupItem);
                                        addParentWrapper(groupItem);
                                    }
                                    if (isFirstPage) {
                                        setUpAdapter();
                                    } else {
                                        refreshView();
                                        mAdapter.setLoaded();
                                    }
                                } else if (isFirstPage) {
                                    txt_noresult.setVisibility(View.VISIBLE);
                                } else {
                                    refreshView();
                                    mAdapter.setLoaded();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                                if (!isFirstPage) {
                                    refreshView();
                                    mAdapter.setLoaded();
                                }
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pg.dismiss();
                        Log.d("falied", "falied " + error.getMessage());
                        Activity activity = getActivity();
                        // The no-result text is hidden on any network failure, even when the
                        // fragment is no longer attached.
                        txt_noresult.setVisibility(View.GONE);

                        if (activity != null && isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                            // On a later page, the trailing type 2 placeholder is turned back into
                            // a type 3 load-more row, so onLoadMore can retry. A failed first page
                            // leaves the list empty.
                            if (!isFirstPage) {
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

                params.put("Type", "GetWithdrawFundHistory");
                params.put("id", id);
                // start_index is the offset of the first record wanted, and the page size comes
                // from Constants.LIMIT.
                params.put("start_index", start_index);
                params.put("limit", Constants.LIMIT);
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    /**
     * Adds the item to parentWrapperList, followed by its children
     * if the item starts out expanded.
     *
     * @param parentObject to be added in ParentWrapper list
     */
    public void addParentWrapper(GroupItem parentObject) {
        ParentWrapper parentWrapper = new ParentWrapper(parentObject);
        parentWrapperList.add(parentWrapper);
        // check if the parent is initiallyExpanded then add child elements too
        if (parentWrapper.isInitiallyExpanded()) {
            parentWrapper.setExpanded(true);
            int childListItemCount = parentWrapper.getChildItemList().size();
            for (int i = 0; i < childListItemCount; i++) {
                parentWrapperList.add(parentWrapper.getChildItemList().get(i));
            }
        }
    }

    /**
     * This method will notifyDatasetchanged of the adapter thus reflecting the changes made in the data object
     * reference pointed by the adapter.
     */
    public void refreshView() {
        // Requires mAdapter, which exists only after a first page has reached setUpAdapter. Every
        // later-page path relies on that.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the adapter for the loaded items and attaches it to the list.
     */
    public void setUpAdapter() {


        // Built once, from the first page's lists. Later pages append to the same itemList and
        // parentWrapperList fields and call refreshView instead of making a new adapter.
        mAdapter = new ExpandableRecyclerviewAdapter(getActivity(), itemList, parentWrapperList, recyclerView);

        // Expanding or collapsing a row needs no extra work in this fragment, so both callbacks
        // are empty.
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
        // onLoadMore below is reached through this registration.
        mAdapter.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View view) {

    }




    @Override
    public void onLoadMore() {
        Log.d("clicked", "clicked" + item_cnt + " " + itemList.size());
        itemList.remove(itemList.size() - 1);
        parentWrapperList.remove(parentWrapperList.size() - 1);
        refreshView();
        // When every record is already held, the load-more row simply disappears and no request is
        // made.
        if (itemList.size() < item_cnt) {
            // loading placeholder row
            GroupItem groupItem = new GroupItem();
            groupItem.setView_type(2);
            itemList.add(groupItem);
            addParentWrapper(groupItem);
            mAdapter.notifyDataSetChanged();
            int index = itemList.size() - 1;
            fetchdata(String.valueOf(index),false);
        }
    }
}
