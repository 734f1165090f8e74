/*
 * Shows a product list in a RecyclerView where each item's viewtype string picks the row kind:
 * product card, progress bar, load-more row or advertisement slider header. The constructor
 * attaches a scroll listener that calls onLoadMoreListener near the end of the list and then
 * blocks further calls until setLoaded. Binding a header row sets up its ViewPager with dot
 * indicators and starts one self-reposting runnable that advances the slider;
 * onDetachedFromRecyclerView removes it. Product taps go to the ProductOnClickListener set by the
 * caller.
 */
package com.midalor.multiservices.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midalor.multiservices.Model.ProductModel;
import com.midalor.multiservices.R;
import com.midalor.multiservices.interfaces.OnLoadMoreListener;
import com.midalor.multiservices.interfaces.ProductOnClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.MyHolder> {

    /**
     * Rows in display order; each item's getViewtype value selects its layout through
     * getItemViewType.
     */
    List<ProductModel> productList;
    public static final int MAIN_VIEW = 0;
    public static final int PROGRESSBAR = 1;
    public static final int LOADMORE = 2;
    public static final int HEADER_VIEW = 3;
    public static final int FOOTER_VIEW = 4;
    Context context;
    FragmentTransaction transaction;
    RecyclerView recyclerView;
    ProgressDialog pg;
    ViewPageAdapter viewPageAdapter;
    View view;
    /**
     * The pager of the last bound header row; the slider runnable moves this one.
     */
    ViewPager viewPager;
    ProductOnClickListener productOnClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Load more starts once the last visible position is within this many rows of the end.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from a load-more request until the caller calls setLoaded; stops the scroll listener
     * from firing onLoadMore again on every scroll step.
     */
    private boolean isLoading;

    public void setProductOnClickListener(ProductOnClickListener productOnClickListener) {
        this.productOnClickListener = productOnClickListener;
    }


    public ProductAdapter(RecyclerView recyclerView, Context context, List<ProductModel> productList, FragmentTransaction transaction, ProgressDialog pg, ViewPageAdapter viewPageAdapter) {
        this.productList = productList;
        this.context = context;
        this.pg = pg;
        this.viewPageAdapter = viewPageAdapter;
        this.recyclerView = recyclerView;
        this.transaction = transaction;

        // The RecyclerView must already use a LinearLayoutManager or a subclass, or this cast
        // throws; with no manager set the value is null and the scroll check below is skipped.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (linearLayoutManager != null) {
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            // With 20 rows, last visible position 15 gives 20 <= 20 and triggers a
                            // load; position 14 gives 20 <= 19 and does not.
                            if (!isLoading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so loading stays
                                // blocked until setLoaded is called.
                                isLoading = true;
                            }
                        }


                    }
                });
    }

    @Override
    public int getItemViewType(int position) {
        // Viewtype "0" maps to MAIN_VIEW, "1" to PROGRESSBAR, "3" to HEADER_VIEW, and any other
        // value, including "2", to LOADMORE, so every position gets a type that onCreateViewHolder
        // has a case for.
        return productList.get(position).getViewtype().equals("0") ? MAIN_VIEW : productList.get(position).getViewtype().equals("1") ? PROGRESSBAR : productList.get(position).getViewtype().equals("3") ? HEADER_VIEW : LOADMORE;
    }

    @Override
    public int getItemCount() {
        return productList == null ? 0 : productList.size();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = null;
        switch (viewType) {
            case MAIN_VIEW:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_product, parent, false);
                break;
            case PROGRESSBAR:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.progressbar, parent, false);
                break;
            case LOADMORE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loadmore, parent, false);
                break;
            case HEADER_VIEW:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.advertise_slider_view, parent, false);
                break;

        }
        // MyHolder looks up every id in every layout; ids absent from the inflated layout leave
        // null fields, so each row kind only touches the fields its own layout has.
        return new MyHolder(view);

    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        onLoadMoreListener = mOnLoadMoreListener;
    }

    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Index of the slide the runnable last showed, kept in a one-element array; it starts at -1 so
     * the first run moves to slide 0.
     */
    private int[] pagerIndex = new int[]{-1};

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        final ProductModel product = productList.get(position);
        // Only product rows and header rows are filled in; progress and load-more rows show their
        // layouts as inflated.
        if (product.getViewtype().equals("0")) {
            holder.txt_name.setText(product.getName());
            holder.price.setText(
                    "₹ " + product.getSale_price());
            holder.product_orgprice.setText("₹ " + product.getPrice());
            // The original price is drawn struck through by adding the flag to the existing paint
            // flags.
            holder.product_orgprice.setPaintFlags(holder.product_orgprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txt_bv.setText(" ₹ " + product.getBv());

            try {
                // A discount of "12.5" shows "12.5%"; "0", a negative value, null or text that
                // does not parse as a float hides the discount badge.
                Float disc = Float.parseFloat(product.getDisc_perc());
                if (disc > 0) {
                    holder.product_disc.setText(product.getDisc_perc() + "%");
                    holder.disc_layout.setVisibility(View.VISIBLE);
                } else {
                    holder.disc_layout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                holder.disc_layout.setVisibility(View.GONE);
            }

            if (!product.getImage().equals("")) {
                // The image field may list several names separated by commas; for "a.jpg,b.jpg"
                // only a.jpg is loaded, appended to the upload folder path.
                String img_arr[] = product.getImage().split(",");
                String imgUrl = "http://shop.example/admin/Upload/" + img_arr[0];
                Picasso.with(context).load(imgUrl).into(holder.imgView);
            } else {
                holder.imgView.setImageResource(R.drawable.image_not_found);
            }

            // A listener must be set with setProductOnClickListener before a card is tapped; the
            // click passes the product bound to this row.
            holder.card_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    productOnClickListener.onClick(product);

                }
            });

        } else if (product.getViewtype().equals("3")) {
            holder.viewPager.setAdapter(viewPageAdapter);
            // Kept in a field so the slider runnable moves the pager bound here.
            viewPager = holder.viewPager;
            if (viewPageAdapter.getCount() > 0) {
                holder.slider_main.setVisibility(View.VISIBLE);

                // Old dots are removed first so rebinding a recycled header does not add a second
                // set.
                holder.sliderDotspanel.removeAllViews();
                final ImageView[] dots = new ImageView[viewPageAdapter.getCount()];
                for (int i = 0; i < viewPageAdapter.getCount(); i++) {
                    dots[i] = new ImageView(context);
                    dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.setMargins(8, 0, 8, 0);

                    holder.sliderDotspanel.addView(dots[i], params);
                }

                if (viewPageAdapter.getCount() > 0) {
                    dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));
                }

                // Clearing first keeps one page listener per pager when the header is bound again.
                holder.viewPager.clearOnPageChangeListeners();
                holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // All dots are reset before the selected one is lit; the length check
                        // skips lighting when the page index has no matching dot.
                        for (int i = 0; i < dots.length; i++) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));
                        }
                        if (dots.length > position) {
                            dots[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot));
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // start the auto-slide loop only once
                if (sliderBindCount == 0) {
                    runnable.run();
                }
                // Counts header binds; only the first bind starts the runnable, so rebinds do not
                // post a second chain that would advance the pager twice as often.
                sliderBindCount++;
            } else {
                // With no slides the whole slider area is hidden and the runnable is not started.
                holder.slider_main.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Uses the Looper of the thread that creates the adapter; every repost of the runnable runs
     * there.
     */
    Handler handler = new Handler();

    int delay = 3000; //milliseconds
    int sliderBindCount = 0;
    /**
     * Moves the slider one page every 3000 ms, wrapping to 0 after the last; it reposts itself
     * until the adapter leaves its RecyclerView.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pagerIndex[0]++;

            // With 3 slides the index goes from -1 to 0, then 1 and 2, and from 3 back to 0.
            if (pagerIndex[0] >= viewPageAdapter.getCount()) {
                pagerIndex[0] = 0;
            }
            if (pagerIndex.length > 0) {
                viewPager.setCurrentItem(pagerIndex[0]);
                handler.postDelayed(this, delay);
            }


        }
    };

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Removing the pending post ends the slider loop once the adapter leaves the RecyclerView.
        handler.removeCallbacks(runnable);
    }

    /**
     * One holder type serves every row kind; which of its fields are non-null depends on the
     * layout inflated for that row.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        ImageView imgView;
        TextView txt_name;
        TextView price, txt_bv;
        CardView card_main;
        TextView details, product_disc, product_orgprice;
        ViewPager viewPager;
        LinearLayout sliderDotspanel;
        RelativeLayout slider_main;
        LinearLayout disc_layout;

        public MyHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress);
            imgView = itemView.findViewById(R.id.imgproduct);
            txt_name = itemView.findViewById(R.id.imgtitle);
            txt_bv = itemView.findViewById(R.id.bv);
            price = itemView.findViewById(R.id.productprice);
            card_main = itemView.findViewById(R.id.card_main);
            details = itemView.findViewById(R.id.viewDetail);
            viewPager = itemView.findViewById(R.id.advertiseViewPager);
            sliderDotspanel = itemView.findViewById(R.id.sliderdots);
            slider_main = itemView.findViewById(R.id.imageslideradvertisepage);
            disc_layout = itemView.findViewById(R.id.disc_layout);
            product_disc = itemView.findViewById(R.id.product_disc);
            product_orgprice = itemView.findViewById(R.id.product_orgprice);
        }
    }

}
