/*
 * Collects the fields of a new group booking order on one screen and submits it to the server. The
 * GroupOrder in mGroupOrder is the shared state: text watchers, pickers, the series-selection
 * result and the location lookup all write into it, and updateSaveButton recolours the save
 * control from it. Dates and times are held as four separate strings until all exist; then
 * updateTime and save turn them into millisecond strings. At start, the last network location is
 * reverse-geocoded and matched against the local area database to prefill the district. save
 * validates in a fixed order before calling createGroupOrder and opening the order details.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calvonex.photo.R;
import com.calvonex.photo.app.PhotoApplication;
import com.calvonex.photo.db.DBManager;
import com.calvonex.photo.model.Amap;
import com.calvonex.photo.model.Area;
import com.calvonex.photo.model.GroupOrder;
import com.calvonex.photo.model.response.BookingOrderResponse;
import com.calvonex.photo.network.ApiException;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.DateFormatUtil;
import com.calvonex.photo.utils.InputUtil;
import com.calvonex.photo.utils.ObjectUtil;
import com.calvonex.photo.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NewBookingOrderActivity extends BaseActivity {

    /**
     * Request code for the SeriesActivity launch; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int SERIES_REQUEST_CODE = 256;

    /**
     * Request code for the coarse-location permission prompt; onRequestPermissionsResult uses it
     * to retry getLocationInfo once permission is granted.
     */
    private static final int LOCATION_PERMISSIONS_REQUEST = 257;

    @BindView(R.id.cover)
    SimpleDraweeView mCover;

    @BindView(R.id.task_name)
    EditText taskName;

    @BindView(R.id.shoot_address)
    TextView mShootAddress;

    @BindView(R.id.start_shoot_time)
    TextView mStartShootTime;

    @BindView(R.id.end_shoot_time)
    TextView mEndShootTime;

    @BindView(R.id.date)
    TextView mDateTV;

    @BindView(R.id.end_date)
    TextView mEndDateTV;

    @BindView(R.id.group_count)
    TextView groupCount;

    @BindView(R.id.shooting_charges)
    EditText shootingCharges;

    @BindView(R.id.money)
    TextView money;

    @BindView(R.id.address)
    EditText address;

    @BindView(R.id.change_series)
    LinearLayout mChangeSeries;

    /**
     * The title bar and save views are bound through the com.calvonex.photographer R class rather
     * than this package's R, and onClick switches on those same ids.
     */
    @BindView(com.calvonex.photographer.R.id.titlebar_title)
    TextView mTitleTextView;

    @BindView(com.calvonex.photographer.R.id.titlebar_back)
    ImageButton mBackButton;

    @BindView(com.calvonex.photographer.R.id.save)
    TextView mSaveView;

    /**
     * The order being built; every input handler writes into it and it is parcelled across
     * recreation. initView creates an empty one when nothing was restored, so it is non-null once
     * onCreate's initView call returns.
     */
    private GroupOrder mGroupOrder;

    /**
     * Shooting date as "yyyy-MM-dd" text; both the start and end clock times are combined with
     * this one date, so a shoot always lies within a single day.
     */
    private String mStartDate;

    /**
     * Tells the picker callbacks which field to fill: false means the shooting date or start time,
     * true means the deadline or end time. It must be set before a picker opens, because the
     * callbacks read it only when a value is confirmed.
     */
    private boolean isInputTimeEnd;

    /**
     * Start clock time as "HH:mm", built from hourList and minuteList, for example "09:30".
     */
    private String mStartTime;

    /**
     * Deadline date as "yyyy-MM-dd" text, filled by the date picker when isInputTimeEnd is true.
     */
    private String mEndDate;

    private String mEndTime;

    /**
     * Built on the first tap of the area row and reused afterwards, so the area tables are read
     * from the database only once.
     */
    private OptionsPickerView mAreaPickerView;

    /**
     * Last chosen or located province; mCity and mArea are its siblings. They are written both by
     * the picker callback and by getAreaInfo's background thread.
     */
    private Area mProvince;

    private Area mCity;

    private Area mArea;

    /**
     * Parallel lists for the three-level picker: the cities of province i are mCityList.get(i),
     * and the districts of city j are mAreaList.get(i).get(j). The picker's three option indexes
     * therefore address all three lists directly.
     */
    private List<Area> mProvinceList;

    /**
     * Hours "00" to "23" and the quarter-hour minutes, filled in onCreate; the time picker's
     * option indexes map straight into these lists.
     */
    private List<String> hourList = new ArrayList<>();

    private List<String> minuteList = new ArrayList<>();

    private List<List<Area>> mCityList = new ArrayList<>();

    private List<List<List<Area>>> mAreaList = new ArrayList<>();

    /**
     * True while the location lookup is in progress; onClick ignores taps on the area row until it
     * clears, so the picker and the lookup never both write the address.
     */
    private boolean isLocation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is restored before initView runs, which lets initView refill the views instead
        // of creating a new GroupOrder.
        if (savedInstanceState != null) {
            mGroupOrder = savedInstanceState.getParcelable("NewBookingOrderActivity");
            mStartDate = savedInstanceState.getString("start_date");
            mStartTime = savedInstanceState.getString("start_time");
            mEndDate = savedInstanceState.getString("end_date");
            mEndTime = savedInstanceState.getString("end_time");
        }

        setContentView(R.layout.activity_new_order);
        initView();
        // The lookup starts at once; without permission it shows a prompt and the retry comes from
        // onRequestPermissionsResult.
        getLocationInfo();

        // Zero-pads the hours so they fit the "HH:mm" pattern: i = 7 gives "07", i = 14 gives
        // "14". The lists are read only after a time picker opens, so filling them after initView
        // is enough.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourList.add("0" + i);
            } else {
                hourList.add(String.valueOf(i));
            }
        }
        minuteList.add("00");
        minuteList.add("15");
        minuteList.add("30");
        minuteList.add("45");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putParcelable("NewBookingOrderActivity", mGroupOrder);
        outState.putString("start_date", mStartDate);
        outState.putString("start_time", mStartTime);
        outState.putString("end_date", mEndDate);
        outState.putString("end_time", mEndTime);
    }

    private void initView() {
        mBackButton.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.new_booking_order);

        // The name and address watchers copy only non-empty text, so clearing a field keeps the
        // previous value in mGroupOrder; save therefore reads both fields again from the views
        // before checking them.
        taskName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mGroupOrder.setName(s.toString());
                    updateSaveButton();
                }
            }
        });
        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mGroupOrder.setAddress4(s.toString());
                    updateSaveButton();
                }
            }
        });
        // This watcher runs on every edit, including one that clears the field, so the total is
        // cleared as well.
        shootingCharges.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateMoney();
                updateSaveButton();
            }
        });

        // A restored order is pushed back into the views; setting the text also fires the watchers
        // above, which write the same values back.
        if (mGroupOrder != null) {
            updateView();
            updateSaveButton();
        } else {
            mGroupOrder = new GroupOrder();
        }
    }

    /**
     * Shows the order's non-empty fields. Stored times are millisecond strings: the start time
     * gives both the date and the clock text, the end time only the clock text, and the deadline
     * only the date.
     */
    private void updateView() {
        if (!TextUtils.isEmpty(mGroupOrder.getSeries_cover())) {
            mCover.setImageURI(ApiManager.getInstance().generateThumbnailUrl(mGroupOrder.getSeries_cover()));
            mChangeSeries.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mGroupOrder.getName())) {
            taskName.setText(mGroupOrder.getName());
        }
        if (!TextUtils.isEmpty(mGroupOrder.getAddress4())) {
            address.setText(mGroupOrder.getAddress4());
        }
        if (!TextUtils.isEmpty(mGroupOrder.getShootStartTime())) {
            long time = Long.valueOf(mGroupOrder.getShootStartTime());
            mDateTV.setText(DateFormatUtil.transForDate(time, "yyyy-MM-dd"));
            mStartShootTime.setText(DateFormatUtil.transForDate(time, "HH:mm"));
        }
        if (!TextUtils.isEmpty(mGroupOrder.getShootEndTime())) {
            mEndShootTime.setText(DateFormatUtil.transForDate(Long.valueOf(mGroupOrder.getShootEndTime()), "HH:mm"));
        }
        if (!TextUtils.isEmpty(mGroupOrder.getDeadline())) {
            mEndDateTV.setText(DateFormatUtil.transForDate(Long.valueOf(mGroupOrder.getDeadline()), "yyyy-MM-dd"));
        }

        // The people count is always written, so the count text also holds a number for a newly
        // created order.
        groupCount.setText(String.valueOf(mGroupOrder.getPeopleNumber()));
        // Only a positive unit price is shown, so an unset price of 0 leaves the charges field
        // empty.
        if (mGroupOrder.getUnitPrice() > 0) {
            shootingCharges.setText(String.valueOf(mGroupOrder.getUnitPrice()));
        }
    }

    /**
     * ObjectUtil.checkObjFieldIsNull is given the whole order. When it returns true, the save text
     * keeps tab_color on white; otherwise it becomes white on titlebar_right_text. The reflective
     * check can throw IllegalAccessException, which is only logged and leaves the colours
     * unchanged.
     */
    private void updateSaveButton() {
        try {
            if (ObjectUtil.checkObjFieldIsNull(mGroupOrder)) {
                mSaveView.setTextColor(getResources().getColor(R.color.tab_color));
                mSaveView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                mSaveView.setTextColor(getResources().getColor(R.color.white));
                mSaveView.setBackgroundColor(getResources().getColor(R.color.titlebar_right_text));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the unit price and shows price × group count through the R.string.money format; for
     * example, charges "50" and count "3" give 150.0. Empty charges clear only the total text and
     * leave the stored price as it was.
     */
    private void calculateMoney() {
        String charges = shootingCharges.getText().toString();
        if (!TextUtils.isEmpty(charges)) {
            mGroupOrder.setUnitPrice(Float.valueOf(charges));
            float m = Float.valueOf(charges)
                    * Integer.valueOf(groupCount.getText().toString());
            String moneyStr = getResources().getString(R.string.money);
            money.setText(String.format(moneyStr, m));
        } else {
            money.setText("");
        }
    }

    @OnClick({com.calvonex.photographer.R.id.titlebar_back})
    public void onBack(View view) {
        finish();
    }

    /**
     * One handler serves every tappable row; the keyboard is hidden before each picker opens so it
     * does not cover the picker.
     */
    @OnClick({R.id.cover, R.id.shoot_area_ll, R.id.shooting_date_ll, R.id.start_shoot_time, R.id.end_date_ll, R.id.end_shoot_time
            , R.id.add_icon, R.id.minus_icon, com.calvonex.photographer.R.id.save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cover:
                // Opens SeriesActivity in selection mode; its reply is handled in onActivityResult
                // under SERIES_REQUEST_CODE.
                Intent i = new Intent(context, SeriesActivity.class);
                i.putExtra("is_select", true);
                startActivityForResult(i, SERIES_REQUEST_CODE);
                break;
            case R.id.shoot_area_ll:
                InputUtil.hideSoftInput(context, v);
                // While the location lookup runs, the tap does nothing.
                if (!isLocation) {
                    showAreaPicker();
                }
                break;
            case R.id.shooting_date_ll:
                InputUtil.hideSoftInput(context, v);
                // The flag is set before the picker opens, because the shared callbacks read it
                // only when a value is confirmed.
                isInputTimeEnd = false;
                showDatePicker("拍摄日期");
                break;
            case R.id.end_date_ll:
                isInputTimeEnd = true;
                InputUtil.hideSoftInput(context, v);
                showDatePicker("拼单截止日期");
                break;
            case R.id.start_shoot_time:
                isInputTimeEnd = false;
                InputUtil.hideSoftInput(context, v);
                showTimePicker("拍摄开始时间");
                break;
            case R.id.end_shoot_time:
                isInputTimeEnd = true;
                InputUtil.hideSoftInput(context, v);
                showTimePicker("拍摄结束时间");
                break;
            case R.id.add_icon:
                // The count lives only in this TextView's text until save copies it into the
                // order, so it is read back and parsed on each tap.
                int count = Integer.valueOf(groupCount.getText().toString());
                groupCount.setText(String.valueOf(count + 1));
                calculateMoney();
                break;
            case R.id.minus_icon:
                count = Integer.valueOf(groupCount.getText().toString());
                // The count never goes below 1: at 1 it stays 1, at 3 it becomes 2.
                if (count == 1) {
                    groupCount.setText("1");
                } else {
                    groupCount.setText(String.valueOf(count - 1));
                }
                calculateMoney();
                break;
            case com.calvonex.photographer.R.id.save:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both RESULT_OK and the series request code. The package id is stored even when no
        // cover comes back, but only a non-empty cover changes the image, hides the change-series
        // prompt and refreshes the save button.
        if (resultCode == RESULT_OK && requestCode == SERIES_REQUEST_CODE) {
            mGroupOrder.setPackageId(data.getStringExtra("select_package_id"));
            String seriesCover = data.getStringExtra("series_cover");
            if (!TextUtils.isEmpty(seriesCover)) {
                mGroupOrder.setSeries_cover(seriesCover);
                mChangeSeries.setVisibility(View.GONE);
                // A new selection loads the large image URL, while updateView loads the thumbnail
                // URL for a restored order.
                mCover.setImageURI(ApiManager.getInstance().generateLargeUrl(seriesCover));
                updateSaveButton();
            }
        }
    }

    /**
     * Matches the geocoded names to local area rows by level, 3 for district, 2 for city and 1 for
     * province. The queries run on a new thread and each level is looked up only after the one
     * before it matched. The district is then taken from the city's own rows, since one district
     * name can belong to several cities. View and order updates are posted back with runOnUiThread.
     */
    private void getAreaInfo(final String province, final String city, final String district) {
        new Thread(new Runnable() {
            @Override
            public void run() {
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

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isLocation is cleared on both outcomes so the area row can be tapped
                            // again.
                            isLocation = false;
                            mGroupOrder.setAddress1(mProvince.getArea_id());
                            mGroupOrder.setAddress2(mCity.getArea_id());
                            mGroupOrder.setAddress3(mArea.getArea_id());
                            mShootAddress.setText(mProvince.getArea_name() + " "
                                    + mCity.getArea_name() + " " + mArea.getArea_name());
                        }
                    });
                } else {
                    // Without a full match only the failure hint is shown, and the order's address
                    // ids are left untouched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mShootAddress.setHint(R.string.location_failure);
                            isLocation = false;
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * isLocation is set first so area taps are ignored during the lookup; every path that ends the
     * lookup clears it again.
     */
    private void getLocationInfo() {
        isLocation = true;
        // Null both when permission is missing, in which case a prompt has been shown, and when
        // there is no cached network fix.
        Location location = getNetWorkLocation(context);
        if (location != null) {
            // Longitude is passed before latitude, both as strings, to queryLocation.
            ApiManager.getInstance().queryLocation(String.valueOf(location.getLongitude())
                    , String.valueOf(location.getLatitude()), new HttpCallback<Amap>() {
                        @Override
                        public void onResponse(Call<Amap> call, Response<Amap> response) {
                            super.onResponse(call, response);
                            Amap amap = response.body();
                            if (amap == null || amap.getRegeocode() == null
                                    || amap.getRegeocode().getAddressComponent() == null) {
                                mShootAddress.setHint(R.string.location_failure);
                                isLocation = false;
                                return;
                            }
                            String province = amap.getRegeocode().getAddressComponent().getProvince();
                            String city = amap.getRegeocode().getAddressComponent().getCity();
                            String district = amap.getRegeocode().getAddressComponent().getDistrict();
                            // When the city name is empty, the province name is also used for the
                            // level-2 lookup; for a response with province P and no city,
                            // getAreaInfo searches P at both level 1 and level 2.
                            getAreaInfo(province, TextUtils.isEmpty(city) ?
                                    province : city, district);
                        }

                        @Override
                        public void onFailure(Call<Amap> call, Throwable t) {
                            super.onFailure(call, t);
                            // This callback's failure path shows the failure hint and clears
                            // isLocation, as getAreaInfo's no-match path does.
                            mShootAddress.setHint(R.string.location_failure);
                            isLocation = false;
                        }
                    });
        } else {
            mShootAddress.setHint(R.string.location_failure);
            isLocation = false;
        }
    }

    private Location getNetWorkLocation(Context context) {
        Location location = null;
        // Obtain location manager
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        // Without permission, it asks for it and returns null. With permission, only the network
        // provider's last cached fix is used and no new fix is requested; a disabled provider also
        // yields null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSIONS_REQUEST);
        } else {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        return location;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSIONS_REQUEST: {
                // Only the first result is checked because only one permission is requested. On
                // denial nothing further runs; getLocationInfo has already shown the failure hint
                // and cleared isLocation after getting null.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocationInfo();
                }
            }
        }
    }

    /**
     * Validation runs in a fixed order and stops with a toast at the first failure: package, name,
     * district, detailed address, all four date and time strings, charges, end after start, and
     * deadline before start. Only when every check passes is the create request sent.
     */
    private void save() {
        if (TextUtils.isEmpty(mGroupOrder.getPackageId())) {
            ToastUtil.showToast(context, "请选择套系");
        } else {
            mGroupOrder.setName(taskName.getText().toString());
            if (TextUtils.isEmpty(mGroupOrder.getName())) {
                ToastUtil.showToast(context, "请填写任务名称");
            } else if (TextUtils.isEmpty(mGroupOrder.getAddress3())) {
                ToastUtil.showToast(context, "请选择拍摄地点");
            } else {
                mGroupOrder.setAddress4(address.getText().toString());
                if (TextUtils.isEmpty(mGroupOrder.getAddress4())) {
                    ToastUtil.showToast(context, "请填写详细地址");
                } else {
                    // The count text is parsed only after the earlier checks pass, and it is
                    // stored in the order before the date checks.
                    mGroupOrder.setPeopleNumber(Integer.valueOf(groupCount.getText().toString()));
                    if (TextUtils.isEmpty(mStartDate) || TextUtils.isEmpty(mStartTime)
                            || TextUtils.isEmpty(mEndTime) || TextUtils.isEmpty(mEndDate)) {
                        ToastUtil.showToast(context, "请填写拍摄日期时间");
                    } else {
                        // Both times use mStartDate, so for start "09:00" and end "08:45" on the
                        // same date the end is earlier and the check below rejects it.
                        long startTime = DateFormatUtil.transForMilliSecond(mStartDate + " " + mStartTime
                                , "yyyy-MM-dd HH:mm");
                        mGroupOrder.setShootStartTime(String.valueOf(startTime));
                        long endTime = DateFormatUtil.transForMilliSecond(mStartDate + " " + mEndTime
                                , "yyyy-MM-dd HH:mm");
                        mGroupOrder.setShootEndTime(String.valueOf(endTime));
                        // The deadline is parsed with the date-only pattern, unlike the two shoot
                        // times.
                        long deadline = DateFormatUtil.transForMilliSecond(mEndDate, "yyyy-MM-dd");
                        mGroupOrder.setDeadline(String.valueOf(deadline));
                        String charges = shootingCharges.getText().toString();
                        if (!TextUtils.isEmpty(charges)) {
                            mGroupOrder.setUnitPrice(Float.valueOf(charges));

                            // End must be strictly later than start; equal times are rejected.
                            if (endTime <= startTime) {
                                ToastUtil.showToast(context, "结束时间必须在开始时间之后");
                            } else {
                                // The deadline must be strictly earlier than the shoot start;
                                // otherwise a toast is shown and nothing is sent.
                                if (deadline < startTime) {
                                    // The wait dialog is shown in onStart and dismissed in
                                    // onFinish.
                                    ApiManager.getInstance().createGroupOrder(new HttpCallback<BookingOrderResponse>() {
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
                                        public void onResponse(Call<BookingOrderResponse> call, Response<BookingOrderResponse> response) {
                                            super.onResponse(call, response);
                                            BookingOrderResponse orderResponse = response.body();
                                            // With a body, the application notifies its observers
                                            // with 273 and opens OrderDetailsActivity with the
                                            // returned group order id. The screen finishes even
                                            // when the body is null.
                                            if (orderResponse != null) {

                                                ((PhotoApplication) getApplication()).notifyObserver(273, new Bundle());

                                                Intent intent = new Intent(context, OrderDetailsActivity.class);
                                                intent.putExtra("order_id", orderResponse.getGroup_order_id());
                                                startActivity(intent);
                                            }
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(Call<BookingOrderResponse> call, Throwable t) {
                                            super.onFailure(call, t);
                                            // An ApiException's display message is shown when it
                                            // has one; otherwise the generic failure toast is
                                            // used.
                                            if (t instanceof ApiException) {
                                                String msg = ((ApiException) t).getDisplayMessage();
                                                if (TextUtils.isEmpty(msg)) {
                                                    ToastUtil.showToast(context, "保存失败");
                                                } else {
                                                    ToastUtil.showToast(context, msg);
                                                }
                                            } else {
                                                ToastUtil.showToast(context, "保存失败");
                                            }
                                        }
                                    }, mGroupOrder);
                                } else {
                                    ToastUtil.showToast(context, "拼单结束时间必须在拍摄时间之前");
                                }
                            }
                        } else {
                            ToastUtil.showToast(context, "请填写拍摄费用");
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same conversion as save so the order's time fields stay current as the pickers
     * change and updateSaveButton can see them; nothing is written until all four strings are set.
     */
    private void updateTime() {
        if (!TextUtils.isEmpty(mStartDate) && !TextUtils.isEmpty(mStartTime)
                && !TextUtils.isEmpty(mEndTime) && !TextUtils.isEmpty(mEndDate)) {
            long startTime = DateFormatUtil.transForMilliSecond(mStartDate + " " + mStartTime
                    , "yyyy-MM-dd HH:mm");
            mGroupOrder.setShootStartTime(String.valueOf(startTime));
            long endTime = DateFormatUtil.transForMilliSecond(mStartDate + " " + mEndTime
                    , "yyyy-MM-dd HH:mm");
            mGroupOrder.setShootEndTime(String.valueOf(endTime));
            long deadline = DateFormatUtil.transForMilliSecond(mEndDate, "yyyy-MM-dd");
            mGroupOrder.setDeadline(String.valueOf(deadline));
        }
    }

    /**
     * The first call shows a wait dialog and loads the full province, city and district tree on a
     * background thread, then builds and shows the picker on the UI thread. Later calls only show
     * the existing picker.
     */
    private void showAreaPicker() {
        if (mAreaPickerView == null) {
            showWaitDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mProvinceList = DBManager.getInstance(context).getAreaListByLevel(1);
                    // Each province adds one city list and one list of district lists, in the same
                    // order, which keeps the three lists aligned by index.
                    for (Area area : mProvinceList) {
                        List<Area> list = DBManager.getInstance(context).getAreaListByParentId(area.getArea_id());
                        mCityList.add(list);
                        List<List<Area>> lists = new ArrayList<>();
                        for (Area a : list) {
                            ArrayList<Area> areaList = DBManager.getInstance(context).getAreaListByParentId(a.getArea_id());
                            lists.add(areaList);
                        }
                        mAreaList.add(lists);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitDialog();
                            mAreaPickerView = new OptionsPickerView.Builder(NewBookingOrderActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                    // The picker indexes map straight into the parallel lists; for
                                    // example, options (2, 0, 5) pick the sixth district of the
                                    // first city of the third province.
                                    mProvince = mProvinceList.get(options1);
                                    mCity = mCityList.get(options1).get(options2);
                                    mArea = mAreaList.get(options1).get(options2).get(options3);

                                    mGroupOrder.setAddress1(mProvince.getArea_id());
                                    mGroupOrder.setAddress2(mCity.getArea_id());
                                    mGroupOrder.setAddress3(mArea.getArea_id());

                                    mShootAddress.setText(mProvince.getArea_name() + " "
                                            + mCity.getArea_name() + " " + mArea.getArea_name());

                                    updateSaveButton();
                                }
                            }).setCancelColor(getResources().getColor(R.color.task_location))
                                    .setSubmitColor(getResources().getColor(R.color.titlebar_right_text))
                                    .setContentTextSize(15)
                                    .build();
                            mAreaPickerView.setPicker(mProvinceList, mCityList, mAreaList);
                            mAreaPickerView.show();
                        }
                    });
                }
            }).start();

        } else {
            mAreaPickerView.show();
        }
    }

    private void showDatePicker(String title) {
        // The picker opens at today's date and accepts only dates from the start of 2013 to the
        // end of the tenth year from now; Calendar months count from zero, so 0 is January and 11
        // is December.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2013, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(selectedDate.get(Calendar.YEAR) + 10, 11, 31);

        TimePickerView datePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                // Formats the date with "yyyy-MM-dd", the pattern that updateTime and save expect
                // before they append a time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                if (isInputTimeEnd) {
                    mEndDate = format.format(date);
                    mEndDateTV.setText(mEndDate);
                } else {
                    mStartDate = format.format(date);
                    mDateTV.setText(mStartDate);
                }

                updateTime();

                updateSaveButton();
            }
        }).setTitleText(title)
                .setCancelColor(getResources().getColor(R.color.task_location))
                .setSubmitColor(getResources().getColor(R.color.titlebar_right_text))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .build();
        //时间选择器
        datePickerView.show();
    }

    /**
     * A new picker is built on every call, with two wheels (hours and minutes); the third list is
     * null.
     */
    private void showTimePicker(String title) {
        OptionsPickerView optionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (isInputTimeEnd) {
                    // The option indexes map into the lists; for example, options1 = 14 and
                    // options2 = 2 give "14:30".
                    mEndTime = hourList.get(options1) + ":" + minuteList.get(options2);
                    mEndShootTime.setText(mEndTime);
                } else {
                    mStartTime = hourList.get(options1) + ":" + minuteList.get(options2);
                    mStartShootTime.setText(mStartTime);
                }
                updateTime();
                updateSaveButton();
            }
        })
                .setTitleText(title)
                .setCancelColor(getResources().getColor(R.color.task_location))
                .setSubmitColor(getResources().getColor(R.color.titlebar_right_text))
                .build();
        optionsPickerView.setNPicker(hourList, minuteList, null);
        // Preselects index 9 of the hour wheel, which is "09" in hourList.
        optionsPickerView.setSelectOptions(9);//设置选择
        optionsPickerView.show();
    }

    /**
     * Formats a Date as "yyyy-MM-dd HH:mm:ss" with a new SimpleDateFormat on every call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return format.format(date);
    }
}
