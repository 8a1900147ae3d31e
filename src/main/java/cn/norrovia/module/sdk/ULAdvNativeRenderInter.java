/*
 * Builds a native interstitial ad as a full-screen overlay on top of the activity content. The
 * constructor stores the activity, data and item, then calls initView. On the UI thread, initView
 * inflates the landscape or portrait layout and reads click mode, close size, close tap count and
 * close delay from the merged config. It fills in title, description, image, button text and
 * source, and routes every click through clickInter. clickInter reports the click to the item and
 * may call destroy, which removes the overlay at most once.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;

public class ULAdvNativeRenderInter {
    private final static String TAG = "ULAdvNativeRenderInter";

    private static final String NATIVE_INTER_LAYOUT_LANDSCAPE = "ul_native_inter_layout_landscape";
    private static final String NATIVE_INTER_LAYOUT_PORTRAIT = "ul_native_inter_layout_portrait";

    //点击模式 1点击按钮生效 2点击大框某一点生效，默认 3点击大框任意位置生效
    private static final int NATIVE_INTER_CLICK_MODE_BUTTON = 0x01;
    private static final int NATIVE_INTER_CLICK_MODE_PARENT = 0x02;
    private static final int NATIVE_INTER_CLICK_MODE_LAYOUT = 0x03;
    /**
     * The interstitial defaults to mode 1, so only the target button reports clicks unless the
     * config chooses another mode.
     */
    private static final int NATIVE_INTER_CLICK_MODE_DEFAULT = NATIVE_INTER_CLICK_MODE_BUTTON;

    private Activity mActivity;
    private JsonObject mData;
    private ULAdvNativeResponseDataItem mItem;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so construction needs a
     * thread with one. The handler only delays revealing the close button.
     */
    private Handler mHandler = new Handler();
    /**
     * Null before the UI-thread build runs and after destroy.
     */
    private ViewGroup layoutView;
    private int closeClickNum = 0;

    //点击模式 1点击按钮生效 2点击大框某一点生效，默认 3点击大框任意位置生效
    private int mode = NATIVE_INTER_CLICK_MODE_DEFAULT;

    public ULAdvNativeRenderInter(Activity activity, JsonObject data, ULAdvNativeResponseDataItem item){
        mActivity = activity;
        mData = data;
        mItem = item;
        initView();
    }

    private void initView(){
        // View work is posted to the UI thread, so the overlay appears after the constructor has
        // returned.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String layoutName = ULTool.isLandscape(mActivity) ? NATIVE_INTER_LAYOUT_LANDSCAPE : NATIVE_INTER_LAYOUT_PORTRAIT;
                layoutView = (ViewGroup) View.inflate(mActivity, CPResourceUtil.getLayoutId(mActivity,layoutName),null);
                // MATCH_PARENT on both axes lets the inflated root cover the whole content area.
                mActivity.addContentView(layoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                mode = ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_inter_click_mode", NATIVE_INTER_CLICK_MODE_DEFAULT);
                // Out-of-range values such as 0 or 4 fall back to mode 1.
                if (mode > NATIVE_INTER_CLICK_MODE_LAYOUT || mode < NATIVE_INTER_CLICK_MODE_BUTTON){
                    mode = NATIVE_INTER_CLICK_MODE_DEFAULT;
                }

                if (mode == NATIVE_INTER_CLICK_MODE_LAYOUT){
                    layoutView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickInter();
                        }
                    });
                }
                //背景
                RelativeLayout bgView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_inter_bg_view"));

                // Unlike the banner, the background keeps its layout-defined size; only its click
                // listener depends on the mode.
                if (mode == NATIVE_INTER_CLICK_MODE_PARENT) {
                    bgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickInter();
                        }
                    });
                }
                //标题
                TextView titleView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_inter_ad_title"));
                titleView.setText(ULTool.GetJsonVal(mData ,"title",""));

                //描述
                TextView descView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_inter_ad_desc"));
                descView.setText(ULTool.GetJsonVal(mData ,"desc",""));

                //大图
                ImageView pictureView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_inter_picture_view"));
                // The same failure drawable is shown when loading fails (error) and when the model
                // is null (fallback).
                Glide.with(mActivity).load(ULTool.GetJsonVal(mData, "url", "")).error(CPResourceUtil.getDrawableId(mActivity, "ul_native_image_load_fail")).fallback(CPResourceUtil.getDrawableId(mActivity, "ul_native_image_load_fail")).into(pictureView);


                //跳转按钮
                TextView targetBtn = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_inter_target_btn"));
                targetBtn.setText(ULTool.GetJsonVal(mData, "targetTitle",""));
                // The button reports a click in every mode.
                targetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickInter();
                    }
                });

                //来源
                String adSource = ULTool.GetJsonVal(mData, "adSource","");
                // The source label is shown only for a non-empty adSource.
                if (!"".equals(adSource)){
                    TextView sourceView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_inter_adsource_view"));
                    sourceView.setVisibility(View.VISIBLE);
                    sourceView.setText(adSource);
                }

                //关闭按钮
                final ImageView closeView = layoutView.findViewById(CPResourceUtil.getId(mActivity,"ul_native_inter_close_view"));
                // Hidden until the delayed reveal below.
                closeView.setVisibility(View.GONE);
                int close = ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_inter_close_size", 30);
                if (close > 0){
                    // 30 dp at density 2.0 gives (int)(60 + 0.5) = 60 px per side. The rules below
                    // pin the button to the top-right corner.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (close * mActivity.getResources().getDisplayMetrics().density + 0.5f), (int) (close * mActivity.getResources().getDisplayMetrics().density + 0.5f));
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    closeView.setLayoutParams(params);
                }
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps before the configured count is reached report an ad click unless
                        // the mode is 1. Reaching the count (default 1) removes the overlay.
                        closeClickNum = closeClickNum + 1;
                        if (closeClickNum >= ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_inter_close_click_num", 1)){
                            destroy();
                        }else {
                            if (mode != NATIVE_INTER_CLICK_MODE_BUTTON){
                                clickInter();
                            }
                        }
                    }
                });
                // The delay is in milliseconds; 0 reveals the button on the handler's next turn.
                int closeDelay = ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_inter_close_delay", 0);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeView.setVisibility(View.VISIBLE);
                    }
                }, closeDelay);
            }
        });

    }

    /**
     * Runs on the UI thread and reports a click on every call.
     */
    private void clickInter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mItem.onClick();
                // A value of exactly 1 closes the interstitial after the click is reported.
                if (ULTool.GetJsonValInt(ULTool.getMergeJsonObjectByCopAndConfig(), "i_sdk_adv_native_inter_close_after_click", 0) == 1){
                    destroy();
                }
            }
        });
    }

    private void destroy() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards against a second removal when both close and click-after-close paths call
                // destroy.
                if (layoutView != null){
                    layoutView.removeAllViews();
                    layoutView.removeAllViewsInLayout();
                    ((ViewGroup) layoutView.getParent()).removeView(layoutView);
                    layoutView = null;
                }
            }
        });

    }
}
