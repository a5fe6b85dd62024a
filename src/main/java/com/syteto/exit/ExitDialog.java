/*
 * Builds the exit confirmation dialog: a confirm button that dismisses it and finishes the host
 * activity, a cancel button that only dismisses it, and, when MainActivity.offers is not empty, a
 * promoted app list. The offers are shuffled and split, with the first five going to a horizontal
 * strip of banners and the rest to a three-column grid. The strip scrolls one screen width at a
 * time in small steps, both from the arrow buttons and from a self-reposting ten-second auto-slide
 * that reverses direction at each end. Five seconds after onCreate the strip and grid are rebuilt
 * once unless the dialog has stopped, and onStop ends the auto-slide. Tapping any app opens its
 * store page.
 */
package com.syteto.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ads.model.Offer;
import com.syteto.Activity.MainActivity;
import com.syteto.pipcallerid.R;
import com.syteto.util.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ExitDialog extends Dialog {

    Context context;
    Activity activity;
    LinearLayout adContainer;

    RecyclerView adList;
    /**
     * Counts down while offers are split in onCreate and is never reset, so it is zero after the
     * first split.
     */
    int maxFirstCount = 5;
    Random random = new Random();
    ArrayList<Offer> firstAds;
    ArrayList<Offer> restAds;

    ImageView nextButton, prevButton;
    HorizontalScrollView scrollView;
    Handler slideHandler, scrollHandler, loadHandler;
    Point screenSize;
    int scrollOffset = 0;

    /**
     * All delays are in milliseconds: 10 s between auto-slides, 100 ms before a slide starts, and
     * 10 ms between scroll steps.
     */
    private long autoSlideDelay = 10000;
    private long slideDelay = 100;
    private long scrollStepDelay = 10;
    /**
     * The scroll step is the screen width divided by this value; the 48 below is only a starting
     * value that onCreate replaces.
     */
    private long screenDivisor = 15;
    private int scrollStep = 48;
    private int scrolledDistance = 0;
    private boolean scrollForward = true;

    /**
     * Set in onStop and read both by the delayed rebuild and before it is scheduled.
     */
    boolean stopped = false;

    public ExitDialog(Context context, Activity activity, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.activity = activity;
    }

    /**
     * Runs once, five seconds after onCreate, and rebuilds the strip and grid from the same
     * firstAds and restAds lists; it does not repost itself.
     */
    Runnable loadAdsRunnable = new Runnable() {
        @Override
        public void run() {
            if (stopped)
                loadHandler.removeCallbacks(loadAdsRunnable);
            else {

                if (firstAds.size() > 0)
                    loadFirstAds(firstAds);

                GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
                adList.setLayoutManager(layoutManager);

                AdBannerAdapter adBannerAdapter = new AdBannerAdapter(context, restAds);
                adList.setAdapter(adBannerAdapter);

            }
        }
    };

    //slide 속도 관련 runnable
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {

            // One slide moves the strip a full screen width in equal steps: at 1080 px wide the
            // step is 1080 / 15 = 72 px, so 15 ticks 10 ms apart reach 1080 and the chain stops.
            scrolledDistance += scrollStep;

            if (scrollForward)
                scrollView.scrollTo(scrollView.getScrollX() + scrollStep, scrollView.getScrollY());
            else
                scrollView.scrollTo(scrollView.getScrollX() - scrollStep, scrollView.getScrollY());

            if (scrolledDistance >= screenSize.x)
                scrollHandler.removeCallbacks(scrollRunnable);
            else {
                scrollHandler.postDelayed(scrollRunnable, scrollStepDelay);
            }

            // maxScroll is the content width minus the display width; with a 2000 px strip on a
            // 1080 px display the strip can scroll 920 px, and the next arrow is hidden at or past
            // that point.
            int maxScroll = scrollView.getChildAt(0).getMeasuredWidth() - activity.getWindowManager().getDefaultDisplay().getWidth();

            if (scrollView.getScrollX() <= 0)
                prevButton.setVisibility(View.GONE);
            else
                prevButton.setVisibility(View.VISIBLE);

            if (scrollView.getScrollX() >= maxScroll)
                nextButton.setVisibility(View.GONE);
            else
                nextButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Fills the screenSize point in place, so screenSize must be created before this is called.
     */
    private void readScreenSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(screenSize);
    }

    /**
     * Holds the last chosen direction, so between the two ends the auto-slide keeps going the way
     * it was already going.
     */
    boolean scrollRight = true;

    //슬라이드용 runnable
    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The direction only changes at an end: at scroll 0 it turns right, at or beyond
            // maxScroll it turns left.
            int maxScroll = scrollView.getChildAt(0).getMeasuredWidth() - activity.getWindowManager().getDefaultDisplay().getWidth();

                if( scrollView.getScrollX() <= 0 )
                    scrollRight = true;

                if( scrollView.getScrollX() >= maxScroll )
                    scrollRight = false;

                if( scrollRight ) {

                    scrollForward = true;
                    scrolledDistance = 0;
                    // Resetting scrolledDistance lets the next scrollRunnable chain cover a whole
                    // screen width again.
                    scrollHandler.postDelayed(scrollRunnable, slideDelay);
                }
                else {
                    scrollForward = false;
                    scrolledDistance = 0;
                    scrollHandler.postDelayed(scrollRunnable, slideDelay);
                }

            // Reposts itself every ten seconds until onStop removes it.
            slideHandler.postDelayed(autoScrollRunnable, autoSlideDelay);
        }
    };


    /**
     * Clears the strip and adds one banner per offer. Icon and banner images arrive
     * asynchronously. Each call also restarts the auto-slide, so one chain runs.
     */
    private void loadFirstAds(final ArrayList<Offer> ads) {
        // Clears the old banners first, so a repeated call such as the five-second rebuild shows
        // the list again instead of adding to it.
        adContainer.removeAllViewsInLayout();
        for (int i = 0; i < ads.size(); i++) {

            View firstView = getLayoutInflater().inflate(R.layout.dialog_exit_banner_ad_item, null);
            TextView descriptionView = (TextView) firstView.findViewById(R.id.txt_first_app_desc);
            TextView titleView = (TextView) firstView.findViewById(R.id.txt_first_app_name);
            final ImageView iconView = (ImageView) firstView.findViewById(R.id.img_first_app_icon);
            final ImageView bannerView = (ImageView) firstView.findViewById(R.id.img_first_app_banner);


            titleView.setText(ads.get(i).getAppName());

            String description = ads.get(i).getDescription();
            // Descriptions longer than 40 characters are cut to 40 and get an ellipsis, so a
            // 55-character text becomes 43 characters.
            if (description.length() > 40)
                description = description.substring(0, 40) + "...";
            descriptionView.setText(description);

            String url = "http://api.example/APICall/GetImageData.aspx?ImageName=" + ads.get(i).getIconImage() + "&Type=" + "Exit";
            // Icon and banner are fetched from the same image endpoint by image name; a failed
            // load leaves the view as it was inflated.
            Picasso.with(context).load(url).into(new Target() {


                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (bitmap != null) {
                        iconView.setImageBitmap(ImageUtils.scaleBitmapByFactor(bitmap, activity, 1620));
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }


            });

            url = "http://api.example/APICall/GetImageData.aspx?ImageName=" + ads.get(i).getBannerImage() + "&Type=" + "Exit";
            Picasso.with(context).load(url).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (bitmap != null) {
                        bannerView.setImageBitmap(ImageUtils.scaleBitmapByFactor(bitmap, activity, 720));
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });

            FrameLayout adLayout = (FrameLayout) firstView.findViewById(R.id.ll_first_ad);
            // The loop index is stored on the view because the click listener reads the offer
            // position back from the tag.
            adLayout.setTag(i);
            adLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    String appId = ads.get(position).getPackageName();
                    // The market URI opens the store app; if no activity handles it, the same
                    // package id is opened as a web store page instead.
                    try {
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + appId)
                        ));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + appId)
                        ));
                    }
                }
            });
            adContainer.addView(firstView);
        }

        //앱 목록을 가로로 일렬배치할때를 예로들어 슬라이드를 할때 사용하는 handler이다.
        slideHandler.removeCallbacks(autoScrollRunnable);
        slideHandler.postDelayed(autoScrollRunnable, autoSlideDelay);
    }

    ArrayList<Integer> shownIds = new ArrayList<Integer>();

    /**
     * Shows the offers left after the first five, one icon and name per cell, in the three-column
     * grid set up by the dialog.
     */
    public class AdBannerAdapter extends RecyclerView.Adapter {

        ArrayList<Offer> ads;

        public class AdItemHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            LinearLayout itemLayout;
            TextView nameView;

            public AdItemHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.img_icon);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_app_item);
                nameView = (TextView) itemView.findViewById(R.id.txt_name);
            }
        }

        AdBannerAdapter(Context context, ArrayList<Offer> ads) {
            this.ads = ads;
        }

        @Override
        public int getItemCount() {
            return ads.size();
        }

        public AdItemHolder createItemHolder(ViewGroup parent, int index) {
            // Replaces the dialog's shared context field with the parent's context, which the
            // image loads and click handlers then use.
            context = parent.getContext();
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_exit_ad_single_item, parent, false);
            return new AdItemHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItemHolder((AdItemHolder) viewHolder, position);
        }

        public void bindItemHolder(final AdItemHolder holder, int index_) {

            final Offer offer = ads.get(index_);

            String url = "http://api.example/APICall/GetImageData.aspx?ImageName=" + offer.getIconImage() + "&Type=" + "Exit";
            Picasso.with(context).load(url).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (bitmap != null) {
                        holder.iconView.setImageBitmap(ImageUtils.scaleBitmapByFactor(bitmap, activity, 1080));
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });

            holder.nameView.setText(offer.getAppName());

            // The bound position is kept on the view and read back in onClick to find the offer.
            holder.itemLayout.setTag(index_);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int position = Integer.parseInt(v.getTag().toString());
                    String offerName = ads.get(position).getTrackingName();
                    // Unlike a strip banner, a grid tap first records the click, with the offer's
                    // tracking name and the app id string, before opening the store.
                    MainActivity.tracker.trackClick(context.getResources().getString(R.string.las_app_id), offerName, "Exit");

                    String appId = ads.get(position).getPackageName();
                    try {
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + appId)
                        ));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + appId)
                        ));
                    }
                }
            });

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Done before setContentView, since window features must be requested before content is
        // added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_exit);


        // The dialog window is stretched to fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Window window = this.getWindow();

        TextView ok = (TextView) window.findViewById(R.id.txt_ok);
        TextView no = (TextView) window.findViewById(R.id.txt_no);
        adContainer = (LinearLayout) window.findViewById(R.id.ll_ad_imagewView);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming closes the dialog and finishes the host activity; the other button
                // below only closes the dialog.
                ExitDialog.this.dismiss();
                activity.finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExitDialog.this.dismiss();
            }
        });

        //앱 목록을 가로로 일렬로 배치하고 슬라이딩을 하여 앱 목록을 표현할 때 쓴다.
        scrollHandler = new Handler();
        slideHandler = new Handler();

        loadHandler = new Handler();

        screenSize = new Point();

        readScreenSize();
        // Ties the step to the screen width so every slide takes the same number of ticks on any
        // screen; a 1440 px screen gives a 96 px step.
        scrollStep = (int) (screenSize.x / screenDivisor);

        nextButton = (ImageView) findViewById(R.id.img_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollForward = true;
                scrolledDistance = 0;
                // The arrows start the same one-screen slide as the auto-slide, forward for next
                // and backward for previous.
                scrollHandler.postDelayed(scrollRunnable, slideDelay);
            }
        });

        prevButton = (ImageView) findViewById(R.id.img_pre);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollForward = false;
                scrolledDistance = 0;
                scrollHandler.postDelayed(scrollRunnable, slideDelay);
            }
        });

        scrollView = (HorizontalScrollView) findViewById(R.id.hsv_ad_list);
        // View.setOnScrollChangeListener exists only from API 23, so older versions listen through
        // the ViewTreeObserver; both branches update the arrows the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    int maxScroll = scrollView.getChildAt(0).getMeasuredWidth() - activity.getWindowManager().getDefaultDisplay().getWidth();

                    if (scrollView.getScrollX() <= 0)
                        prevButton.setVisibility(View.GONE);
                    else
                        prevButton.setVisibility(View.VISIBLE);

                    if (scrollView.getScrollX() >= maxScroll)
                        nextButton.setVisibility(View.GONE);
                    else
                        nextButton.setVisibility(View.VISIBLE);

                }
            });
        } else {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int maxScroll = scrollView.getChildAt(0).getMeasuredWidth() - activity.getWindowManager().getDefaultDisplay().getWidth();

                    if (scrollView.getScrollX() <= 0)
                        prevButton.setVisibility(View.GONE);
                    else
                        prevButton.setVisibility(View.VISIBLE);

                    if (scrollView.getScrollX() >= maxScroll)
                        nextButton.setVisibility(View.GONE);
                    else
                        nextButton.setVisibility(View.VISIBLE);

                }
            });
        }

        //광고 목록 보여주는 부분이다.
        adList = (RecyclerView) window.findViewById(R.id.lv_app);
        adList.setNestedScrollingEnabled(false);

        // With no offers the method returns here, so the ad section is not made visible, firstAds
        // and restAds are never created and the delayed rebuild is not scheduled.
        if (MainActivity.offers == null || MainActivity.offers.size() <= 0)
            return;

        window.findViewById(R.id.ll_ad_list).setVisibility(View.VISIBLE);
        // The shared offer list is shuffled in place, so each opening of the dialog shows the
        // offers in a new order.
        Collections.shuffle(MainActivity.offers);
        firstAds = new ArrayList<Offer>();
        restAds = new ArrayList<Offer>();

        // The first maxFirstCount offers go to the strip and the rest to the grid; with 8 offers
        // the strip gets 5 and the grid 3.
        for (int i = 0; i < MainActivity.offers.size(); i++) {
            if (maxFirstCount > 0) {
                firstAds.add(MainActivity.offers.get(i));
                maxFirstCount--;
                continue;
            }
            restAds.add(MainActivity.offers.get(i));
        }

        if (firstAds.size() > 0)
            loadFirstAds(firstAds);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        adList.setLayoutManager(layoutManager);

        AdBannerAdapter adBannerAdapter = new AdBannerAdapter(context, restAds);
        adList.setAdapter(adBannerAdapter);

        // The rebuild runs once after 5000 ms and checks stopped again when it runs.
        if (!stopped)
            loadHandler.postDelayed(loadAdsRunnable, 5000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing the dialog, by either button or back, ends the auto-slide and the rebuild.
        stopped = true;
        // Only the auto-slide chain is cancelled here; the delayed rebuild is skipped through the
        // stopped flag.
        slideHandler.removeCallbacks(autoScrollRunnable);
    }
}
