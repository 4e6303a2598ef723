/*
 * Collects the details for a new shooting task and submits them through
 * ApiManager.createShootingTask: a name, an optional six-character password, a description, a sell
 * toggle with a price, an address and a province/city/district area. On creation it tries to
 * prefill the area. getLocationInfo reads the last network-provider location and asks the server
 * to reverse-geocode it, then getAreaInfo matches the returned names against DBManager rows on a
 * background thread. While that lookup runs, isLocation stays true and taps on the area row are
 * ignored. Otherwise showAreaPicker loads the three-level area tree once and caches it in a
 * picker. After a successful save the activity either opens LiveListActivity or returns RESULT_OK,
 * depending on the launch extra.
 */
package com.calvonex.photo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.calvonex.photo.R;
import com.calvonex.photo.db.DBManager;
import com.calvonex.photo.model.Amap;
import com.calvonex.photo.model.Area;
import com.calvonex.photo.network.ApiException;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.InputUtil;
import com.calvonex.photo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NewLiveActivity extends BaseActivity {

    @BindView(com.calvonex.photographer.R.id.titlebar_back)
    ImageButton mBackButton;

    @BindView(com.calvonex.photographer.R.id.titlebar_title)
    TextView mTitleTextView;

    @BindView(R.id.live_name)
    EditText mLiveName;

    @BindView(R.id.pw)
    EditText mPw;

    @BindView(R.id.live_describe)
    EditText mLiveDescribe;

    @BindView(R.id.sell_icon)
    ImageView mSellIcon;

    @BindView(R.id.price_ll)
    LinearLayout mPriceLL;

    @BindView(R.id.shoot_area)
    TextView mShootArea;

    @BindView(R.id.price)
    EditText mPrice;

    @BindView(R.id.address)
    EditText mAddress;

    /**
     * Built on first use and then reused, so the area tree is read from the database only once per
     * activity.
     */
    private OptionsPickerView mAreaPickerView;
    /**
     * Index-aligned with the two lists below: mCityList.get(i) holds the cities of province i, and
     * mAreaList.get(i).get(j) holds the districts of city j in province i, matching the picker's
     * three columns.
     */
    private List<Area> mProvinceList;
    private List<List<Area>> mCityList = new ArrayList<>();
    private List<List<List<Area>>> mAreaList = new ArrayList<>();

    /**
     * Taken from the "is_launcher" intent extra; it only decides where the user goes after a
     * successful save.
     */
    private boolean isHomeLauncher;
    /**
     * Decides both the mode sent to the server ("PER_IMAGE" or "FREE") and whether an empty price
     * blocks saving.
     */
    private boolean isSell;
    /**
     * True while the automatic location lookup is pending; during that time the manual picker will
     * not open, so the two paths never fill the area fields together.
     */
    private boolean isLocation;

    /**
     * mProvince, mCity and mArea must all be non-null before save() will submit; either the picker
     * or getAreaInfo sets them.
     */
    private Area mProvince;
    private Area mCity;
    private Area mArea;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSIONS_REQUEST = 0x111;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHomeLauncher = getIntent().getBooleanExtra("is_launcher", false);
        setContentView(R.layout.activity_newlive);
        initView();
        // If permission is missing, this call only fires the request, and
        // onRequestPermissionsResult calls it again once the permission is granted.
        getLocationInfo();
    }

    private void initView() {
        mBackButton.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.new_live);
    }

    @OnClick(com.calvonex.photographer.R.id.titlebar_back)
    public void onBack(View view) {
        finish();
    }

    @OnClick({R.id.sell_ll, R.id.shoot_area_ll, com.calvonex.photographer.R.id.save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sell_ll:
                // Turning selling off only hides the price row; whatever was typed in it is still
                // sent by save().
                if (!isSell) {
                    isSell = true;
                    mSellIcon.setImageResource(R.drawable.on_icon);
                    mPriceLL.setVisibility(View.VISIBLE);
                } else {
                    isSell = false;
                    mSellIcon.setImageResource(R.drawable.off_icon);
                    mPriceLL.setVisibility(View.GONE);
                }
                break;
            case R.id.shoot_area_ll:
                // The keyboard is hidden first so it does not cover the picker.
                InputUtil.hideSoftInput(context, view);
                // While a location lookup is pending the tap does nothing; the user has to tap
                // again after it finishes.
                if (!isLocation) {
                    showAreaPicker();
                }
                break;
            case com.calvonex.photographer.R.id.save:
                save();
                break;
        }
    }

    private void save() {
        String liveName = mLiveName.getText().toString();
        String pw = mPw.getText().toString();
        String des = mLiveDescribe.getText().toString();
        String price = mPrice.getText().toString();
        // Checks run in order and only the first failure shows a toast: a missing name or area,
        // then a missing price while selling, then a non-empty password whose length is not 6. An
        // empty password passes.
        if (TextUtils.isEmpty(liveName) || mProvince == null || mCity == null || mArea == null) {
            ToastUtil.showToast(context, "请填写完整信息");
        } else if (isSell && TextUtils.isEmpty(price)) {
            ToastUtil.showToast(context, "请填写销售价格");
        } else if (!TextUtils.isEmpty(pw) && pw.length() != 6) {
            ToastUtil.showToast(context, "请填写6位密码");
        } else {
            // The price text is sent even when not selling; the mode string comes from isSell. The
            // address and description may be empty.
            ApiManager.getInstance().createShootingTask(liveName, isSell ? "PER_IMAGE" : "FREE", price,
                    mProvince.getArea_id(), mCity.getArea_id(), mArea.getArea_id(), mAddress.getText().toString(),
                    pw, des, new HttpCallback<Object>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The wait dialog shown here is dismissed in onFinish, so it covers
                            // the whole request.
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
                            // When opened as the launcher target, the list screen is started next;
                            // otherwise the caller receives RESULT_OK. Both paths close this
                            // screen.
                            if (isHomeLauncher) {
                                startActivity(new Intent(context, LiveListActivity.class));
                            } else {
                                setResult(RESULT_OK);
                            }
                            finish();
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            super.onFailure(call, t);
                            // A server-side ApiException supplies its own display message; an
                            // empty message or any other failure falls back to the generic failure
                            // toast.
                            if (t instanceof ApiException) {
                                String msg = ((ApiException) t).getDisplayMessage();
                                if (TextUtils.isEmpty(msg)) {
                                    ToastUtil.showToast(context, "新建直播失败");
                                } else {
                                    ToastUtil.showToast(context, msg);
                                }
                            } else {
                                ToastUtil.showToast(context, "新建直播失败");
                            }
                        }
                    });
        }
    }

    private void showAreaPicker() {
        // The first call loads the data and builds the picker; later calls only show it again.
        if (mAreaPickerView == null) {
            showWaitDialog();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs off the UI thread and makes one query for provinces, one per province
                    // and one per city, appending in order so the list indexes stay aligned.
                    mProvinceList = DBManager.getInstance(context).getAreaListByLevel(1);
                    for (Area province : mProvinceList) {
                        List<Area> cityList = DBManager.getInstance(context)
                                .getAreaListByParentId(province.getArea_id());
                        mCityList.add(cityList);

                        List<List<Area>> areaList = new ArrayList<>();
                        for (Area city : cityList) {
                            List<Area> areas = DBManager.getInstance(context).getAreaListByParentId(
                                    city.getArea_id());
                            areaList.add(areas);
                        }
                        mAreaList.add(areaList);
                    }

                    // The picker is built and shown on the UI thread, only after all three lists
                    // are complete.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissWaitDialog();
                            mAreaPickerView = new OptionsPickerView.Builder(NewLiveActivity.this, new OptionsPickerView.OnOptionsSelectListener() {

                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    mProvince = mProvinceList.get(options1);
                                    mCity = mCityList.get(options1).get(option2);
                                    mArea = mAreaList.get(options1).get(option2).get(options3);
                                    mShootArea.setText(mProvince.getArea_name() + " " + mCity.getArea_name()
                                            + " " + mArea.getArea_name());
                                }
                            }).setCancelColor(getResources().getColor(R.color.task_location))
                                    .setSubmitColor(getResources().getColor(R.color.titlebar_right_text))
                                    .setContentTextSize(15).build();

                            mAreaPickerView.setPicker(mProvinceList, mCityList, mAreaList);
                            mAreaPickerView.show();
                        }
                    });
                }
            }).start();
        } else {
            // The cached picker keeps its data and last selection.
            mAreaPickerView.show();
        }
    }

    /**
     * Resolves geocoder names to database rows by name and level: the district is searched at
     * level 3, the city at level 2 and the province at level 1. The district is then taken from
     * the city's own rows, since one district name can belong to several cities.
     */
    private void getAreaInfo(final String province, final String city, final String district) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Lookups run bottom-up: the city is queried only if the district matched, and the
                // province only when mCity is non-null.
                mArea = DBManager.getInstance(context).getAreaByName(district, 3);
                if (mArea != null) {
                    mCity = DBManager.getInstance(context).getAreaByName(city, 2);
                }

                if (mCity != null) {
                    mProvince = DBManager.getInstance(context).getAreaByName(province, 1);
                    mArea = null;
                    for (Area area : DBManager.getInstance(context).getAreaListByParentId(mCity.getArea_id())) {
                        if (area.getArea_name().equals(district)) {
                            mArea = area;
                        }
                    }
                }

                if (mCity != null && mProvince != null && mArea != null) {
                    // The text view and flag may only be touched on the UI thread; clearing
                    // isLocation unlocks the manual picker.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            isLocation = false;
                            mShootArea.setText(mProvince.getArea_name() + " " + mCity.getArea_name() + " "
                                    + mArea.getArea_name());
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // On a miss the area text stays empty and shows the failure hint, and
                            // the picker becomes usable.
                            mShootArea.setHint(R.string.location_failure);
                            isLocation = false;
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSIONS_REQUEST:
                // The lookup is retried only on a grant. On denial nothing else is needed, because
                // getLocationInfo already cleared isLocation when no location was returned.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocationInfo();
                }
                break;
        }
    }

    private void getLocationInfo() {
        // Set before anything else so taps on the area row are blocked until the lookup succeeds
        // or fails.
        isLocation = true;
        Location location = getNetWorkLocation(context);
        if (location != null) {
            // The query takes longitude first, then latitude, both as decimal strings.
            ApiManager.getInstance().queryLocation(String.valueOf(location.getLongitude()),
                    String.valueOf(location.getLatitude()), new HttpCallback<Amap>() {

                        @Override
                        public void onResponse(Call<Amap> call, Response<Amap> response) {
                            super.onResponse(call, response);
                            Amap amap = response.body();
                            if (amap == null || amap.getRegeocode() == null || amap.getRegeocode().getAddressComponent() == null) {
                                mShootArea.setHint(R.string.location_failure);
                                isLocation = false;
                                return;
                            }
                            String province = amap.getRegeocode().getAddressComponent().getProvince();
                            String city = amap.getRegeocode().getAddressComponent().getCity();
                            String district = amap.getRegeocode().getAddressComponent().getDistrict();
                            // When the geocoder returns an empty city, the province name is
                            // searched at city level instead; for example, province "P" with city
                            // "" becomes a city search for "P".
                            getAreaInfo(province, TextUtils.isEmpty(city) ? province : city, district);
                        }

                        @Override
                        public void onFailure(Call<Amap> call, Throwable t) {
                            super.onFailure(call, t);
                            // The request failed, so the user is shown the failure hint and can
                            // pick the area by hand.
                            mShootArea.setHint(R.string.location_failure);
                            isLocation = false;
                        }
                    });
        } else {
            mShootArea.setHint(R.string.location_failure);
            isLocation = false;
        }
    }

    /**
     * Returns null when permission is missing (after firing the request), when the network
     * provider is disabled, or when that provider has no cached fix.
     */
    private Location getNetWorkLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The permission request is asynchronous, so this call gives up now and relies on the
        // result callback to retry.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSIONS_REQUEST);
            return null;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }
}
