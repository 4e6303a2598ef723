/*
 * Shows the signed-in photographer's profile header and remaining quotas on the home tab, and
 * sends taps on its tiles to other screens or to an invitation-share flow. Data arrives by two
 * paths. loadData fetches a UserBaseInfo from the server on lazy load or pull-to-refresh and hands
 * it to updateView. mUserInfoListener, registered with the application under key 273, redraws the
 * header from the locally cached current user when it is notified. The invitation dialog is built
 * once and reused, and its share button leads through showShareDialog to wxShare.
 */
package com.calvonex.photo.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calvonex.photo.R;
import com.calvonex.photo.activity.BookingOrderActivity;
import com.calvonex.photo.activity.CalendarActivity;
import com.calvonex.photo.activity.LiveListActivity;
import com.calvonex.photo.activity.RushOrderActivity;
import com.calvonex.photo.activity.SeriesActivity;
import com.calvonex.photo.activity.UserInfoActivity;
import com.calvonex.photo.activity.Works.WorksActivity;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.app.ObserverModeListener;
import com.calvonex.photo.app.PhotoApplication;
import com.calvonex.photo.db.DBManager;
import com.calvonex.photo.model.Area;
import com.calvonex.photo.model.User;
import com.calvonex.photo.model.UserBaseInfo;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ToastUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Gets a box-blurred copy of the avatar through loadImage, while mPhoto shows the same URL
     * unblurred.
     */
    @BindView(R.id.photo_bg) SimpleDraweeView mPhotoBg;
    @BindView(com.calvonex.photographer.R.id.photo) SimpleDraweeView mPhoto;
    @BindView(R.id.name) TextView mName;
    @BindView(R.id.address) TextView mAddress;
    @BindView(R.id.signature) TextView mSignature;
    @BindView(R.id.storage_space) TextView mStorageSpace;
    @BindView(R.id.live_count) TextView mLiveCount;
    @BindView(R.id.booking_order_count) TextView mBookingOrderCount;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout mRefreshLayout;


    /**
     * Holds the last non-null body from getUserBaseInfo and keeps its previous value when a
     * response has no body; only updateView reads it, and only after loadData has set it.
     */
    private UserBaseInfo mUserBaseInfo;
    /**
     * Carries area text from updateArea's worker thread back to the thread this Handler was
     * created on, the one that built the fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * Registers mUserInfoListener under key 273 before inflating; onDestroyView removes it under
     * the same key so it no longer touches the unbound views.
     */
    @Override
    protected void init(LayoutInflater inflater, Bundle savedInstanceState) {
        ((PhotoApplication) activity.getApplication()).registerObserver(273, mUserInfoListener);
        setContentView(inflater, R.layout.fragment_home);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    /**
     * Redraws from the cached current user, not the server, so the quota counters are untouched;
     * unlike updateView it leaves the address as is when the user has no serve areas.
     */
    private ObserverModeListener mUserInfoListener = new ObserverModeListener() {
        @Override
        public void toUpate(Bundle bundle) {
            User user = AccountManager.getInstance(context).getCurrentUserInfo();
            String url = ApiManager.getInstance().generateThumbnailUrl(user.getIcon_photo_key());
            // Two blur passes of radius 2 for the background, while the round avatar gets the
            // plain image.
            loadImage(url, mPhotoBg, 2, 2);
            mPhoto.setImageURI(url);

            // TextUtils.isEmpty is true for null as well as empty names, so both show the fixed
            // placeholder.
            if (TextUtils.isEmpty(user.getNick_name())) {
                mName.setText("未设置");
            } else {
                mName.setText(user.getNick_name());
            }

            List<Area> list = user.getServe_areas();
            if (list != null && list.size() > 0) {
                // Only the first serve area is shown.
                updateArea(list.get(0));
            }

            if (TextUtils.isEmpty(user.getPersonality_signature())) {
                mSignature.setText("美好生活从摄影开始，开心摄影从享像派开始");
            } else {
                mSignature.setText(user.getPersonality_signature());
            }
        }
    };

    /**
     * Fills every header field and the three quota counters from mUserBaseInfo.
     */
    private void updateView() {
        List<Area> list = mUserBaseInfo.getServe_areas();
        if (list != null && list.size() > 0) {
            updateArea(list.get(0));
        } else {
            mAddress.setText("工作区域未设置");
        }

        String url = ApiManager.getInstance().generateThumbnailUrl(mUserBaseInfo.getIcon_photo_key());
        loadImage(url, mPhotoBg, 2, 2);
        mPhoto.setImageURI(url);

        if (TextUtils.isEmpty(mUserBaseInfo.getNick_name())) {
            mName.setText("未设置");
        } else {
            mName.setText(mUserBaseInfo.getNick_name());
        }

        if (TextUtils.isEmpty(mUserBaseInfo.getPersonality_signature())) {
            mSignature.setText("美好生活从摄影开始，开心摄影从享像派开始");
        } else {
            mSignature.setText(mUserBaseInfo.getPersonality_signature());
        }

        // Remaining counts are total minus used and show 0 when that is zero or negative; total 10
        // and used 12 displays 0, not -2.
        int liveCount = mUserBaseInfo.getTotal_live_count() - mUserBaseInfo.getUsed_live_count();
        mLiveCount.setText(liveCount > 0 ? String.valueOf(liveCount) : "0");

        int availableBookingOrderCount = mUserBaseInfo.getTotal_group_order() - mUserBaseInfo.getUsed_group_order();
        mBookingOrderCount.setText(availableBookingOrderCount > 0 ? String.valueOf(availableBookingOrderCount) : "0");

        // Free bytes are divided by 1024³ into a float for the used_space format; 3221225472 free
        // bytes gives 3.0.
        long availableStorageSpace = mUserBaseInfo.getTotal_space() - mUserBaseInfo.getUsed_space();
        String formatStr = getResources().getString(R.string.used_space);
        // bytes shown as GB
        mStorageSpace.setText(String.format(formatStr, availableStorageSpace > 0 ? availableStorageSpace * 1.0f / (1024 * 1024 * 1024) : 0));
    }

    /**
     * The area lookups hit the database on a background thread, and the text is posted back to the
     * main thread through mHandler. The label is parent name followed by the area name. A missing
     * row in either lookup makes a or parent null, and that part of the label is left out.
     */
    private void updateArea(Area area) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Area a = DBManager.getInstance(context).getAreaById(area.getArea_id());
                // The parent lookup is skipped when the area row is missing, so a missing area
                // yields an empty label.
                final Area parent = a == null ? null : DBManager.getInstance(context).getAreaById(a.getParent_area_id());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A parent named A and an area named B give the label AB, with no
                        // separator.
                        mAddress.setText((parent == null ? "" : parent.getArea_name()) + (a == null ? "" : a.getArea_name()));
                    }
                });
            }
        }).start();
    }

    @Override
    @OnClick({R.id.booking_order_ll, com.calvonex.photographer.R.id.photo, R.id.count_ll, R.id.rush_order_ll, R.id.series_ll,
             R.id.live_ll, R.id.calendar_ll, R.id.production_ll})
    public void onClick(View v) {
        // Each bound id opens one screen, except count_ll, which shows the invitation dialog, and
        // production_ll, which goes through WorksActivity's own launch helper.
        switch (v.getId()) {
            case R.id.booking_order_ll:
                startActivity(BookingOrderActivity.class);
                break;

            case com.calvonex.photographer.R.id.photo:
                startActivity(UserInfoActivity.class);
                break;

            case R.id.count_ll:
                showInvitationDialog();
                break;

            case R.id.rush_order_ll:
                startActivity(RushOrderActivity.class);
                break;

            case R.id.series_ll:
                startActivity(SeriesActivity.class);
                break;

            case R.id.live_ll:
                startActivity(LiveListActivity.class);
                break;

            case R.id.calendar_ll:
                startActivity(CalendarActivity.class);
                break;

            case R.id.production_ll:
                WorksActivity.Companion.launch(activity);
                break;
        }
    }

    /**
     * The first server fetch happens here, when BaseFragment triggers lazyLoad.
     */
    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((PhotoApplication) activity.getApplication()).unRegisterObserver(273, mUserInfoListener);
    }
    /**
     * A response with a body replaces mUserBaseInfo and redraws the view; a failure shows a toast
     * and keeps the old data. onFinish stops the pull-to-refresh spinner.
     */
    private void loadData() {
        ApiManager.getInstance().getUserBaseInfo(new HttpCallback<UserBaseInfo>(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<UserBaseInfo> call, Response<UserBaseInfo> response) {
                super.onResponse(call, response);
                if (response.body() != null) {
                    mUserBaseInfo = response.body();
                    updateView();
                }
            }

            @Override
            public void onFailure(Call<UserBaseInfo> call, Throwable t) {
                super.onFailure(call, t);
                ToastUtil.showToast(context, "获取数据失败");
            }
        });
    }

    /**
     * Built on first use and then kept, so the code it shows is the one the cached user had when
     * the dialog was first built.
     */
    private Dialog mInvitationDialog;

    private void showInvitationDialog() {
        if (mInvitationDialog == null) {
            mInvitationDialog = new Dialog(activity, R.style.LoadingDialog);
            View contentView = LayoutInflater.from(context).inflate(R.layout.invitation_dialog, null);
            TextView invitationCode = contentView.findViewById(R.id.invitation_code);
            User user = AccountManager.getInstance(context).getCurrentUserInfo();
            invitationCode.setText(user.getInvitation_code());
            mInvitationDialog.setContentView(contentView);
            contentView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInvitationDialog.dismiss();
                }
            });
            contentView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog();
                }
            });
        }
        mInvitationDialog.show();
    }

    /**
     * Builds a new share sheet on each call and adds the two listeners to its funcs list in order:
     * chat first, then timeline. Each listener closes the invitation dialog if one exists, sends
     * the share and then dismisses the sheet.
     */
    private void showShareDialog() {
        final LiveShareFragment share = new LiveShareFragment();
        // 微信好友
        share.getFuncs().add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInvitationDialog != null) {
                    mInvitationDialog.dismiss();
                }
                wxShare(false);
                share.dismiss();
            }
        });

        // 微信朋友圈
        share.getFuncs().add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInvitationDialog != null) {
                    mInvitationDialog.dismiss();
                }
                wxShare(true);
                share.dismiss();
            }
        });
        share.show(activity.getSupportFragmentManager(), "share_menu");
    }

    /**
     * Shares a webpage whose link carries the current user's invitation code; toTimeLine picks the
     * timeline scene instead of a one-to-one chat. A new IWXAPI is created on every call.
     */
    private void wxShare(boolean toTimeLine) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        User user = AccountManager.getInstance(context).getCurrentUserInfo();
        webpage.webpageUrl = "http://m.photo-share.example/expansion?invitation=" + user.getInvitation_code();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "有福同享真朋友";
        msg.description = "福利在此，别说我不够朋友没叫你";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wx_share";
        req.message = msg;
        req.scene = toTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Fresco applies the box blur with the given pass count and radius, and passing the old
     * controller lets it replace the previous request. Any exception, such as Uri.parse on a null
     * URL, is printed, and the view keeps its previous image.
     */
    private void loadImage(String imageUrl, SimpleDraweeView draweeView, int iterations, int blurRadius) {
        try {
            Uri uri = Uri.parse(imageUrl);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController())
                    .setImageRequest(request)
                    .build();
            draweeView.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
