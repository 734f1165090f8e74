/*
 * Shows the signed-in user's PIN transfers as an expandable list that is loaded page by page from
 * a server by POST. Creating the view calls fetchdata for offset "0", and each response builds one
 * group row per transfer, with a single child row for the recipient. Each row goes into itemList
 * and is mirrored into parentWrapperList through addParentWrapper, and both lists are shared with
 * the adapter. The end of both lists may hold a "load more" row (view type 3), which the adapter
 * reports through onLoadMore. That row is then swapped for a loading row (type 2) until the next
 * page replaces it.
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

public class PinTransferList extends Fragment implements View.OnClickListener , OnLoadMoreListener {


    TextView txt_noresult,page_title;
    ProgressDialog pg;
    /**
     * Holds only the group rows, including a trailing placeholder row when one is showing; its
     * size counts rows loaded so far.
     */
    List<GroupItem> itemList;
    /**
     * Flattened display list of wrappers, with the children of expanded groups inserted after
     * them; it must stay in step with itemList at its last entry.
     */
    List<Object> parentWrapperList;
    private RecyclerView recyclerView;
    private ExpandableRecyclerviewAdapter mAdapter;
    int lastExpandedPosition = -1;
    String title = "";
    String view_str = "";
    /**
     * Total number of transfers on the server, read from the first row of each non-empty response.
     */
    int item_cnt = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expandable_list, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {

                ((MainActivity) getActivity()).showToolbar();
        recyclerView = v.findViewById(R.id.recyclerview);
                page_title = v.findViewById(R.id.page_title);

        page_title.setText(getString(R.string.transfer_pin));
        txt_noresult = v.findViewById(R.id.txt_noresult);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(),R.style.ProgressDialog);
        }else {
            pg = new ProgressDialog(getActivity());
        }

        pg.setMessage(getString(R.string.Loading));

        itemList = new ArrayList<>();
        parentWrapperList = new ArrayList<>();
            // The first page starts at offset zero and builds the adapter once it arrives.
            fetchdata("0",true);

    }

    /**
     * start_index is the server offset of the first row wanted; isFirstPage decides whether the
     * lists are rebuilt and the adapter created, or the existing adapter is only refreshed.
     */
    private void fetchdata(final String start_index, final boolean isFirstPage) {


            pg.setMessage(getString(R.string.Loading));
            pg.show();



        String url = "https://pinservice.example/"+"admin/"+"getlist.php";
        Log.d("url=ss","u"+url);
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before the attach check, so it is closed even when the
                // fragment has left its activity.
                pg.dismiss();

                Activity activity = getActivity();
                if (activity != null && isAdded()) {

                    // A first page rebuilds both lists; setUpAdapter later hands these new lists
                    // to the new adapter.
                    if (isFirstPage){
                        itemList = new ArrayList<>();
                        parentWrapperList = new ArrayList<>();
                    }

                    try {
                        JSONArray rows = new JSONArray(response);

                        // drop the loading placeholder added by onLoadMore
                        if (!isFirstPage) {
                            // Assumes onLoadMore left a single loading row at the end of each
                            // list.
                            itemList.remove(itemList.size() - 1);
                            parentWrapperList.remove(parentWrapperList.size() - 1);
                        }

                        if (rows.length() > 0) {
                            txt_noresult.setVisibility(View.GONE);

                            JSONObject firstRow = rows.getJSONObject(0);
                            // A missing key or a non-numeric total throws here and is handled by
                            // the catch below.
                            item_cnt = Integer.parseInt(firstRow.getString("total_cnt"));
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject obj = rows.getJSONObject(i);

                                String id = obj.getString("id");
                                String pid = obj.getString("pid");
                                String pamount = obj.getString("pamount");
                                String transfer_to = obj.getString("transfer_to");

                                ArrayList<ChildItem> childItemList = new ArrayList<>();
                                final ChildItem childItem = new ChildItem("Transfered To", transfer_to, 1);
                                childItemList.add(childItem);


                                final GroupItem item = new GroupItem();
                                item.setName(pid);
                                item.setOtherInfo("₹ " + pamount);
                                item.setId(id);
                                item.setItems(childItemList);
                                item.setView_type(0);
                                itemList.add(item);
                                addParentWrapper(item);

                            }



                            // more items on the server: append a "load more" row
                            if (item_cnt > itemList.size()) {
                                // With 25 on the server and 10 rows loaded, 25 > 10 adds a
                                // load-more row. The next page then runs from offset 10, and after
                                // it 25 > 20 adds the row again. At 25 rows no row is added.
                                final GroupItem item = new GroupItem();
                                item.setView_type(3);
                                itemList.add(item);
                                addParentWrapper(item);
                            }
                            // Later pages only refresh, because the adapter already holds these
                            // same list objects.
                            if (isFirstPage) {
                                setUpAdapter();
                            } else {
                                refreshView();
                                mAdapter.setLoaded();
                            }
                        } else if (isFirstPage) {

                            txt_noresult.setVisibility(View.VISIBLE);

                        } else {
                            // An empty later page still has to refresh and end the adapter's
                            // loading state, since its placeholder was already removed.
                            refreshView();
                            mAdapter.setLoaded();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        // As in the other branches, a later page ends the request with a refresh
                        // and setLoaded, so the adapter can ask for more again.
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
                Log.d("falied","falied "+ error.getMessage());
                Activity activity = getActivity();
                // After a failed request the "no result" text is hidden and a toast reports the
                // failure; a failed page turns its loading row back into "load more".
                txt_noresult.setVisibility(View.GONE);
                if (activity != null && isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    if (!isFirstPage) {
                        // Turning the loading row back into a load-more row lets the user retry
                        // from the same offset. The wrapper is left in place, so the two lists
                        // keep the same length.
                        itemList.get(itemList.size() - 1).setView_type(3);
                        refreshView();
                        mAdapter.setLoaded();
                    }
                }

            }
        })
          {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Falls back to an empty id when no "id" preference is stored.
                String id = Utils.GetPreference(getActivity(), "id", "");

                params.put("Type",  "GetPinTransferList");
                params.put( "id",   id);
                // The server returns up to Constants.LIMIT rows, starting at this offset.
                params.put("start_index",start_index);
                params.put("limit",Constants.LIMIT);

                return params;
            }
        };
            requestQueue.add(stringRequest);

    }



    /**
     * When the wrapper reports that it starts expanded, its children follow it directly in
     * parentWrapperList, so one group with one child adds two entries. Placeholder rows have no
     * other entries after them, which is what the removals of the last entry rely on.
     */
    public void addParentWrapper(GroupItem groupItem) {
        ParentWrapper wrapper = new ParentWrapper(groupItem);
        parentWrapperList.add(wrapper);
        if (wrapper.isInitiallyExpanded()) {
            wrapper.setExpanded(true);
            int childListItemCount = wrapper.getChildItemList().size();
            for (int j = 0; j < childListItemCount; j++) {
                parentWrapperList.add(wrapper.getChildItemList().get(j));
            }
        }

    }

    /**
     * Redraws the whole list rather than only the changed range.
     */
    public void refreshView() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    public void setUpAdapter() {

        // The adapter works on the fragment's own lists, so later changes to them show up after
        // notifyDataSetChanged.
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


        // The load-more row calls back into onLoadMore.
        mAdapter.setOnLoadMoreListener(this);


    }

    @Override
    public void onLoadMore() {
        Log.d("clicked", "clicked"+item_cnt +" "+itemList.size());
        // Removes the load-more row from both lists before deciding whether another page exists.
        itemList.remove(itemList.size() - 1);
        parentWrapperList.remove(parentWrapperList.size() - 1);
        refreshView();
        // If every row is already loaded, nothing more is added and no request is sent.
        if (itemList.size() < item_cnt) {


            final GroupItem item = new GroupItem();
            item.setView_type(2);
            itemList.add(item);
            addParentWrapper(item);
            mAdapter.notifyDataSetChanged();
            // The loading row sits at index itemList.size() - 1, which equals the number of real
            // rows loaded, so this is the next server offset. With 10 rows loaded, the next
            // request starts at 10.
            int start = itemList.size() - 1;
            fetchdata(String.valueOf(start),false);
        }
    }

}
