/*
 * Shows the user's pin-generation history as expandable rows and fetches it page by page.
 * fetchdata posts a start index and Constants.LIMIT, then turns each element of the JSON array
 * reply into a GroupItem with three ChildItems. Two lists run side by side: itemList holds the
 * groups, and parentWrapperList is the flat list the adapter displays. While the server's total
 * exceeds the rows loaded, a data-less footer item of view type 3 ends both lists. onLoadMore
 * swaps that footer for a view type 2 placeholder and requests the next page, whose reply removes
 * the placeholder before appending.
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

public class PinGenerationList extends Fragment implements  View.OnClickListener,OnLoadMoreListener {

    private RecyclerView recyclerView;
    private ExpandableRecyclerviewAdapter mAdapter;

    int lastExpandedPosition = -1;
    /**
     * Flat list for the adapter: one ParentWrapper per group, followed by its children when it
     * starts expanded. Whenever the code removes the tail, the last entry is expected to be the
     * footer or placeholder.
     */
    List<Object> parentWrapperList;
    /**
     * Group items in display order, possibly ending with one footer or placeholder item that
     * carries no data.
     */
    List<GroupItem> itemList;

    String title = "",view_str = "";
    TextView page_title;

    ProgressDialog pg;
    TextView txt_noresult;
    /**
     * Server-reported total row count, taken from the first element of each non-empty page and
     * compared with the number of real rows in itemList.
     */
    int item_cnt = 0;

    public PinGenerationList() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_expandable_list, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        ((MainActivity) getActivity()).showToolbar();
        recyclerView = view.findViewById(R.id.recyclerview);
        page_title = view.findViewById(R.id.page_title);


        page_title.setText(getString(R.string.pin_generation));

        txt_noresult =view.findViewById(R.id.txt_noresult);


        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            pg =new ProgressDialog(getActivity(),R.style.ProgressDialog);
        }
        else
        {
            pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));


        itemList = new ArrayList<>();
        parentWrapperList = new ArrayList<>();
        // The first page starts at index 0 and is the one that builds the adapter.
        fetchdata("0", true);


    }

    private void fetchdata(final String start_index, final boolean isFirstPage) {

        pg.setMessage(getString(R.string.Loading));
        pg.show();

        String method= "getlist.php";
        String URL = "https://pinservice.example/".concat("admin/").concat(method);
        Log.d("url=ss","u"+URL);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        pg.dismiss();
                        Activity activity=getActivity();
                        if(activity!=null && isAdded()) {

                            // A first-page reply starts both lists afresh instead of appending to
                            // them.
                            if (isFirstPage) {
                                itemList = new ArrayList<>();
                                parentWrapperList = new ArrayList<>();
                            }
                            try {
                                JSONArray jArray;
                                jArray = new JSONArray(response);

                                // A later page first drops the placeholder row that onLoadMore
                                // appended, so the new rows follow the last real one.
                                if(!isFirstPage){
                                    itemList.remove(itemList.size()-1);
                                    parentWrapperList.remove(parentWrapperList.size()-1);
                                }

                                if(jArray.length() > 0){

                                    txt_noresult.setVisibility(View.GONE);

                                    // total_cnt is read only from the first element, and every
                                    // non-empty page refreshes item_cnt.
                                    JSONObject jsonObject =jArray.getJSONObject(0);
                                    String total_cnt = jsonObject.getString("total_cnt");
                                    item_cnt = Integer.parseInt(total_cnt);

                                    // create the items in the list
                                    for(int i = 0;i < jArray.length(); i++){

                                        JSONObject jsonObject2 =jArray.getJSONObject(i);

                                        // getString throws if any key is missing, which sends the
                                        // rest of the page to the catch block; rows already added
                                        // from this page stay in both lists.
                                        String id = jsonObject2.getString("id");
                                        String date = jsonObject2.getString("date");
                                        String pid = jsonObject2.getString("pid");
                                        String userID= jsonObject2.getString("userID");
                                        String pamount = jsonObject2.getString("pamount");
                                        String status = jsonObject2.getString("status");
                                        String reject_reason = jsonObject2.getString("reject_reason");



                                        ArrayList<ChildItem> childItems =new ArrayList<ChildItem>();

                                        // Each row expands to three label/value children in a
                                        // fixed order: Date, Status, then Reject Reason.
                                        ChildItem childItem =new ChildItem("Date", date,1);
                                        childItems.add(childItem);

                                        ChildItem childItem1 =new ChildItem("Status", status,1);
                                        childItems.add(childItem1);

                                        ChildItem childItem2 =new ChildItem("Reject Reason",reject_reason,1);
                                        childItems.add(childItem2);

                                        GroupItem item =new GroupItem();
                                        item.setName(pid);
                                        item.setOtherInfo("₹ "+pamount);
                                        item.setId(id);
                                        item.setItems(childItems);
                                        item.setView_type(0);
                                        itemList.add(item);

                                        addParentWrapper(item);

                                    }

                                    //add View More
                                    if (item_cnt > itemList.size()) {
                                        // Example: total_cnt 25 with 10 rows loaded gives 25 > 10,
                                        // so a view type 3 footer is appended. Once all 25 rows
                                        // are loaded, none is added.
                                        GroupItem groupItemadd = new GroupItem();
                                        groupItemadd.setView_type(3);
                                        itemList.add(groupItemadd);
                                        addParentWrapper(groupItemadd);
                                    }

                                    // Only the first page creates the adapter. Later pages update
                                    // the same lists in place, then refresh and call setLoaded.
                                    if (isFirstPage) {

                                        setUpAdapter();
                                    }
                                    else {
                                        refreshView();
                                        mAdapter.setLoaded();
                                    }
                                }
                                else if (isFirstPage) {
                                    // An empty first page shows the no-result text and never
                                    // creates the adapter.
                                    txt_noresult.setVisibility(View.VISIBLE);
                                } else {
                                    refreshView();
                                    mAdapter.setLoaded();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                                // A later page that fails to parse still refreshes the list and
                                // calls setLoaded, as the success paths do.
                                if (!isFirstPage) {
                                    refreshView();
                                    mAdapter.setLoaded();
                                }
                            }

                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        pg.dismiss();
                        Log.d("falied","falied "+error.getMessage());
                        Activity activity=getActivity();
                        txt_noresult.setVisibility(View.GONE);
                        if(activity!=null && isAdded()) {

                            Toast.makeText(getActivity(),getString(R.string.failed), Toast.LENGTH_SHORT).show();
                            if (!isFirstPage) {
                                // On a network failure for a later page, the placeholder at the
                                // tail becomes a view type 3 footer again, turning it back into
                                // the View More row.
                                itemList.get(itemList.size() - 1).setView_type(3);
                                refreshView();
                                mAdapter.setLoaded();
                            }
                        }
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // The stored id and start_index select the page, and limit is the shared
                // Constants.LIMIT page size.
                String id= Utils.GetPreference(getActivity(), "id", "");

                params.put("Type","GetPinGenerationList");
                params.put("id",id);
                params.put("start_index",start_index);
                params.put("limit",Constants.LIMIT);


                return params;
            }

        };

        requestQueue.add(stringRequest);
    }


    /**
     * Wraps a group for the adapter. When the wrapper reports itself initially expanded, it is
     * marked expanded and its children are inserted right after it, keeping the flat list in
     * display order.
     */
    public void addParentWrapper(GroupItem groupItem){
        ParentWrapper parentWrapper = new ParentWrapper(groupItem);

        parentWrapperList.add(parentWrapper);

        if (parentWrapper.isInitiallyExpanded()) {
            parentWrapper.setExpanded(true);
            int childListItemCount = parentWrapper.getChildItemList().size();
            for (int j = 0; j < childListItemCount; j++) {
                parentWrapperList.add(parentWrapper.getChildItemList().get(j));
            }
        }

    }
    public void refreshView(){
        mAdapter.notifyDataSetChanged();

    }
    /**
     * Runs once, on the first non-empty page. The adapter is given itemList and parentWrapperList,
     * which later pages change in place before calling notifyDataSetChanged.
     */
    public void setUpAdapter(){

        mAdapter = new ExpandableRecyclerviewAdapter(getActivity(), itemList, parentWrapperList,recyclerView);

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


    /**
     * Example: 10 rows plus the footer with a total of 25. Removing the footer leaves 10; since 10
     * < 25, a view type 2 placeholder is appended and the next page is requested from start_index
     * 11 - 1 = 10, the count of real rows.
     */
    @Override
    public void onLoadMore() {
        Log.d("clicked","clicked"+item_cnt+" "+itemList.size());

        // Removes the tail of both lists, expected to be the View More footer. If all rows are
        // already loaded, nothing is added back and no request is made.
        itemList.remove(itemList.size() - 1);
        parentWrapperList.remove(parentWrapperList.size() - 1);
        refreshView();

        if (itemList.size() < item_cnt) {

            GroupItem groupItemadd = new GroupItem();
            groupItemadd.setView_type(2);
            itemList.add(groupItemadd);
            addParentWrapper(groupItemadd);

            mAdapter.notifyDataSetChanged();

            int start_index = itemList.size() - 1;
            //Load more data for reyclerview
            fetchdata(String.valueOf(start_index), false);
        }

    }
}
