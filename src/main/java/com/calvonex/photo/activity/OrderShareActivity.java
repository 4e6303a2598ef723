/*
 * Shows one group-shoot order and lets the user release it or share it to WeChat as an image.
 * onCreate reads the order from the intent, fills two matching sets of views (the visible page and
 * a hidden share card) from the order, its series and the current user, and then starts building a
 * QR code. The QR work runs on a background thread, then on the UI thread puts the code into the
 * share card and captures that card into mShareBitmap. The control button either releases the
 * order first or goes straight to the share dialog, and both dialog actions do nothing until
 * mShareBitmap exists.
 */
package com.calvonex.photo.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calvonex.photo.R;
import com.calvonex.photo.adapter.PhotoAdapter;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.fragment.LiveShareFragment;
import com.calvonex.photo.model.Order;
import com.calvonex.photo.model.Series;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ImageUtil;
import com.calvonex.photo.utils.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class OrderShareActivity extends BaseActivity {

    @BindView(R.id.qr_code)
    ImageView qrCode;
    @BindView(com.calvonex.photographer.R.id.photo)
    SimpleDraweeView photo;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.nickname)
    TextView nickName;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.category)
    TextView category;
    @BindView(R.id.pic_count)
    TextView picCount;
    @BindView(R.id.truing_count)
    TextView truingCount;
    @BindView(R.id.makeup)
    TextView makeup;
    @BindView(R.id.clothing)
    TextView clothing;
    @BindView(R.id.money)
    TextView money;
    @BindView(R.id.remark)
    TextView remark;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.share_ll)
    FrameLayout shareLl;
    @BindView(R.id.share_photo)
    SimpleDraweeView sharePhoto;
    @BindView(R.id.share_name)
    TextView shareName;
    @BindView(R.id.share_nickname)
    TextView share_nickname;
    @BindView(R.id.share_time)
    TextView shareTime;
    @BindView(R.id.share_address)
    TextView shareAddress;
    @BindView(R.id.share_category)
    TextView shareCategory;
    @BindView(R.id.share_pic_count)
    TextView sharePicCount;
    @BindView(R.id.share_truing_count)
    TextView shareTruingCount;
    @BindView(R.id.share_makeup)
    TextView shareMakeup;
    @BindView(R.id.share_clothing)
    TextView shareClothing;
    @BindView(R.id.share_cover)
    SimpleDraweeView shareCover;
    @BindView(R.id.control)
    TextView control;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;

    @BindView(R.id.titlebar)
    RelativeLayout mTitleBar;
    @BindView(com.calvonex.photographer.R.id.titlebar_title)
    TextView mTitleTextView;
    @BindView(com.calvonex.photographer.R.id.titlebar_back)
    ImageButton mBackButton;

    /**
     * Parcelable read from the intent extra "order_object"; every later method dereferences it
     * without a null check, so the extra is required.
     */
    private Order mOrder;
    /**
     * Parallel arrays: the name at index i is shown for the key at index i, so categoryNames needs
     * at least as many entries as categoryKeys.
     */
    private String[] categoryKeys;
    private String[] categoryNames;
    /**
     * Filled on the UI thread by the capture in createQR and taken again as the share dialog
     * opens, scaled to 720x1280; stays null if the drawing cache is null.
     */
    private Bitmap mShareBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order and category arrays are loaded before initView, which reads all three.
        mOrder = getIntent().getParcelableExtra("order_object");
        categoryKeys = context.getResources().getStringArray(R.array.category_keys);
        categoryNames = context.getResources().getStringArray(R.array.category_names);

        setContentView(R.layout.activity_order_share);
        initView();
        // Runs after initView so the share card already holds the order text when it is captured.
        createQR();
    }

    private void initView() {
        mBackButton.setImageResource(R.drawable.back_w);
        mBackButton.setVisibility(View.VISIBLE);

        mTitleBar.setBackgroundColor(Color.TRANSPARENT);

        final int statusHeight = ScreenUtils.getStatusHeight(context);
        // Posted so the title bar's layout params are read after it is attached; the cast requires
        // its parent to be a ConstraintLayout, and the margin pushes it below the status bar.
        mTitleBar.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams();
                params.topMargin = statusHeight;
                mTitleBar.setLayoutParams(params);
            }
        });

        name.setText(mOrder.getName());
        shareName.setText(mOrder.getName());
        final String photoUri = ApiManager.getInstance().generateThumbnailUrl(AccountManager.getInstance(context).getCurrentUserInfo().getIcon_photo_key());
        photo.setImageURI(photoUri);
        sharePhoto.setImageURI(photoUri);
        // Start and end times are parsed as UTC timestamps but printed with formatters in the
        // device's default zone, giving "yyyy-MM-dd HH:mm-HH:mm"; the date part comes from the
        // start time only.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date start = sdf.parse(mOrder.getShoot_start_time());
            SimpleDateFormat newsdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = newsdf.format(start);

            SimpleDateFormat datetime_sdf = new SimpleDateFormat("HH:mm");
            String startTime = datetime_sdf.format(start);
            Date end = sdf.parse(mOrder.getShoot_end_time());
            String endTime = datetime_sdf.format(end);

            time.setText(date + " " + startTime + "-" + endTime);
            shareTime.setText(date + " " + startTime + "-" + endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Concatenated with no separators; a null part appears as the text "null".
        address.setText(mOrder.getAddress1_name() + mOrder.getAddress2_name() + mOrder.getAddress3_name() + mOrder.getAddress4());
        shareAddress.setText(mOrder.getAddress1_name() + mOrder.getAddress2_name() + mOrder.getAddress3_name() + mOrder.getAddress4());
        Series series = mOrder.getSeries();
        if (series != null) {
            // Linear scan that stops at the first matching key; with no match both category views
            // keep their previous text.
            for (int i = 0; i < categoryKeys.length; i++) {
                if (categoryKeys[i].equals(series.getCategory())) {
                    category.setText("#" + categoryNames[i]);
                    shareCategory.setText("#" + categoryNames[i]);
                    break;
                }
            }
            picCount.setText("出片" + series.getOrigin_photo_count() + "张");
            sharePicCount.setText("出片" + series.getOrigin_photo_count() + "张");
            truingCount.setText("精修" + series.getRefine_photo_count() + "张");
            shareTruingCount.setText("精修" + series.getRefine_photo_count() + "张");

            // Only a value of 0 picks the first text; any other value, including negatives, picks
            // the second. The clothing check below follows the same rule.
            if (series.getIs_need_makeup() == 0) {
                makeup.setText("妆容自理");
                shareMakeup.setText("妆容自理");
            } else {
                makeup.setText("提供化妆");
                shareMakeup.setText("提供化妆");
            }

            if (series.getIs_need_clothing() == 0) {
                clothing.setText("服装自备");
                shareClothing.setText("服装自备");
            } else {
                clothing.setText("提供服装");
                shareClothing.setText("提供服装");
            }

            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Set up only when a series exists; without one the list has no layout manager or
            // adapter.
            mRecyclerView.setAdapter(new PhotoAdapter(context, series.getPhotos()));
            mRecyclerView.setNestedScrollingEnabled(false);
        }
        money.setText("拍摄费用：¥" + mOrder.getTotal_amount());

        remark.setText(mOrder.getRemarks());

        // The first photo of the series becomes the share card's cover; series.getPhotos() must be
        // non-null here.
        if (series != null && series.getPhotos() != null && series.getPhotos().size() > 0) {
            shareCover.setImageURI(ApiManager.getInstance().generateLargeUrl(series.getPhotos().get(0).getPhoto_key()));
        }

        nickName.setText(AccountManager.getInstance(context).getCurrentUserInfo().getNick_name());
        share_nickname.setText(AccountManager.getInstance(context).getCurrentUserInfo().getNick_name());
    }

    private void createQR() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 500 ms on the background thread before building the QR image; an
                    // interruption only prints the trace and the work carries on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String share_url = "http://wxapp.photo.example/groupShootOrder/?id=" + mOrder.getOrder_id() + "&type=2";
                // The QR bitmap is 100dp square, converted to pixels by dp2px on the current
                // display.
                final Bitmap image = ImageUtil.INSTANCE.createImage(share_url, dp2px(100, context), dp2px(100, context));
                // Touching views and capturing the card have to happen on the UI thread, so only
                // the QR creation stays on the background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qrCode.setImageBitmap(image);
                        shareLl.setDrawingCacheEnabled(true);
                        shareLl.buildDrawingCache();
                        Bitmap bitmap = shareLl.getDrawingCache();
                        if (bitmap != null) {
                            // The drawing cache can be null, for example when the card has no
                            // size; mShareBitmap then stays null and both share actions ignore
                            // clicks.
                            OrderShareActivity.this.mShareBitmap = zoomImg(bitmap, 720, 1280);
                        }
                        // The scaled result is stored in mShareBitmap before the cache is
                        // destroyed.
                        shareLl.destroyDrawingCache();
                    }
                });
            }
        }).start();
    }

    @OnClick({com.calvonex.photographer.R.id.titlebar_back, R.id.control})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.calvonex.photographer.R.id.titlebar_back:
                finish();
                break;
            case R.id.control:
                // An order in status "PENDING_RELEASED" is released first and the share dialog
                // opens only from the release response; every other status opens the dialog
                // directly.
                if ("PENDING_RELEASED".equals(mOrder.getStatus())) {
                    release();
                } else {
                    showShareDialog();
                }
                break;
            default:
                break;
        }
    }

    private void release() {
        // onStart and onFinish show and hide the wait dialog around the request; a failure calls
        // only the base handler, so no share dialog appears.
        ApiManager.getInstance().releaseGroupShootOrder(new HttpCallback<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                super.onResponse(call, response);
                showShareDialog();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                super.onFailure(call, t);
            }
        }, mOrder.getOrder_id());
    }


    private void showShareDialog() {
        // Once the first capture is done the card is captured again, so remote images that arrived
        // after it are in the shared picture.
        if (mShareBitmap != null) {
            shareLl.buildDrawingCache();
            Bitmap bitmap = shareLl.getDrawingCache();
            if (bitmap != null) mShareBitmap = zoomImg(bitmap, 720, 1280);
            shareLl.destroyDrawingCache();
        }
        final LiveShareFragment share = new LiveShareFragment();
        // Added first, this action sends to a single chat (toTimeLine false); the next one sends
        // to Moments. Each shares, dismisses the dialog and closes the activity, and does nothing
        // if the capture has not finished.
        share.getFuncs().add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareBitmap != null) {
                    share(mShareBitmap, false);
                    share.dismiss();
                    finish();
                }
            }
        });

        share.getFuncs().add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareBitmap != null) {
                    share(mShareBitmap, true);
                    share.dismiss();
                    finish();
                }
            }
        });
        share.show(getSupportFragmentManager(), "share_menu");
    }


    private void share(Bitmap bitmap, boolean toTimeLine) {
        // A new API instance is made for every share, using the app id string given here.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXImageObject object = new WXImageObject(bitmap);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = object;
        // 设置缩略图
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // 将bitmap压缩以后的数据填入stream中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
        message.thumbData = stream.toByteArray();
        // 回收bitmap
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "wx_share";
        req.message = message;
        // 分享到朋友圈或会话
        req.scene = toTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
    }

    /**
     * dp转px
     *
     * @param dpVal    dp值
     * @param context context实例
     * @return px值
     */
    private int dp2px(int dpVal, Context context) {
        // Multiplies by the display density and truncates toward zero: at density 2.625, 100dp
        // gives 262.5 and returns 262.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * 缩放图片
     *
     * @param bm        原始图片
     * @param newWidth  图片宽度， 单位：px
     * @param newHeight 图片高度， 单位：px
     * @return 缩放后的图片
     */
    private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // Width and height are scaled independently, so the aspect ratio is not kept: a 1080x1800
        // capture gets factors 0.667 and 0.711 and is stretched to 720x1280, while 1080x1920
        // scales evenly.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // filter true in createBitmap below smooths the resampled pixels.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }
}
