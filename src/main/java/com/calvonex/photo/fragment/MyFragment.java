/*
 * Shows the signed-in user's avatar twice, once sharp and once blurred, checks the server for a
 * newer app build, and routes taps on the profile rows. init registers a user-info observer under
 * key 273, inflates the layout and calls updateView. onDestroyView removes the same observer, and
 * each avatar change pushed through that observer reloads both image views. When checkUpdate
 * reports a version above 40, update wires the version row to a confirm dialog, a storage
 * permission request, an APK download and installApk. installApk launches the system installer
 * only for an archive whose package name and signatures match the installed app.
 */
package com.calvonex.photo.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calvonex.photo.R;
import com.calvonex.photo.activity.FeedbackActivity;
import com.calvonex.photo.activity.LoginActivity;
import com.calvonex.photo.activity.UserInfoActivity;
import com.calvonex.photo.activity.Live.LogErrorConsumer;
import com.calvonex.photo.activity.WatermarkManageActivity;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.app.ObserverModeListener;
import com.calvonex.photo.app.PhotoApplication;
import com.calvonex.photo.model.CheckUpdateBean;
import com.calvonex.photo.model.User;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.utils.KtUtilKt;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MyFragment extends BaseFragment {

    /**
     * Sharp avatar, set straight from the thumbnail URL; tapping it opens UserInfoActivity through
     * onClick.
     */
    @BindView(com.calvonex.photographer.R.id.photo)
    SimpleDraweeView mPhoto;
    /**
     * Background image showing the same thumbnail as mPhoto, drawn through loadImage with a
     * box-blur postprocessor.
     */
    @BindView(R.id.photo_bg)
    SimpleDraweeView mPhotoBg;
    @BindView(R.id.logout)
    TextView mLogout;
    /**
     * Stays hidden until update runs, which happens only when the server reports a version above
     * 40.
     */
    @BindView(R.id.my_updatedot)
    View updateDot;
    /**
     * Gets its click listener only after checkUpdate answers: either the update dialog from update
     * or a toast saying the app is current. If the request fails, the error is only logged and
     * this class sets no listener on the row.
     */
    @BindView(R.id.version_rl)
    RelativeLayout version_rl;

    /**
     * Rebuilds the thumbnail URL from the current user's icon key and reloads both avatar views,
     * the same way updateView does.
     */
    private ObserverModeListener mUserInfoListener = new ObserverModeListener() {
        @Override
        public void toUpate(Bundle bundle) {

                String iconUrl = ApiManager.getInstance().generateThumbnailUrl(AccountManager.getInstance(context).getCurrentUserInfo().getIcon_photo_key());
                mPhoto.setImageURI(iconUrl);
                loadImage(iconUrl, mPhotoBg,2, 2);

        }
    };

    @Override
    protected void init(LayoutInflater inflater, Bundle savedInstanceState) {
        ((PhotoApplication) activity.getApplication()).registerObserver(273, mUserInfoListener);
        setContentView(inflater, R.layout.fragment_my);
        // updateView writes to mPhoto, mPhotoBg and version_rl, so it is called only after the
        // layout has been set.
        updateView();
    }

    private void updateView() {
        User user = AccountManager.getInstance(context).getCurrentUserInfo();
        // With no signed-in user the avatars keep whatever the layout shows, but the update check
        // below still runs.
        if (user != null) {
            String photoUrl = ApiManager.getInstance().generateThumbnailUrl(user.getIcon_photo_key());
            mPhoto.setImageURI(photoUrl);
            // Blurred copy of the same URL, built with 2 postprocessor iterations and a radius of
            // 2.
            loadImage(photoUrl, mPhotoBg,2, 2);
        }

        // The update check runs on an IO thread and delivers on the main thread, because the
        // callback touches views. A failed request is only logged.
        ApiManager.getInstance().checkUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CheckUpdateBean>() {
                    @Override
                    public void accept(final CheckUpdateBean checkUpdateBean) throws Exception {
                        // A reported Android version above 40 counts as newer. For example, 41
                        // calls update, while 40 or lower only sets the row to show the
                        // latest-version toast.
                        if (checkUpdateBean.getAndroid_current_version() > 40) {
                            update(checkUpdateBean);
                        } else {
                            version_rl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showToast(getString(R.string.lasted_version_already));
                                }
                            });
                        }
                    }
                }, LogErrorConsumer.INSTANCE);
    }

    /**
     * The photo id comes from the com.calvonex.photographer R class and the others from
     * com.calvonex.photo; the ids in the annotation must match the case labels below, or clicks
     * fall through the switch.
     */
    @OnClick({com.calvonex.photographer.R.id.photo, R.id.watermark_rl, R.id.feedback_rl, R.id.logout})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.calvonex.photographer.R.id.photo:
                startActivity(UserInfoActivity.class);
                break;
            case R.id.watermark_rl:
                WatermarkManageActivity.Companion.launch(activity, false);
                break;
            case R.id.feedback_rl:
                startActivity(FeedbackActivity.class);
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the observer added in init, using the same key and the same listener instance.
        super.onDestroyView();
        ((PhotoApplication) activity.getApplication()).unRegisterObserver(273, mUserInfoListener);
    }

    private void showLogoutDialog() {
        // Confirming logs the account out, opens LoginActivity and finishes the host activity; the
        // empty negative listener lets the dialog simply close.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("您确定要退出登录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AccountManager.getInstance(context).logout();
                        startActivity(LoginActivity.class);
                        activity.finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
        // The buttons are restyled after show(), because AlertDialog.getButton returns null until
        // the dialog has created its buttons.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.titlebar_right_text));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.title_color));
    }

    /**
     * @param imageUrl      图片地址
     * @param simpleDraweeView view控件
     * @param iterations    模糊度
     * @param blurRadius    模 糊图半径
     */
    private void loadImage(String imageUrl, SimpleDraweeView simpleDraweeView, int iterations, int blurRadius) {

        // Any exception while parsing the URL or building the request or controller is printed,
        // and the view keeps its previous controller.
        try {
            Uri uri = Uri.parse(imageUrl);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(simpleDraweeView.getController())
                    .setImageRequest(request)
                    .build();
            simpleDraweeView.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void update(final CheckUpdateBean bean) {
        // The dot appears as soon as a newer version is known, before the user taps the row.
        updateDot.setVisibility(View.VISIBLE);
        version_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the server's update description; only the confirm callback starts the
                // permission request and the download.
                KtUtilKt.showConfirmDialog(activity, "更新提示", bean.getUpdate_description(), true, true, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        RxPermissions rxPermissions = new RxPermissions(activity);
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // If storage permission is refused, nothing is shown and the
                                // download never starts.
                                if (aBoolean) {
                                    final ProgressDialog dialog = ProgressDialog.show(activity, "", getString(R.string.downloading));
                                    // The APK is fetched on an IO thread; both outcomes arrive on
                                    // the main thread because they dismiss the progress dialog and
                                    // touch UI.
                                    ApiManager.getInstance().downloadFile(bean.getApk_url())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<File>() {
                                                @Override
                                                public void accept(File file) throws Exception {
                                                    // The progress dialog is dismissed on success here
                                                    // and on a failed download below.
                                                    installApk(file);
                                                    dialog.dismiss();
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {
                                                    dialog.dismiss();
                                                    showToast(getString(R.string.download_fail));
                                                }
                                            });
                                }
                            }
                        });
                        return null;
                    }
                });
            }
        });
    }

    private void installApk(final File apkfile) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // REQUEST_INSTALL_PACKAGES is requested through RxPermissions. Only a granted result
        // together with a matching signature opens the installer; any other outcome shows
        // install_fail.
        rxPermissions.request(Manifest.permission.REQUEST_INSTALL_PACKAGES).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean it) throws Exception {
                if (it && isSignedAsThisApp(apkfile)) {
                    Uri data;
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
                        data = FileProvider.getUriForFile(activity, activity.getApplicationInfo().packageName + ".provider", apkfile);
                    } else {
                        data = Uri.fromFile(apkfile);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Lets the installer read the content URI created above.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 设置Uri和类型
                    intent.setDataAndType(data, "application/vnd.android.package-archive");
                    startActivity(intent);
                } else {
                    showToast(getString(R.string.install_fail));
                }
            }
        });
    }

    /**
     * Returns true only when the archive can be parsed, carries signatures, names this app's
     * package, and has a signature array equal, element by element in order, to the installed
     * app's array.
     */
    private boolean isSignedAsThisApp(File apkfile) {
        PackageManager pm = activity.getPackageManager();
        String packageName = activity.getApplicationInfo().packageName;
        // Returns null when the file is not a readable package, which makes the check return
        // false.
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !packageName.equals(archive.packageName)) {
            return false;
        }
        try {
            // Example: an APK that uses this package name but has a different signing certificate
            // passes the first test and fails here, because the two arrays differ.
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
