/*
 * Routes the app's requests to its own backend and to a few outside services through one lazily
 * built Retrofit client over NetApi. The first call to api() reads hosts and keys from string
 * resources into fields that the storage, image-URL, WeChat and location helpers also read. Each
 * request passes through intercept, which reroutes the outside hosts to outside_base_url and turns
 * non-2xx replies into ApiException. EnvelopeFactory then unwraps the backend's code/msg/data
 * envelope, or checks the outside error fields, before Gson binds the result. Public methods add
 * the current token and either enqueue an HttpCallback or return an RxJava Observable.
 */
package com.calvonex.photo.network;

import android.content.Context;

import com.calvonex.photo.R;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.app.PhotoApplication;
import com.calvonex.photo.model.Amap;
import com.calvonex.photo.model.CancelHidePhotosByKeyBean;
import com.calvonex.photo.model.CancelTrashPhotosBean;
import com.calvonex.photo.model.CancelTrashPhotosByKeyBean;
import com.calvonex.photo.model.CardRecord;
import com.calvonex.photo.model.CheckUpdateBean;
import com.calvonex.photo.model.CreateWorkBean;
import com.calvonex.photo.model.DeleteTaskPhotosByIdBean;
import com.calvonex.photo.model.DeleteTaskPhotosByKeyBean;
import com.calvonex.photo.model.DetailTask;
import com.calvonex.photo.model.Event;
import com.calvonex.photo.model.GetTaskPhotosBean;
import com.calvonex.photo.model.GetWorksBean;
import com.calvonex.photo.model.GroupOrder;
import com.calvonex.photo.model.HidePhotosRequestBean;
import com.calvonex.photo.model.HidePhotosRequestByKeyBean;
import com.calvonex.photo.model.Order;
import com.calvonex.photo.model.PhotosItem;
import com.calvonex.photo.model.QiniuFetchBean;
import com.calvonex.photo.model.Series;
import com.calvonex.photo.model.User;
import com.calvonex.photo.model.UserBaseInfo;
import com.calvonex.photo.model.WatermarkBean;
import com.calvonex.photo.model.WechatTokenBean;
import com.calvonex.photo.model.WechatUserinfoBean;
import com.calvonex.photo.model.WorkBean;
import com.calvonex.photo.model.response.BookingOrderResponse;
import com.calvonex.photo.model.response.FeedbackListResponse;
import com.calvonex.photo.model.response.NewsListResponse;
import com.calvonex.photo.model.response.OrderListResponse;
import com.calvonex.photo.model.response.PackagesResponse;
import com.calvonex.photo.model.response.ShootTaskIdResponse;
import com.calvonex.photo.model.response.ShootingTaskResponse;
import com.calvonex.photo.model.response.TaskDaysResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.util.Auth;
import com.qiniu.util.UrlSafeBase64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The app's one way to its servers: wraps {@link NetApi}, adds the session token, and turns any
 * reply that is not a success into an {@link ApiException}. Hosts and keys come from
 * res/values/settings.xml, read on first use.
 */
public class ApiManager {
    /** Outside services NetApi names by absolute URL; sent to outside_base_url, replies not enveloped. */
    private static final Set<String> OUTSIDE_HOSTS =
            new HashSet<>(Arrays.asList("api.weixin.qq.com", "restapi.amap.com", "iovip.qbox.me"));
    /**
     * Used by queryTaskPhotos and getWorks, which take only a page number from the caller; the
     * other paged queries take pageSize as an argument.
     */
    private static final int PAGE_SIZE = 20;

    /** Created at class load; settings and HTTP client are made on the first request. */
    public static final ApiManager instance = new ApiManager();

