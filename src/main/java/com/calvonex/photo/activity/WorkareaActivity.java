/*
 * Lets the user pick a work area: a province and city chosen in a two-level picker, then districts
 * of that city ticked in a list. When the caller passes "area_list" ids, the whole area tree is
 * loaded from DBManager on a background thread and those ids are preselected. Otherwise it first
 * tries network location, reverse-geocodes it through ApiManager, looks the city up by name, and
 * then loads the tree. mProvinceList and mCityList are index-aligned for the picker, and mAreaMap
 * maps each city id to its districts. On back, the ticked district ids of the current city and the
 * area label are returned as the result.
 */
package com.calvonex.photo.activity;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.calvonex.photo.R;
import com.calvonex.photo.adapter.WorkareaAdapter;
import com.calvonex.photo.db.DBManager;
import com.calvonex.photo.model.Amap;
import com.calvonex.photo.model.Area;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class WorkareaActivity extends BaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult so location lookup can resume once coarse
     * location is granted.
     */
    private static final int LOCATION_PERMISSIONS_REQUEST = 0x111;

    @BindView(R.id.area)
    TextView mAreaTV;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(com.calvonex.photographer.R.id.titlebar_back)
    ImageButton mBackButton;
    @BindView(com.calvonex.photographer.R.id.titlebar_title)
    TextView mTitleTextView;

    private WorkareaAdapter mAdpter;
    private OptionsPickerView mAreaOptions;
    private List<Area> mProvinceList;
    /**
     * Parallel to mProvinceList: mCityList.get(i) holds the cities of mProvinceList.get(i), which
     * lets the picker's option indexes map back to Area objects.
     */
    private List<List<Area>> mCityList;
    /**
     * Keyed by city area id; each value is that city's child areas, which are the rows given to
     * the adapter and whose select flags are read on back.
     */
    private ArrayMap<String, ArrayList<Area>> mAreaMap;
    /**
     * Holds the ids passed in as "area_list" and is later reused as the buffer for the returned
     * ids.
     */
    private ArrayList<String> mSelectAreaIdList;

    private Area mProvinceArea;
    private Area mCityArea;
    /**
     * Set while a location lookup runs; onClick ignores taps while it is true.
     */
    private boolean isLocation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCityList = new ArrayList<>();
        mAreaMap = new ArrayMap<>();

        // A non-empty list means an earlier selection should be restored, so location is skipped;
        // a null or empty list starts a location lookup.
        mSelectAreaIdList = getIntent().getStringArrayListExtra("area_list");
        setContentView(R.layout.activity_workarea);
        initView();
        if (mSelectAreaIdList != null && mSelectAreaIdList.size() > 0) {
            initData();
        } else {
            getLocationInfo();
        }
    }

    private void initView() {
        mBackButton.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.work_area);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdpter = new WorkareaAdapter(context);
        mRecyclerView.setAdapter(mAdpter);
    }

    @OnClick({R.id.area_ll})
    public void onClick(View v) {

        if (isLocation || mProvinceList == null) {
            return;
        }
        showOptionPicker();

    }

    @OnClick({com.calvonex.photographer.R.id.titlebar_back})
    public void onBack(View view) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        Intent intent = new Intent();
        // The caller may have passed no list, so one is created before it is filled.
        if (mSelectAreaIdList == null) {
            mSelectAreaIdList = new ArrayList<>();
        }
        // Rebuilt from scratch with only the districts of the current city whose select flag is
        // set; if no city was chosen the result list is empty.
        mSelectAreaIdList.clear();
        if (mCityArea != null && mAreaMap.get(mCityArea.getArea_id()) != null) {
            for (Area area : mAreaMap.get(mCityArea.getArea_id())) {
                if (area.isSelect()) {
                    mSelectAreaIdList.add(area.getArea_id());
                }
            }
        }

        intent.putStringArrayListExtra("select_list", mSelectAreaIdList);
        // The label as set by updateView, province name then a space then city name, or whatever
        // the view holds if nothing was chosen.
        intent.putExtra("workarea", mAreaTV.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showOptionPicker() {
        // Built once and reused, so its data comes from the first setPicker call.
        if (mAreaOptions == null) {
            mAreaOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {

                    // options1 indexes provinces and option2 the city within that province; for
                    // example, options1=2 and option2=0 pick the first city of the third province.
                    mProvinceArea = mProvinceList.get(options1);
                    mCityArea = mCityList.get(options1).get(option2);

                    updateView();
                }
            })
                    .setTitleText("城市选择")
                    .setContentTextSize(20)
                    .setDividerColor(Color.LTGRAY)
                    .setSelectOptions(0, 0)
                    .setTextColorCenter(Color.LTGRAY)
                    .isCenterLabel(false)
                    .setBackgroundId(0x66000000)
                    .build();
            // Needs initData to have filled both lists before the picker is first opened.
            mAreaOptions.setPicker(mProvinceList,mCityList);
        }
        mAreaOptions.show();
    }

    private void initData() {

        showWaitDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Level 1 rows are provinces; for each one, its cities and each city's districts
                // are read, so the whole tree is built in memory before anything is shown.
                mProvinceList = DBManager.getInstance(context).getAreaListByLevel(1);
                mCityList.clear();

                for (Area area : mProvinceList) {
                    List<Area> cityList = DBManager.getInstance(context).getAreaListByParentId(area.getArea_id());
                    mCityList.add(cityList);
                    for (Area city : cityList) {
                        ArrayList<Area> areaList = DBManager.getInstance(context).getAreaListByParentId(city.getArea_id());
                        mAreaMap.put(city.getArea_id(), areaList);
                    }
                }

                if (mSelectAreaIdList != null && mSelectAreaIdList.size() > 0) {
                    // The city is taken as the parent of the first stored id, so only districts of
                    // that one city can be preselected.
                    mCityArea = DBManager.getInstance(context).getParentAreaById(mSelectAreaIdList.get(0));

                    List<Area> areaList = mCityArea == null ? null : mAreaMap.get(mCityArea.getArea_id());
                    // Marks each district whose id appears in the stored list; the break stops
                    // scanning ids after the first match. A first id that is no district of a
                    // city here marks nothing.
                    for (Area ar : areaList != null ? areaList : new ArrayList<Area>()) {
                        for (String id : mSelectAreaIdList) {
                            if (ar.getArea_id().equals(id)) {
                                ar.setSelect(true);
                                break;
                            }
                        }
                    }
                }


                // mCityArea comes either from the restore step or from getAreaInfo; its parent id
                // is matched against the provinces to fill in the province for the label.
                if (mCityArea != null) {
                    out:
                    for (Area province : mProvinceList) {
                        if (province.getArea_id().equals(mCityArea.getParent_area_id())) {
                            mProvinceArea = province;
                            break out;
                        }
                    }
                }

                // The dialog and views may only be touched on the main thread, so the final step
                // is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dismissWaitDialog();
                        isLocation = false;
                        updateView();

                    }
                });
            }
        }).start();
    }

    private void updateView() {
        // Does nothing until a province is known, for example when location failed and nothing was
        // restored.
        if (mProvinceArea != null) {
            mAreaTV.setText(mProvinceArea.getArea_name() + " " + mCityArea.getArea_name());
            mAdpter.setData(mAreaMap.get(mCityArea.getArea_id()));
        }
    }

    private void getAreaInfo(final String city) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looks up a level 2 area by the geocoded name; the result becomes the city that
                // initData resolves to a province and shows.
                mCityArea = DBManager.getInstance(context).getAreaByName(city,2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        }).start();
    }

    private void getLocationInfo() {

        mAreaTV.setHint("定位中");
        isLocation = true;

        // Returns null when permission is missing, the network provider is off, or no cached fix
        // exists; each case falls through to manual selection.
        Location location = getNetWorkLocation(context);
        if (location != null) {

            ApiManager.getInstance().queryLocation(String.valueOf(location.getLongitude()),
                    String.valueOf(location.getLatitude()), new HttpCallback<Amap>() {
                        @Override
                        public void onResponse(Call<Amap> call, Response<Amap> response) {
                            super.onResponse(call, response);

                            Amap amap = response.body();
                            if (amap == null || amap.getRegeocode() == null
                                    || amap.getRegeocode().getAddressComponent() == null) {
                                onFailure(call, new IllegalStateException("no regeocode"));
                                return;
                            }
                            // The city name is used when non-empty, otherwise the province name;
                            // for example, an empty city with province "P" looks up "P" as a level
                            // 2 area.
                            String province = amap.getRegeocode().getAddressComponent().getProvince();
                            String city = amap.getRegeocode().getAddressComponent().getCity();

                            getAreaInfo(!TextUtils.isEmpty(city) ? city : province);

                        }

                        @Override
                        public void onFailure(Call<Amap> call, Throwable t) {
                            super.onFailure(call, t);
                            mAreaTV.setHint("定位失败,请手动选择");
                            isLocation = false;
                            // The tree is still loaded on failure so the user can pick an area by
                            // hand.
                            initData();
                        }
                    });

        } else {
            mAreaTV.setHint("定位失败,请手动选择");
            isLocation = false;
            initData();
        }
    }

    /**
     * 获取网络定位信息
     */
    private Location getNetWorkLocation(Context context) {
        Location location = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Service.LOCATION_SERVICE);
        // Without permission, a request is fired and null is returned at once; a later grant
        // reruns getLocationInfo from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSIONS_REQUEST);
        } else {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Only the cached last fix is read and no new update is requested, so this can be
                // null even when the provider is enabled.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        return location;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSIONS_REQUEST:
                // A grant reruns the whole lookup; a denial leaves the manual-selection state set
                // by the first attempt.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocationInfo();
                }
                break;
        }
    }
}
