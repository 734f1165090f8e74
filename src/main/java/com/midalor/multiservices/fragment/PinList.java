/*
 * Shows a paged, expandable list of the user's pins, used or unused depending on the "view"
 * argument, and lets unused pins be deleted. fetchdata posts to the list endpoint and turns the
 * JSON array into GroupItem rows, which are kept twice. itemList holds only groups, while
 * parentWrapperList holds a ParentWrapper per group plus any expanded children, and both go into
 * one ExpandableRecyclerviewAdapter. The first response builds the adapter. Later pages come from
 * onLoadMore, which swaps a load-more footer for a loading footer and asks for the next offset. A
 * delete action on a row reaches onClick(String, String), which posts the delete and reopens the
 * unused list on success.
 */
package com.midalor.multiservices.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.midalor.multiservices.interfaces.ActionCallbackInterface;
import com.midalor.multiservices.interfaces.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinList extends Fragment implements View.OnClickListener, OnLoadMoreListener, ActionCallbackInterface {
    private RecyclerView recyclerView;
    /**
     * Group rows in display order. When more pins remain on the server, its last element is a
     * footer row (view type 3 load-more or 2 loading), not a pin.
     */
    List<GroupItem> itemList;
    private ExpandableRecyclerviewAdapter mAdapter;
    int lastExpandedPosition = -1;

    /**
     * Flattened adapter list: one ParentWrapper per group, each followed by its children when it
     * starts expanded. Whenever itemList ends in a footer, the last element here is that footer's
     * wrapper.
     */
    List<Object> parentWrapperList;
    ProgressDialog pg;
    String title = "";
    String view_str = "";
    TextView page_title;
    /**
     * Total pin count taken from the first row's pin_cnt; it is compared with itemList.size() to
     * decide whether another page exists.
     */
    int item_cnt = 0;
    /**
     * True for any view other than UsedPins. Each row then gets a delete child action, and the
     * flag is passed into that ChildItem.
     */
    boolean icon = false;
    TextView txt_noresult;


    public PinList() {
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
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            view_str = bundle.getString("view");
        }
        // Without arguments view_str stays empty, so the screen falls back to the unused list with
        // delete actions.
        if (view_str.equals("UsedPins")) {
            title = getString(R.string.usedpin);
            icon = false;
        } else {
            title = getString(R.string.unusedpin);
            icon = true;
        }


        page_title.setText(title);
        txt_noresult = view.findViewById(R.id.txt_noresult);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pg = new ProgressDialog(getActivity(), R.style.ProgressDialog);
        } else {
            pg = new ProgressDialog(getActivity());
        }
        pg.setMessage(getString(R.string.Loading));
        itemList = new ArrayList<>();
        parentWrapperList = new ArrayList<>();

        // The first page starts at index 0 with isFirstPage true. That builds a fresh adapter,
        // so mAdapter is null until this first response arrives with at least one row.
        fetchdata("0", true);

    }

    /**
     * start_index is sent as the server offset. isFirstPage true means a first load that
     * replaces both lists and creates the adapter. False means appending a page to the existing
     * adapter after the "loading" footer row.
     */
    private void fetchdata(final String start_index, final boolean isFirstPage) {
        pg.setMessage(getString(R.string.Loading));
        pg.show();
        String strUrl = "https://multiservices.example/";
        String path = "admin/";
        String apipath = "getlist.php";
        // The list URL is the base plus admin/getlist.php; deletePin builds its URL the same way
        // with handler/pin.php.
        final String url = strUrl.concat(path).concat(apipath);
        Log.d("url=ss", "u" + url);

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pg.dismiss();
                Activity activity = getActivity();
                // Responses that arrive after the fragment is detached are dropped, because
                // getString and the views need an attached activity; the dialog is dismissed
                // before this check.
                if (activity == null || !isAdded()) return;
                if (isFirstPage) {
                    itemList = new ArrayList<>(); // Reinitialize ArrayList if the data has to be reloaded
                    parentWrapperList = new ArrayList<>();
                }
                //parse data
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // An appended page first drops the loading footer that onLoadMore put at the
                    // end of both lists, so the new rows land where the footer was.
                    if (!isFirstPage) {
                        itemList.remove(itemList.size() - 1);
                        parentWrapperList.remove(parentWrapperList.size() - 1);
                    }
                    if (jsonArray.length() > 0) {
                        txt_noresult.setVisibility(View.GONE);
                        JSONObject jObj = jsonArray.getJSONObject(0);
                        // pin_cnt is read from the first row only and treated as the server-side
                        // total, not the page size. A non-numeric value throws and ends in the
                        // catch below.
                        item_cnt = Integer.parseInt(jObj.getString("pin_cnt"));
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String pid = jsonObject.getString("pid");
                            String pamount = jsonObject.getString("pamount");

                            ArrayList<ChildItem> childItems = new ArrayList<>();

                            // Only the unused view gives a row a child, so used pins get an empty
                            // child list.
                            if (icon) {
                                ChildItem childItem = new ChildItem("Action", "", 1, id, icon,"delete");
                                childItems.add(childItem);
                            }
                            GroupItem item = new GroupItem();
                            item.setName(pid);
                            item.setOtherInfo("₹ " + pamount);
                            item.setId(id);
                            item.setItems(childItems);
                            // regular pin row
                            item.setView_type(0);
                            itemList.add(item);
                            addParentWrapper(item);


                        }
                        // Here itemList.size() counts loaded pins only, since the footer was
                        // removed above. Example: pin_cnt 25 and a first page of 10 gives 25 > 10,
                        // so a load-more footer is added and the list holds 11 entries; once a
                        // third page brings the count to 25, no footer is added.
                        if (item_cnt > itemList.size()) {
                            GroupItem item = new GroupItem();
                            // "load more" footer row
                            item.setView_type(3);
                            itemList.add(item);
                            addParentWrapper(item);
                        }
                        // A first page puts new list objects in place, so a new adapter must be
                        // built around them. Later pages change the same lists the adapter already
                        // holds, so a notify is enough.
                        if (isFirstPage) {
                            setUpAdapter();
                        } else {
                            refreshView();
                            mAdapter.setLoaded();
                        }
                    } else if (isFirstPage) {
                        // An empty first page shows the no-result text; an empty appended page
                        // only ends the loading.
                        txt_noresult.setVisibility(View.VISIBLE);
                    } else {
                        refreshView();
                        mAdapter.setLoaded();
                    }
                } catch (Exception e) {
                    // A parse failure, including a missing key in one row, keeps the rows added
                    // before it. For an appended page the adapter is still refreshed and setLoaded
                    // is called, so scrolling can start another load.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    if (!isFirstPage) {
                        refreshView();
                        mAdapter.setLoaded();
                    }
                }


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                pg.dismiss();
                Log.d("falied", "falied " + error.getMessage());
                Activity activity = getActivity();
                txt_noresult.setVisibility(View.GONE);
                if (activity == null || !isAdded()) return;

                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
                if (!isFirstPage) {
                    // On a failed appended page the loading footer goes back to a load-more footer
                    // (type 3) so the user can retry; onLoadMore removes it again on the next try.
                    itemList.get(itemList.size() - 1).setView_type(3);
                    refreshView();
                    mAdapter.setLoaded();
                }
            }
        }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The user id is read from stored preferences, and an empty string is sent when
                // none is stored.
                String id = Utils.GetPreference(getActivity(), "id", "");
                params.put("Type", "GetPinList");
                params.put("view", view_str);
                params.put("id", id);
                // start_index is the number of pins already loaded, worked out in onLoadMore; the
                // page size comes from Constants.LIMIT.
                params.put("start_index", start_index);
                params.put("limit", Constants.LIMIT);


                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Appends one group to parentWrapperList. When the wrapper reports it starts expanded, its
     * children are inserted right after it, so the flattened list matches what is on screen.
     */
    public void addParentWrapper(GroupItem item) {
        ParentWrapper wrapper = new ParentWrapper(item);
        parentWrapperList.add(wrapper);

        // Make the initially expanded items expanded right at the beginning
        if (wrapper.isInitiallyExpanded()) {
            wrapper.setExpanded(true);
            int childListItemCount = wrapper.getChildItemList().size();
            for (int j = 0; j < childListItemCount; j++) {
                parentWrapperList.add(wrapper.getChildItemList().get(j));
            }
        }
    }

    /**
     * Both lists change in place, so a full notifyDataSetChanged on the current adapter is used.
     * It needs mAdapter, which exists only after a non-empty first page.
     */
    public void refreshView() {
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Runs once per first-page response. The adapter gets the same list objects that later pages
     * append to, and this fragment is registered for load-more and row actions.
     */
    public void setUpAdapter() {

        mAdapter = new ExpandableRecyclerviewAdapter(getActivity(), itemList, parentWrapperList, recyclerView);
        // Expanding and collapsing are handled by the adapter itself; this listener does nothing.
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

        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setActionCallbackListener(this);

    }

    @Override
    public void onClick(View v) {

    }

    // Load more data when list view reaches end
    @Override
    public void onLoadMore() {
        Log.d("clicked", "clicked" + item_cnt + " " + itemList.size());
        // The last entry is the load-more footer. It is removed from both lists before the count
        // check, so itemList.size() equals the loaded pins.
        itemList.remove(itemList.size() - 1);
        parentWrapperList.remove(parentWrapperList.size() - 1);
        refreshView();

        // When every pin is loaded, no row is added, and the footer simply disappears.
        if (itemList.size() < item_cnt) {
            GroupItem item = new GroupItem();
            // "loading" footer row
            item.setView_type(2);
            itemList.add(item);
            addParentWrapper(item);
            mAdapter.notifyDataSetChanged();
            // index equals the number of pins already loaded, because the loading footer was just
            // appended. Example: 10 loaded pins plus the footer make 11 entries, so start_index 10
            // is sent.
            int index = itemList.size() - 1;
            fetchdata(String.valueOf(index), false);

        }


    }

    @Override
    public void onClick(String action,String id) {
        // Actions come from row children through ActionCallbackInterface. Only "delete" is
        // handled; any other action is ignored.
        switch (action){
            case "delete":
                deletePin(id);

                break;
        }
    }

    /**
     * Posts a delete for the pin id to the pin handler. The server's message is shown whatever the
     * result. Only a result of exactly "success" replaces this screen with a new unused-pin list,
     * pushed on the back stack under the tag "dashboard", which reloads from offset 0.
     */
    public void deletePin(final String id) {

        pg.setMessage(getString(R.string.Deleting));
        pg.show();
        String strUrl = "https://multiservices.example/";
        String path = "admin/";
        String apipath = "handler/pin.php";
        final String url = strUrl.concat(path).concat(apipath);
        Log.d("url=", "u" + url);


        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pg.dismiss();
                Activity activity = getActivity();
                if (activity == null || !isAdded()) return;

                try {
                    JSONObject Jobject = new JSONObject(response);
                    String result = Jobject.getString("result");
                    // Both "result" and "message" are required. If either is missing, the parse
                    // throws, a failure toast is shown, and the screen stays as it is.
                    String message = Jobject.getString("message");


                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    Log.d("loginresponse1 ", result);

                    if (result.equals("success")) {

                        // reload the unused pin list

                        Fragment fragment = new PinList();
                        Bundle bundle = new Bundle();

                        bundle.putString("view", "UnusedPins");
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frameContainerdashboard, fragment, "dashboard");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                pg.dismiss();
                Log.d("falied", "falied " + error.getMessage());
                Activity activity = getActivity();
                if (activity == null || !isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }) {

            //Pass Your Parameters here
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The delete is scoped by the stored ClientID, and the pin id is sent as val.
                String ClientID = Utils.GetPreference(getActivity(), "ClientID", "");
                params.put("app", "android");
                params.put("PTask", "delete");
                params.put("ClientID", ClientID);
                params.put("val", id);


                return params;
            }

        };
        requestQueue.add(stringRequest);
    }
}