    /**
     * Shared by EnvelopeFactory, which takes its TypeAdapters from it, and by
     * GsonConverterFactory, so request and response JSON follow the same Gson rules.
     */
    private final Gson gson = new Gson();
    /**
     * Null until the first api() call; a non-null value also means the settings fields below and
     * auth have been filled.
     */
    private NetApi netApi;
    /**
     * Holds the storage access and secret keys; it signs the upload tokens and fetch requests.
     */
    private Auth auth;
    /**
     * Filled only in api(); qiniuConfig, imageUrl and the WeChat and location calls read them, and
     * each of those calls api() first so the values are set.
     */
    private String outsideBaseUrl, uploadHost, imageBase, bucket, wechatAppId, wechatSecret, amapKey;
    /** Token of a WeChat sign-in not yet saved by the caller; used only while no user is stored. */
    private volatile String pendingToken;

    /**
     * Private, so instance stays the single object; it does no work, leaving every resource read
     * to api().
     */
    private ApiManager() {
    }

    public static ApiManager getInstance() {
        return instance;
    }

    /**
     * Builds everything on the first call under the instance lock, so two threads racing on the
     * first request still build one client; later calls take the lock only to return the cached
     * netApi.
     */
    private synchronized NetApi api() {
        if (netApi == null) {
            // Read on the first request rather than at class load, so loading the class does not
            // touch the application context.
            Context c = PhotoApplication.context;
            outsideBaseUrl = c.getString(R.string.outside_base_url);
            uploadHost = c.getString(R.string.storage_upload_host);
            imageBase = c.getString(R.string.image_url_base);
            bucket = c.getString(R.string.qiniu_bucket);
            wechatAppId = c.getString(R.string.wechat_app_id);
            wechatSecret = c.getString(R.string.wechat_app_secret);
            amapKey = c.getString(R.string.amap_key);
            // The two keys are passed straight to auth and are not kept in fields.
            auth = Auth.create(c.getString(R.string.qiniu_access_key), c.getString(R.string.qiniu_secret_key));
            // The interceptor is a method reference on this instance, so rerouting and error
            // mapping apply to every NetApi request, downloads included.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(this::intercept).build();
            netApi = new Retrofit.Builder()
                    .baseUrl(c.getString(R.string.api_base_url))
                    .client(client)
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post) // as Retrofit does on Android
                    .addConverterFactory(new EnvelopeFactory())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(NetApi.class);
        }
        return netApi;
    }

    /**
     * A stored user's token wins over pendingToken; with neither, the result is null.
     * AccountManager is read on each call, so signing out takes effect on the next request built.
     */
    private String token() {
        User user = AccountManager.getInstance(PhotoApplication.context).getCurrentUserInfo();
        return user != null ? user.getToken() : pendingToken;
    }

    /** For the Kotlin request beans, whose token is not nullable. */
    private String tokenOrEmpty() {
        // Turns a null token into an empty string, so building a Kotlin bean does not fail when no
        // user is stored.
        String t = token();
        return t == null ? "" : t;
    }

    // ------------------------------------------------------------ HTTP plumbing

    /** Sends outside hosts to outside_base_url; any non-2xx reply becomes an ApiException. */
    private Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // Only the host is matched; scheme, host, port and a path prefix are taken from
        // outside_base_url, and the original query string is kept.
        if (OUTSIDE_HOSTS.contains(url.host())) {
            // HttpUrl.get throws on a malformed value, so a bad outside_base_url makes every
            // outside request fail here.
            HttpUrl base = HttpUrl.get(outsideBaseUrl);
            // The base path loses one trailing slash before the request path is appended: a base
            // path /out/ and a request path /v3/x give /out/v3/x.
            url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port())
                    .encodedPath(base.encodedPath().replaceAll("/$", "") + url.encodedPath()).build();
            request = request.newBuilder().url(url).build();
        }
        Response response = chain.proceed(request);
        if (!response.isSuccessful()) {
            // The body is read in full before close, since it can be read only once and close
            // releases the connection.
            String body = response.body() == null ? "" : response.body().string();
            response.close();
            // The HTTP status text is the fallback message; it is not part of the body, so it
            // stays readable after close.
            String msg = response.message();
            try {
                // Any RuntimeException is caught: a body that is not JSON, JSON that is not an
                // object, or a field whose value cannot be read as a string.
                JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                // Every key is tried and a later one overwrites an earlier one, so a body holding
                // both msg and errmsg gives errmsg.
                for (String k : new String[]{"msg", "error", "errmsg"}) {
                    if (o.has(k) && !o.get(k).isJsonNull()) msg = o.get(k).getAsString();
                }
            } catch (RuntimeException ignored) {
                // not JSON: keep the status text
            }
            // Here code is the HTTP status, such as 404, not an envelope code.
            throw new ApiException(response.code(), msg);
        }
        return response;
    }

    /**
     * Own backend: {"code":0,"msg":"ok","data":...} gives data (null data gives {} or []), any
     * other code an ApiException with msg. Outside hosts: the raw JSON, except WeChat's
     * errcode and Amap's status "0", which also become ApiExceptions.
     */
    private final class EnvelopeFactory extends Converter.Factory {
        /**
         * Called once per NetApi method: type is that method's declared result type and
         * annotations are its method annotations, which isOutside reads.
         */
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // The adapter is looked up once per method and reused for each reply.
            final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            final boolean outside = isOutside(annotations);
            final Class<?> raw = TypeToken.get(type).getRawType();
            final String empty = Collection.class.isAssignableFrom(raw) || raw.isArray() ? "[]" : "{}";
            return body -> {
                try {
                    // The body is parsed to a tree first, so error fields can be checked before
                    // Gson binds the target type.
                    JsonElement e = JsonParser.parseReader(body.charStream());
                    JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
                    if (outside) {
                        // errcode 0 passes; any other value fails with errmsg as the message, or
                        // an empty message if errmsg is absent.
                        if (o != null && o.has("errcode") && o.get("errcode").getAsInt() != 0) {
                            throw new ApiException(o.get("errcode").getAsInt(), string(o, "errmsg"));
                        }
                        // status is compared as text, so both "0" and the number 0 match; the 0
                        // given to ApiException here does not mean success.
                        if (o != null && o.has("status") && "0".equals(string(o, "status"))) {
                            throw new ApiException(0, string(o, "info"));
                        }
                    } else if (o != null && o.has("code")) {
                        // getAsInt throws on a code that is not a number, and that exception
                        // leaves the converter like any parse error.
                        int code = o.get("code").getAsInt();
                        if (code != 0) throw new ApiException(code, string(o, "msg"));
                        e = o.get("data");
                        // JsonNull is replaced as well, since fromJsonTree of JsonNull gives null
                        // and an Observable cannot emit null.
                        if (e == null || e.isJsonNull()) e = JsonParser.parseString(empty);
                    }
                    // An outside reply that passed both checks, such as a bare array, reaches the
                    // adapter unchanged.
                    return adapter.fromJsonTree(e);
                } finally {
                    // Runs on every path, including a thrown ApiException, so the connection is
                    // released.
                    body.close();
                }
            };
        }
    }

    /**
     * A missing key or JSON null gives "" rather than null; a number becomes its text, so the
     * number 0 gives "0".
     */
    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isOutside(Annotation[] annotations) {
        for (Annotation a : annotations) {
            // Only GET and POST values are read; any other annotation gives null.
            String path = a instanceof GET ? ((GET) a).value() : a instanceof POST ? ((POST) a).value() : null;
            HttpUrl url = path == null ? null : HttpUrl.parse(path);
            if (url != null && OUTSIDE_HOSTS.contains(url.host())) return true;
        }
        return false;
    }

    // ------------------------------------------------------------ storage (Qiniu) and image URLs

    /** Upload configuration for every UploadManager: the storage host from the settings, form uploads. */
    public static Configuration qiniuConfig() {
        // Called for its side effect: it loads uploadHost from the settings before the host is
        // read below.
        instance.api();
        // A putThreshhold of Integer.MAX_VALUE keeps every file below the size at which chunked
        // upload would start, so each upload goes as one form post.
        return new Configuration.Builder()
                .zone(new FixedZone(new String[]{instance.uploadHost}))
                .useHttps(false)
                .putThreshhold(Integer.MAX_VALUE)
                .build();
    }

    public String qiniuUploadToken() {
        api();
        // Signed with the keys read in api(); the token is scoped to the settings bucket, not to
        // any single key.
        return auth.uploadToken(bucket);
    }

    public String generateThumbnailUrl(String key) {
        return imageUrl(key, "?imageView2/1/w/200/h/200");
    }

    public String generateLargeUrl(String key) {
        return imageUrl(key, "?imageView2/2/w/1080");
    }

    public String generateDownloadUrl(String key) {
        return imageUrl(key, "");
    }

    /**
     * A null or empty key gives "" rather than a bare base URL; a key abc gives imageBase + "abc"
     * for downloads and the same with the image-processing suffix for thumbnails and large images.
     */
    private String imageUrl(String key, String suffix) {
        api();
        // Base and key are joined with nothing between them, so imageBase has to end where a key
        // begins.
        return key == null || key.isEmpty() ? "" : imageBase + key + suffix;
    }

    // ------------------------------------------------------------ account

    public void login(String phone, String password, HttpCallback<User> callback) {
        // null is passed as NetApi's third login argument.
        api().login(phone, password, null).enqueue(callback);
    }

    public void register(String phone, String password, String isFromWeChat, String unionId, String code,
                         HttpCallback<Object> callback) {
        api().register(phone, password, isFromWeChat, unionId, code).enqueue(callback);
    }

    public void sendSMSVerificationCode(String mobile, String type, HttpCallback<Object> callback) {
        api().sendSMSVerificationCode(mobile, type).enqueue(callback);
    }

    public void forgetPassword(String phone, String code, String newPassword, HttpCallback<Object> callback) {
        api().forgetPassword(phone, code, newPassword).enqueue(callback);
    }

    public void getUserInfo(HttpCallback<User> callback) {
        // token() is read when the call is built; the call is enqueued at once, so it carries the
        // token current at that moment.
        api().getUserInfo(token()).enqueue(callback);
    }

    public void getUserBaseInfo(HttpCallback<UserBaseInfo> callback) {
        api().getUserBaseInfo(token()).enqueue(callback);
    }

    public void updatePhotographerInfo(String iconPhotoKey, String nickName, String personalitySignature, String phone,
                                       List<String> serveAreaIds, HttpCallback<Object> callback) {
        api().updatePhotographerInfo(token(), iconPhotoKey, nickName, personalitySignature, phone, serveAreaIds)
                .enqueue(callback);
    }

    public void submitRegisterInvitationCode(String invitationCode, HttpCallback<Object> callback) {
        api().submitRegisterInvitationCode(token(), invitationCode).enqueue(callback);
    }

    public Observable<CheckUpdateBean> checkUpdate() {
        // token() is read now, when the Observable is created, not when it is subscribed, so a
        // stored Observable keeps the token it was built with.
        return api().checkUpdate(token());
    }

    /** Streams the file into the app's external files folder (cache folder if none) and emits it. */
    public Observable<File> downloadFile(String url) {
        // The last path segment of the URL names the file and a file of that name is overwritten;
        // a URL whose path ends in / gives the name download.apk.
        return api().downloadFile(url).map(response -> {
            // Query and fragment are cut first, so a slash inside them cannot pick the name.
            String name = url.replaceAll("[?#].*$", "");
            name = name.substring(name.lastIndexOf('/') + 1);
            Context c = PhotoApplication.context;
            File dir = c.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable, hence the
            // fallback to the cache folder.
            if (dir == null) dir = c.getCacheDir();
            File file = new File(dir, name.isEmpty() ? "download.apk" : name);
            // try-with-resources closes out, in and the body in reverse order even when a read or
            // write fails; the IOException then reaches the subscriber as an error.
            try (ResponseBody body = response.body(); InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Only the n bytes just read are written, since the last read can fill part of the
                // 8192-byte buffer.
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            return file;
        });
    }

    // ------------------------------------------------------------ WeChat sign-in

    public Observable<WechatTokenBean> getWechatToken(String code) {
        // The receiver api() is evaluated before the arguments, so wechatAppId and wechatSecret
        // are already set even on the first request.
        return api().getWechatToken(wechatAppId, wechatSecret, code, "authorization_code");
    }

    public Observable<WechatUserinfoBean> getWechatUserInfo(String accessToken, String openId) {
        return api().getWechatUserinfo(accessToken, openId);
    }

    /** Registers the WeChat user (openid as user name and password) and emits the same bean. */
    public Observable<WechatUserinfoBean> registerByWechat(WechatUserinfoBean info) {
        // The server's reply is dropped: map emits the caller's own bean after setting its
        // registered flag in place, so the chain keeps the WeChat profile and anyone else holding
        // info sees the change.
        return api().registerWechat(info.getOpenid(), info.getOpenid(), true, info.getUnionid(), null)
                .map(o -> {
                    info.setRegistered(true);
                    return info;
                });
    }

    public Observable<User> loginByWechat(String username, String password, String unionId) {
        // doOnNext runs before the subscriber sees the user, so requests made from the subscriber
        // already carry this token through token().
        return api().loginByWechat(username, password, unionId).doOnNext(u -> pendingToken = u.getToken());
    }

    /** Has the storage fetch sourceUrl into bucket (key chosen by the storage: the content hash). */
    public Observable<QiniuFetchBean> fetchImageToQiniu(String sourceUrl, String bucket) {
        // Both values are URL-safe Base64 as the fetch path takes them; the bucket parameter, not
        // the settings field it shadows, names the target.
        String from = UrlSafeBase64.encodeToString(sourceUrl), to = UrlSafeBase64.encodeToString(bucket);
        // Loads auth before signing; the later api() call only returns the cached client.
        api();
        // Signed against the fetch host and path, with no body and no content type, even though
        // intercept later sends the request to outside_base_url.
        String authorization = "QBox " + auth.signRequest("https://iovip.qbox.me/fetch/" + from + "/to/" + to, null, null);
        return api().fetchImageToQiniu(from, to, authorization);
    }

    // ------------------------------------------------------------ location

    public void queryLocation(String longitude, String latitude, HttpCallback<Amap> callback) {
        // Coordinates go as one text, longitude first: 116.4 and 39.9 give "116.4,39.9".
        api().queryLocation(amapKey, longitude + "," + latitude).enqueue(callback);
    }

    // ------------------------------------------------------------ shooting tasks

    public void queryShootingTasks(HttpCallback<ShootingTaskResponse> callback, int page, int pageSize) {
        // The two overloads share a name: int arguments page the list, long arguments bound it by
        // time. A call with int literals such as 1 and 20 picks this paged form.
        api().queryShootingTasks(token(), page, pageSize).enqueue(callback);
    }

    public void queryShootingTasks(HttpCallback<ShootingTaskResponse> callback, long startTime, long endTime) {
        api().queryShootingTasks(token(), startTime, endTime).enqueue(callback);
    }

    public void queryShootingTaskDaysByMonth(HttpCallback<TaskDaysResponse> callback, int year, int month) {
        api().queryShootingTaskDaysByMonth(token(), year, month).enqueue(callback);
    }

    /** planShootTime is left out (the caller has none); the server then uses the creation time. */
    public void createShootingTask(String taskName, String saleModel, String salePrice, String address1, String address2,
                                   String address3, String address4, String password, String taskDescription,
                                   HttpCallback<Object> callback) {
        api().createShootingTask(token(), taskName, saleModel, salePrice, address1, address2, address3, address4,
                password, null, taskDescription).enqueue(callback);
    }

    public void joinTaskByInvitationCode(String code, HttpCallback<ShootTaskIdResponse> callback) {
        api().joinTaskByInvitationCode(token(), code).enqueue(callback);
    }

    public void startShootingTask(String taskId, HttpCallback<Object> callback) {
        api().startShootingTask(token(), taskId).enqueue(callback);
    }

    public void acceptShootingTask(String taskId, HttpCallback<Object> callback) {
        api().acceptShootingTask(token(), taskId).enqueue(callback);
    }

    public Observable<DetailTask> queryTaskDetail(String taskId) {
        // Here NetApi takes taskId before the token, unlike most calls; each wrapper follows its
        // NetApi method's order, so keep that order when changing either side.
        return api().queryDetailTask(taskId, token());
    }

    public Observable<Map<Object, Object>> editTask(String taskId, String taskName, String address1, String address2,
                                                    String address3, String saleModel, float salePrice, long planShootTime) {
        return api().editTask(taskId, taskName, address1, address2, address3, saleModel, salePrice, planShootTime, token());
    }

    /** editTask with the task's own fields; planShootTime (or createTime) is an ISO UTC string. */
    public Observable<Map<Object, Object>> updateTaskInfo(String taskId, DetailTask task) {
        // A new formatter per call, since SimpleDateFormat holds parse state; Locale.US keeps the
        // digits ASCII and UTC matches the trailing Z.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long plan;
        try {
            // A null or empty planShootTime falls back to createTime; a null createTime then makes
            // parse throw NullPointerException, caught below.
            plan = iso.parse(task.planShootTime == null || task.planShootTime.isEmpty() ? task.createTime : task.planShootTime).getTime();
        } catch (ParseException | NullPointerException e) {
            // A failure comes back as an error Observable rather than a throw, so subscribers
            // handle it like a network error and no request is sent.
            return Observable.error(e);
        }
        return editTask(taskId, task.taskName, task.address1, task.address2, task.address3, task.saleModel, task.salePrice, plan);
    }

    public Observable<Map<Object, Object>> finishTask(String taskId) {
        return api().finishTask(taskId, token());
    }

    public Observable<Map<Object, Object>> deleteTask(String taskId) {
        return api().deleteTask(token(), taskId);
    }

    public Observable<Map<Object, Object>> setTaskCover(String taskId, String coverPhotoKey) {
        return api().setTaskCover(token(), taskId, coverPhotoKey);
    }

    public Observable<Map<Object, Object>> changeTaskWatermark(String taskId, float x, float y, float width, float height,
                                                               float photoWidth, int photoHeight, float opacity, String photoKey) {
        return api().changeTaskWatermark(taskId, token(), x, y, width, height, photoWidth, photoHeight, opacity, photoKey);
    }

    public Observable<Map<Object, Object>> setReviewPsw(String taskId, String password) {
        return api().setReviewPsw(token(), taskId, password);
    }

    public Observable<Map<Object, Object>> uploadByPc(String qrId, String shootTaskId) {
        return api().uploadByPc(qrId, shootTaskId, token());
    }

    public Observable<Map<String, String>> postCardRecord(String shootTaskId, String startCardNumber, String endCardNumber,
                                                          double count) {
        return api().postCardRecord(token(), shootTaskId, startCardNumber, endCardNumber, count);
    }

    public Observable<List<CardRecord>> getCardRecord(String shootTaskId) {
        return api().getCardRecord(token(), shootTaskId);
    }

    public Observable<Map<Object, Object>> cancelCardRecord(String logId) {
        return api().cancelCardRecord(token(), logId);
    }

    // ------------------------------------------------------------ task photos

    public Observable<PhotosItem> postTaskPhoto(String taskId, String hash, long shootTime, String key, String name,
                                                int size, int width, int height, String camera, String lens) {
        return api().postTaskPhoto(taskId, hash, shootTime, key, name, size, width, height, camera, token(), lens);
    }

    public Observable<GetTaskPhotosBean> queryTaskPhotos(String taskId, int page) {
        // The page size is fixed at PAGE_SIZE, 20.
        return api().queryTaskPhotos(taskId, PAGE_SIZE, page, token());
    }

    public Observable<GetTaskPhotosBean> queryHidePhotos(String shootTaskId, int page, int pageSize) {
        return api().queryHidePhotos(shootTaskId, token(), page, pageSize);
    }

    public Observable<GetTaskPhotosBean> queryTrashPhotos(String shootTaskId, int page, int pageSize) {
        return api().queryTrashPhotos(shootTaskId, page, pageSize, token());
    }

    public Observable<Map<Object, Object>> hidePhotos(String shootTaskId, List<String> photoIds) {
        // The token travels in the request bean's body rather than as a separate argument.
        return api().hidePhotos(new HidePhotosRequestBean(shootTaskId, photoIds, tokenOrEmpty()));
    }

    public Observable<Map<Object, Object>> cancelHidePhotos(String shootTaskId, List<String> photoIds) {
        return api().cancelHidePhotos(new HidePhotosRequestBean(shootTaskId, photoIds, tokenOrEmpty()));
    }

    public Observable<Map<Object, Object>> hidePhotosByKey(String shootTaskId, List<String> keys) {
        return api().hidePhotosByKey(new HidePhotosRequestByKeyBean(shootTaskId, keys, tokenOrEmpty()));
    }

    public Observable<Map<Object, Object>> cancelHidePhotosByKey(String shootTaskId, List<String> keys) {
        return api().cancelHidePhotosByKey(new CancelHidePhotosByKeyBean(shootTaskId, keys, tokenOrEmpty()));
    }

    public Observable<Map<Object, Object>> deleteTaskPhotos(String shootTaskId, List<String> photoIds) {
        // The delete beans take the token first, while the hide and trash beans take it last.
        return api().deleteTaskPhotos(new DeleteTaskPhotosByIdBean(tokenOrEmpty(), shootTaskId, photoIds));
    }

    public Observable<Map<Object, Object>> deleteTaskPhotosByKey(String shootTaskId, List<String> keys) {
        return api().deleteTaskPhotosByKey(new DeleteTaskPhotosByKeyBean(tokenOrEmpty(), shootTaskId, keys));
    }

    public Observable<Map<Object, Object>> cancelTrashPhotos(String shootTaskId, List<String> photoIds) {
        return api().cancelTrashPhotos(new CancelTrashPhotosBean(shootTaskId, photoIds, tokenOrEmpty()));
    }

    public Observable<Map<Object, Object>> cancelTrashPhotosByKey(String shootTaskId, List<String> keys) {
        return api().cancelTrashPhotosByKey(new CancelTrashPhotosByKeyBean(shootTaskId, keys, tokenOrEmpty()));
    }

    // ------------------------------------------------------------ packages and orders

    public void queryPackages(HttpCallback<PackagesResponse> callback, int page, int pageSize) {
        api().queryPackages(token(), page, pageSize).enqueue(callback);
    }

    public void queryPackageById(HttpCallback<Series> callback, String packageId) {
        api().queryPackageById(token(), packageId).enqueue(callback);
    }

    public void deletePackage(HttpCallback<Object> callback, String packageId) {
        api().deletePackage(token(), packageId).enqueue(callback);
    }

    /** Creates the package, or edits it when packageId is given. */
    public void createPackage(HttpCallback<Object> callback, Series s, List<String> photoKeys, String packageId) {
        // An empty packageId counts as absent, so "" creates a new package.
        if (packageId == null || packageId.isEmpty()) {
            api().createPackage(token(), s.getName(), s.getCategory(), s.getDuration(), s.getOrigin_photo_count(),
                    s.getRefine_photo_count(), photoKeys, s.getIs_need_clothing(), s.getIs_need_makeup(), s.getRemarks())
                    .enqueue(callback);
        } else {
            api().editPackage(token(), packageId, s.getName(), s.getCategory(), s.getDuration(), s.getOrigin_photo_count(),
                    s.getRefine_photo_count(), photoKeys, s.getIs_need_clothing(), s.getIs_need_makeup(), s.getRemarks())
                    .enqueue(callback);
        }
    }

    public void createGroupOrder(HttpCallback<BookingOrderResponse> callback, GroupOrder o) {
        api().createGroupOrder(token(), o.getName(), o.getAddress1(), o.getAddress2(), o.getAddress3(), o.getAddress4(),
                o.getShootStartTime(), o.getShootEndTime(), o.getPeopleNumber(), o.getPackageId(), o.getDeadline(),
                o.getUnitPrice()).enqueue(callback);
    }

    public void getGroupShootOrders(HttpCallback<OrderListResponse> callback, int page, int pageSize) {
        api().getGroupShootOrders(token(), page, pageSize).enqueue(callback);
    }

    public void getAppointmentShootOrders(HttpCallback<OrderListResponse> callback, int page, int pageSize) {
        api().getAppointmentShootOrders(token(), page, pageSize).enqueue(callback);
    }

    public void getOrderDetailById(HttpCallback<Order> callback, String orderId) {
        api().getOrderDetailById(token(), orderId).enqueue(callback);
    }

    public void releaseGroupShootOrder(HttpCallback<Object> callback, String groupOrderId) {
        api().releaseGroupShootOrder(token(), groupOrderId).enqueue(callback);
    }

    /**
     * Arguments come as id then callback here but callback then id in releaseGroupShootOrder;
     * callers must follow each signature.
     */
    public void closeGroupShootOrder(String groupOrderId, HttpCallback<Object> callback) {
        api().closeGroupShootOrder(token(), groupOrderId).enqueue(callback);
    }

    // ------------------------------------------------------------ events, news, feedback

    public void getShootingActivityById(String shootActivityId, HttpCallback<Event> callback) {
        api().getShootingActivityById(token(), shootActivityId).enqueue(callback);
    }

    public void createShootingTaskByShootActivityId(String shootActivityId, String name, String phoneNumber,
                                                    HttpCallback<ShootTaskIdResponse> callback) {
        api().createShootingTaskByShootActivityId(token(), shootActivityId, name, phoneNumber).enqueue(callback);
    }

    public void getNews(HttpCallback<NewsListResponse> callback, int page, int pageSize) {
        api().getNews(token(), page, pageSize).enqueue(callback);
    }

    public void setNewsIsRead(HttpCallback<Object> callback, String noticeId) {
        api().setNewsIsRead(token(), noticeId).enqueue(callback);
    }

    public void getSysUserMessages(HttpCallback<FeedbackListResponse> callback, int page, int pageSize) {
        api().getSysUserMessages(token(), page, pageSize).enqueue(callback);
    }

    public void feedbackMessage(String message, List<String> photoKeys, HttpCallback<Object> callback) {
        api().feedbackMessage(token(), message, photoKeys).enqueue(callback);
    }

    // ------------------------------------------------------------ watermarks

    /** Kotlin: {@code ApiManager.getInstance().watermarks}. */
    public Observable<List<WatermarkBean>> getWatermarks() {
        return api().getWatermarks(token());
    }

    public Observable<Map<String, String>> addWatermarks(float x, float y, float width, float height, float photoWidth,
                                                         float photoHeight, String key, int isDefault, float opacity) {
        return api().addWatermark(token(), x, y, width, height, photoWidth, photoHeight, key, isDefault, opacity);
    }

    public Observable<Map<Object, Object>> editWatermarks(String watermarkId, float x, float y, float width, float height,
                                                          float photoWidth, float photoHeight, String key, int isDefault,
                                                          float opacity) {
        return api().editWatermark(token(), watermarkId, x, y, width, height, photoWidth, photoHeight, key, isDefault, opacity);
    }

    public Observable<Map<Object, Object>> deleteWatermark(String watermarkId) {
        return api().deleteWatermark(watermarkId, token());
    }

    // ------------------------------------------------------------ works

    public Observable<GetWorksBean> getWorks(int page) {
        // The page size is fixed at PAGE_SIZE, 20.
        return api().getWorks(token(), page, PAGE_SIZE);
    }

    public Observable<WorkBean> getWorkDetail(String worksId) {
        return api().getWorkDetail(worksId, token());
    }

    public Observable<Map<Object, Object>> createWork(CreateWorkBean bean) {
        // Sets the token on the caller's bean in place, replacing any token it held, and the bean
        // stays changed even if the request fails; unlike the Kotlin beans above, this can set
        // null.
        bean.setToken(token());
        return api().createWork(bean);
    }
}
