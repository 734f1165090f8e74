/*
 * Shows a paged, expandable history of levels reached by the userID kept in preferences. Each
 * level row opens into its group, leg, total business, payout and reward. Paging matches the
 * downline screen: offset 0 is requested on view creation, and each Volley reply is turned into
 * GroupItem rows. These go both into itemList and into the flat wrapper list the adapter shows. A
 * view-type-3 row is kept at the end while total_cnt exceeds the loaded rows. onLoadMore replaces
 * it with a view-type-2 placeholder that the next reply removes before appending.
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

public class LevelAchieved extends Fragment implements View.OnClickListener, OnLoadMoreListener {
    private RecyclerView recyclerView;
    int lastExpandedPosition = -1;
    /**
     * Loaded rows in order, plus any trailing paging row; its size gives the next offset and the
     * has-more test.
     */
    List<GroupItem> itemList;
    private ExpandableRecyclerviewAdapter mAdapter;
    String title = "";
    String view_str = "";
    TextView page_title, txt_noresult;
    /**
     * Flat list given to the adapter: a wrapper per group, with the group's children after it when
     * it starts expanded.
     */
    List<Object> parentWrapperList;
    ProgressDialog pg;
    /**
     * Total row count reported by the server in total_cnt; stays 0 until a non-empty reply
     * arrives.
     */
    int item_cnt = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expandable_list, container, false);
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        page_title = view.findViewById(R.id.page_title);

        // Sets the heading of the shared list layout for this screen.
        page_title.setText(getString(R.string.level_achieved));

        txt_noresult = view.findViewById(R.id.txt_noresult);
        ((MainActivity) getActivity()).showToolbar();

        // The themed dialog is used only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        } else {
            pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));
        itemList = new ArrayList();
        parentWrapperList = new ArrayList();
        // Initial request at offset 0 as the first page, which builds the lists and creates the
        // adapter; mAdapter is null until it returns.
        fetchdata("0", true);


    }

    /**
     * Sends one page request at start_index and folds the reply into the shared lists. A later
     * page assumes the view-type-2 placeholder from onLoadMore is the last entry in both lists.
     * Every later-page path releases the adapter's loading state with setLoaded.
     */
    private void fetchdata(final String start_index, final boolean isFirstPage) {
        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String url = "https://api-host.example/".concat("admin/").concat("getlist.php");
        Log.d("url=ss", "u" + url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closes the dialog first, whether or not the fragment is still attached.
                pg.dismiss();
                Activity activity = getActivity();
                if (activity != null) {
                    // Nothing below runs once the fragment is detached, since views and getString
                    // need an attached fragment.
                    if (isAdded()) {
                        // A first page always starts from new lists, later passed to the adapter
                        // in setUpAdapter.
                        if (isFirstPage) {
                            itemList = new ArrayList();
                            parentWrapperList = new ArrayList();
                        }
                        try {
                            JSONArray data = new JSONArray(response);
                            if (!isFirstPage) {
                                // Takes off the view-type-2 placeholder so the new rows follow the
                                // previously loaded ones directly.
                                itemList.remove(itemList.size() - 1);
                                parentWrapperList.remove(parentWrapperList.size() - 1);
                            }
                            if (data.length() > 0) {
                                txt_noresult.setVisibility(View.GONE);
                                JSONObject firstRow = data.getJSONObject(0);
                                // Only the first row's total_cnt is used; a missing or non-numeric
                                // value throws into the catch below.
                                item_cnt = Integer.parseInt(firstRow.getString("total_cnt"));
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject o = data.getJSONObject(i);
                                    String level = o.getString("level");
                                    String group = o.getString("group");
                                    String leg = o.getString("leg");
                                    String total_business = o.getString("total_business");
                                    String payout_amt = o.getString("payout_amt");
                                    String reward = o.getString("reward");

                                    // Five child rows per level, shown as Group, Leg, Total
                                    // Business, Payout, Reward, each built with third argument 1.
                                    ArrayList<ChildItem> childItemList = new ArrayList<>();

                                    ChildItem childItem1 = new ChildItem("Group", group, 1);

                                    childItemList.add(childItem1);

                                    ChildItem childItem2 = new ChildItem("Leg", leg, 1);

                                    childItemList.add(childItem2);


                                    ChildItem childItem3 = new ChildItem("Total Business", total_business, 1);

                                    childItemList.add(childItem3);

                                    ChildItem childItem4 = new ChildItem("Payout", payout_amt, 1);

                                    childItemList.add(childItem4);

                                    ChildItem childItem5 = new ChildItem("Reward", reward, 1);

                                    childItemList.add(childItem5);
                                    GroupItem item = new GroupItem();
                                    // Every row has the fixed name Level and an empty id; the
                                    // level value from the reply is shown as the other info.
                                    item.setName("Level");
                                    item.setId("");
                                    item.setOtherInfo(level);
                                    item.setItems(childItemList);
                                    // View type 0 is a real level row, apart from paging rows 2
                                    // and 3.
                                    item.setView_type(0);

                                    itemList.add(item);
                                    addParentWrapper(item);


                                }
                                // Example: total_cnt 12 with 10 rows loaded means 12 > 10, so a
                                // view-type-3 row is added and itemList has 11 entries; when all
                                // 12 are loaded no trailer is added.
                                if (item_cnt > itemList.size()) {
                                    GroupItem item = new GroupItem();
                                    item.setView_type(3);

                                    itemList.add(item);
                                    addParentWrapper(item);
                                }
                                // The adapter is built only for the first page; later pages edit
                                // the same lists, redraw, and call setLoaded.
                                if (isFirstPage) {
                                    setUpAdapter();
                                } else {
                                    refreshView();
                                    mAdapter.setLoaded();
                                }


                            } else if (isFirstPage) {
                                // Empty first reply: show the no-result text. Empty later reply:
                                // just redraw, leaving no trailing row.
                                txt_noresult.setVisibility(View.VISIBLE);
                            } else {
                                refreshView();
                                mAdapter.setLoaded();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                            // A parse error on a later page still redraws and releases the loading
                            // state.
                            if (!isFirstPage) {
                                refreshView();
                                mAdapter.setLoaded();
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pg.dismiss();
                Log.d("falied", "falied " + error.getMessage());
                Activity activity = getActivity();
                // Any network error hides the no-result text, before the attach check.
                txt_noresult.setVisibility(View.GONE);

                if (activity != null) {
                    if (isAdded()) {

                        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        if (!isFirstPage) {
                            // The last entry is the view-type-2 placeholder; switching it to view
                            // type 3 restores the trailer, so a later onLoadMore removes it and
                            // retries from the same offset.
                            itemList.get(itemList.size() - 1).setView_type(3);
                            refreshView();
                            mAdapter.setLoaded();
                        }
                    }

                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to list url
                Map<String, String> params = new HashMap<String, String>();

                // Read when Volley builds the POST body; an empty string is sent if no userID is
                // stored.
                String userID = Utils.GetPreference(getActivity(), "userID", "");
                params.put("Type", "GetLevelHistory");
                params.put("userID", userID);
                params.put("start_index", start_index);
                // start_index counts the real rows already loaded; limit is the page size from
                // Constants.
                params.put("limit", Constants.LIMIT);

                return params;
            }


        };
        requestQueue.add(stringRequest);


    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Adds the group's wrapper to the display list. When the wrapper says it starts expanded, it
     * is set expanded and its children are appended right after it, keeping each group's visible
     * children next to their header.
     */
    public void addParentWrapper(GroupItem group_item) {
        ParentWrapper header = new ParentWrapper(group_item);
        parentWrapperList.add(header);
        if (header.isInitiallyExpanded()) {
            header.setExpanded(true);
            final int childListItemCount = header.getChildItemList().size();
            for (int i = 0; i < childListItemCount; ++i) {
                parentWrapperList.add(header.getChildItemList().get(i));
            }
        }

    }

    /**
     * Needs setUpAdapter to have run, since mAdapter is used directly.
     */
    public void refreshView() {
// Notify any registered observers that the data
// set has changed.

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs once, from the first reply, once both lists hold that page and any trailing row.
     */
    public void setUpAdapter() {
        /**
         * this takes the flat unfiltered list of items as well as the
         * accordion-wrapped list
         * and creates a RecyclerView adapter that handles all of the rendering
         * and interaction for this list of accordions
         */
        mAdapter = new ExpandableRecyclerviewAdapter(getActivity(),
                itemList, parentWrapperList, recyclerView);
        // Expand and collapse callbacks are registered with empty bodies.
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
        // Lets the adapter call onLoadMore below when it wants the next page.
        mAdapter.setOnLoadMoreListener(this);

    }

    @Override
    public void onLoadMore() {

        Log.d("clicked", "clicked" + item_cnt + " " + itemList.size());


        itemList.remove(itemList.size() - 1);
        parentWrapperList.remove(parentWrapperList.size() - 1);
        refreshView();
        // With all rows loaded, the trailer has just been removed and no request follows.
        if (itemList.size() < item_cnt) {
            GroupItem groupItem = new GroupItem();
            groupItem.setView_type(2);
            itemList.add(groupItem);
            addParentWrapper(groupItem);
            mAdapter.notifyDataSetChanged();
            int start_index = itemList.size() - 1;
            // isFirstPage false makes the reply strip the placeholder instead of resetting the
            // lists.
            fetchdata(String.valueOf(start_index), false);
        }
    }
}
