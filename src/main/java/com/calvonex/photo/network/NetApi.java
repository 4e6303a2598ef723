/*
 * Declares the Retrofit service for the photographer API, and Retrofit turns each method into an
 * HTTP request through a proxy it builds. GET methods send their @Query values in the URL,
 * @FormUrlEncoded posts send @Field pairs, and @Body posts send an object through the installed
 * converter. Call methods do nothing until execute or enqueue, often with an HttpCallback.
 * Observable methods start on subscribe and need an RxJava 2 call adapter. Most endpoints take the
 * session token as a plain token parameter. Relative paths join the base URL, paths with a leading
 * slash join the host root, and absolute URLs go to their own host.
 */
package com.calvonex.photo.network;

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
import com.calvonex.photo.model.HidePhotosRequestBean;
import com.calvonex.photo.model.HidePhotosRequestByKeyBean;
import com.calvonex.photo.model.Order;
import com.calvonex.photo.model.PhotosItem;
import com.calvonex.photo.model.QiniuFetchBean;
import com.calvonex.photo.model.ReviewPswBean;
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
import com.calvonex.photo.model.response.TaskListResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Argument order differs from one endpoint to the next, and swapping two arguments of the same
 * type still compiles. getWorkDetail and queryDetailTask put the id before the token.
 * queryTaskPhotos takes pageSize before currentPage, while queryHidePhotos takes currentPage
 * first. The two queryShootingTasks overloads share one path and are chosen by argument type: int
 * arguments, as in (token, 1, 20), send currentPage and pageSize, while long arguments send
 * startTime and endTime. Null objects are left out of queries and forms, primitives are always
 * sent, and a list bound to a name such as photoKeys[] repeats that name once per element.
 */
public interface NetApi {

    // 用户登录
    @POST("api/photographer/mine/signIn")
    @FormUrlEncoded
    Call<User> login(@Field("username") String username, @Field("password") String password, @Field("unionId") String unionId);

    /**
     * Posts the same sign-in form to the same endpoint as login, but returns an Observable so it
     * can be composed with the other Rx calls instead of run through a Call. A null password or
     * unionId is left out of the form rather than sent empty.
     */
    @POST("api/photographer/mine/signIn")
    @FormUrlEncoded
    Observable<User> loginByWechat(@Field("username") String username, @Field("password") String password, @Field("unionId") String unionId);

    //用户注册
    @POST("api/photographer/mine/register")
    @FormUrlEncoded
    Call<Object> register(@Field("username") String username, @Field("password") String password,
                          @Field("isFromWeChat") String isFromWeChat, @Field("unionId") String unionId,
                          @Field("verificationCode") String verificationCode);


    /**
     * Posts to the same register endpoint as register, but isFromWeChat is a Boolean here.
     * Retrofit sends its text form, true or false, or leaves the field out when it is null,
     * whereas register sends whatever String the caller passes for that field.
     */
    @POST("api/photographer/mine/register")
    @FormUrlEncoded
    Observable<Object> registerWechat(@Field("username") String username, @Field("password") String password,
                                      @Field("isFromWeChat") Boolean isFromWeChat, @Field("unionId") String unionId,
                                      @Field("verificationCode") String verificationCode);

    //忘记密码
    @POST("api/photographer/mine/forgetPassword")
    @FormUrlEncoded
    Call<Object> forgetPassword(@Field("username") String username, @Field("verificationCode") String verificationCode,
                                @Field("newPassword") String newPassword);

    //发送短信验证码
    @POST("api/photographer/mine/sendSMSVerificationCode")
    @FormUrlEncoded
    Call<Object> sendSMSVerificationCode(@Field("mobile") String mobile, @Field("type") String type);

    //七牛抓取接口
    @POST("https://iovip.qbox.me/fetch/{from}/to/{too}")
    Observable<QiniuFetchBean> fetchImageToQiniu(@Path("from") String from, @Path("too") String too,
                                                 @Header(value = "Authorization") String Authorization);

    //查询我的邀约订单
    @GET("api/photographer/home/getAppointmentShootOrders")
    Call<OrderListResponse> getAppointmentShootOrders(@Query(value = "token") String token,
                                                      @Query(value = "currentPage") int currentPage, @Query(value = "pageSize") int pageSize);

    //查询我的组单订单
    @GET("api/photographer/home/getGroupShootOrders")
    Call<OrderListResponse> getGroupShootOrders(@Query(value = "token") String token,
                                                @Query(value = "currentPage") int currentPage, @Query(value = "pageSize") int pageSize);

    //查询用户个人信息
    @GET("api/photographer/mine/getUserInfo")
    Call<User> getUserInfo(@Query(value = "token") String token);

    //查询待拍摄任务
    @GET("api/photographer/home/getPendingShootingTasks")
    Call<TaskListResponse> getPendingShootingTasks(@Query(value = "token") String token,
                                                   @Query(value = "currentPage") int currentPage, @Query(value = "pageSize") int pageSize);

    //查询用户基本信息
    @GET("api/photographer/home/getUserBaseInfo")
    Call<UserBaseInfo> getUserBaseInfo(@Query(value = "token") String token);

    // 按月获取有拍摄任务的日期
    @GET("/api/photographer/home/queryShootingTaskDaysByMonth")
    Call<TaskDaysResponse> queryShootingTaskDaysByMonth(
            @Query("token") String token,
            @Query("year") int year,
            @Query("month") int month
    );

    // 获取拍摄任务列表
    @GET("api/photographer/home/queryShootingTasks")
    Call<ShootingTaskResponse> queryShootingTasks(
            @Query("token") String token,
            @Query(value = "currentPage") int currentPage,
            @Query(value = "pageSize") int pageSize
    );

    // 根据日期拿拍摄订单列表
    @GET("api/photographer/home/queryShootingTasks")
    Call<ShootingTaskResponse> queryShootingTasks(
            @Query(value = "token") String token,
            @Query(value = "startTime") long startTime,
            @Query(value = "endTime") long endTime
    );

    // 获取作品列表
    @GET("api/photographer/home/getWorks")
    Observable<GetWorksBean> getWorks(
            @Query("token") String token,
            @Query(value = "currentPage") int currentPage,
            @Query(value = "pageSize") int pageSize
    );


    //查询作品详情
    @GET("api/photographer/home/getWorksById")
    Observable<WorkBean> getWorkDetail(@Query("worksId") String worksId, @Query("token") String token);


    //查询拍摄任务详情
    @GET("api/photographer/home/getShootingTaskById")
    Observable<DetailTask> queryDetailTask(@Query("taskId") String taskId, @Query("token") String token);

    //开始拍摄
    @POST("api/photographer/home/startShootingTask")
    @FormUrlEncoded
    Call<Object> startShootingTask(@Field("token") String token, @Field("taskId") String taskId);

    // 结束拍摄
    @POST("api/photographer/home/endShootingTask")
    @FormUrlEncoded
    Observable<Map<Object, Object>> finishTask(@Field("taskId") String taskId, @Field("token") String token);

    // 删除任务
    @POST("api/photographer/home/deleteShootingTask")
    @FormUrlEncoded
    Observable<Map<Object, Object>> deleteTask(@Field("token") String token, @Field("taskId") String taskId);

    //接受拍摄任务
    @POST("api/photographer/home/acceptShootingTask")
    @FormUrlEncoded
    Call<Object> acceptShootingTask(@Field("token") String token, @Field("taskId") String taskId);

    //关闭组单
    @POST("api/photographer/home/closeGroupShootOrder")
    @FormUrlEncoded
    Call<Object> closeGroupShootOrder(@Field("token") String token, @Field("groupOrderId") String groupOrderId);

    //拍摄任务提交照片
    @POST("api/photographer/home/addPhoto2ShootingTask")
    @FormUrlEncoded
    Observable<PhotosItem> postTaskPhoto(@Field("taskId") String taskId, @Field("hash") String hash, @Field("shootTime") long shootTime,
                                         @Field("key") String key, @Field("name") String name, @Field("size") int size, @Field("width") int width,
                                         @Field("height") int height, @Field("camera") String camera,
                                         @Field("token") String token, @Field("lens") String lens);

    //发布拍摄卡片
    @POST("api/photographer/home/releaseShootingCard")
    @FormUrlEncoded
    Observable<Map<String, String>> postCardRecord(@Field("token") String token, @Field("shootTaskId") String shootTaskId,
                                                   @Field("startCardNumber") String startCardNumber, @Field("endCardNumber") String endCardNumber,
                                                   @Field("count") Double count);

    // 发布组单
    @POST("api/photographer/home/releaseGroupShootOrder")
    @FormUrlEncoded
    Call<Object> releaseGroupShootOrder(@Field("token") String token, @Field("groupOrderId") String groupOrderId);

    // 查询组单套餐
    @GET("api/photographer/home/queryPackages")
    Call<PackagesResponse> queryPackages(@Query(value = "token") String token, @Query(value = "currentPage") int currentPage, @Query(value = "pageSize") int pageSize);

    // 查询套餐详情
    @GET("api/photographer/home/queryPackageById")
    Call<Series> queryPackageById(@Query(value = "token") String token, @Query(value = "packageId") String packageId);

    // 编辑套餐
    @POST("api/photographer/home/editPackage")
    @FormUrlEncoded
    Call<Object> editPackage(@Field(value = "token") String token, @Field(value = "packageId") String packageId,
                             @Field(value = "name") String name, @Field(value = "category") String category,
                             @Field(value = "duration") int duration, @Field(value = "originPhotoCount") int originPhotoCount,
                             @Field(value = "refinePhotoCount") int refinePhotoCount, @Field(value = "photoKeys[]") List<String> photoKeys, @Field(value = "isNeedClothing") int isNeedClothing,
                             @Field(value = "isNeedMakeup") int isNeedMakeup, @Field(value = "remarks") String remarks);

    // 创建套餐
    @POST("api/photographer/home/createPackage")
    @FormUrlEncoded
    Call<Object> createPackage(@Field(value = "token") String token, @Field(value = "name") String name,
                               @Field(value = "category") String category,
                               @Field(value = "duration") int duration, @Field(value = "originPhotoCount") int originPhotoCount,
                               @Field(value = "refinePhotoCount") int refinePhotoCount, @Field(value = "photoKeys[]") List<String> photoKeys, @Field(value = "isNeedClothing") int isNeedClothing,
                               @Field(value = "isNeedMakeup") int isNeedMakeup, @Field(value = "remarks") String remarks);

    // 删除套餐
    @POST("api/photographer/home/deletePackage")
    @FormUrlEncoded
    Call<Object> deletePackage(
            @Field(value = "token") String token,
            @Field(value = "packageId") String packageId
    );

    //创建组单
    @POST("api/photographer/home/createGroupOrder")
    @FormUrlEncoded
    Call<BookingOrderResponse> createGroupOrder(@Field("token") String token, @Field("name") String name, @Field("address1") String address1,
                                                @Field("address2") String address2, @Field("address3") String address3,
                                                @Field("address4") String address4, @Field("shootStartTime") String shootStartTime,
                                                @Field("shootEndTime") String shootEndTime, @Field("peopleNumber") int peopleNumber, @Field("packageId") String packageId,
                                                @Field("deadline") String deadline, @Field("unitPrice") float unitPrice);

    //查询照片个人水印
    @GET("api/photographer/mine/getWatermarks")
    Observable<List<WatermarkBean>> getWatermarks(@Query(value = "token") String token);

    //新增照片个人水印
    @POST("api/photographer/mine/addWatermark")
    @FormUrlEncoded
    Observable<Map<String, String>> addWatermark(@Field(value = "token") String token, @Field(value = "x") float x, @Field(value = "y") float y,
                                                 @Field(value = "width") float width, @Field(value = "height") float height, @Field(value = "photoWidth") float photoWidth,
                                                 @Field(value = "photoHeight") float photoHeight, @Field(value = "key") String key, @Field(value = "isDefault") int isDefault, @Field(value = "opacity") float opacity);

    //编辑照片个人水印
    @POST("api/photographer/mine/editWatermark")
    @FormUrlEncoded
    Observable<Map<Object, Object>> editWatermark(@Field(value = "token") String token, @Field(value = "watermarkId") String watermarkId, @Field(value = "x") float x, @Field(value = "y") float y,
                                                  @Field(value = "width") float width, @Field(value = "height") float height, @Field(value = "photoWidth") float photoWidth,
                                                  @Field(value = "photoHeight") float photoHeight, @Field(value = "key") String key, @Field(value = "isDefault") int isDefault, @Field(value = "opacity") float opacity);

    //删除照片个人水印
    @FormUrlEncoded
    @POST("api/photographer/mine/deleteWatermark")
    Observable<Map<Object, Object>> deleteWatermark(@Field(value = "watermarkId") String id, @Field(value = "token") String token);


    //提交用户信息
    @POST("api/photographer/mine/updatePhotographerInfo")
    @FormUrlEncoded
    Call<Object> updatePhotographerInfo(@Field(value = "token") String token, @Field(value = "iconPhotoKey") String iconPhotoKey,
                                        @Field(value = "nickName") String nickName, @Field(value = "personalitySignature") String personalitySignature,
                                        @Field(value = "phone") String phone, @Field(value = "serveAreaIds[]") List<String> serveAreaIds);


    //提交注册邀请码
    @POST("api/photographer/mine/submitRegisterInvitationCode")
    @FormUrlEncoded
    Call<Object> submitRegisterInvitationCode(@Field("token") String token, @Field("invitationCode") String invitationCode);


    //查询组单信息详细
    @GET("api/photographer/home/getOrderDetailById")
    Call<Order> getOrderDetailById(@Query("token") String token, @Query("orderId") String orderId);


    //查询活动信息详细
    @GET("api/photographer/news/getShootingActivityById")
    Call<Event> getShootingActivityById(@Query("token") String token, @Query("shootActivityId") String shootActivityId);

    //通过邀请码接受约拍任务
    @POST("api/photographer/home/joinTaskByInvitationCode")
    @FormUrlEncoded
    Call<ShootTaskIdResponse> joinTaskByInvitationCode(@Field("token") String token, @Field("invitationCode") String invitationCode);

    //通过活动编号接受约拍任务
    @POST("api/photographer/home/createShootingTaskByShootActivityId")
    @FormUrlEncoded
    Call<ShootTaskIdResponse> createShootingTaskByShootActivityId(@Field("token") String token, @Field("shootActivityId") String shootActivityId,
                                                                  @Field("name") String name, @Field("phoneNumber") String phoneNumber);

    //意见反馈
    @POST("api/photographer/mine/feedbackMessage")
    @FormUrlEncoded
    Call<Object> feedbackMessage(@Field("token") String token, @Field("message") String message, @Field("photoKeys[]") List<String> photoKeys);

    //获取反馈消息列表
    @GET("api/photographer/mine/getSysUserMessages")
    Call<FeedbackListResponse> getSysUserMessages(@Query("token") String token, @Query("currentPage") int currentPage, @Query(value = "pageSize") int pageSize);

    //获取消息通知列表
    @GET("api/photographer/news/getNews")
    Call<NewsListResponse> getNews(@Query("token") String token, @Query("currentPage") int currentPage, @Query(value = "pageSize") int pageSize);

    //设置消息已读
    @FormUrlEncoded
    @POST("/api/photographer/news/setNewsIsRead")
    Call<Object> setNewsIsRead(@Field("token") String token, @Field("noticeId") String noticeId);

    //取消隐藏照片
    @POST("api/photographer/home/cancelShootingTaskHidePhotos")
    Observable<Map<Object, Object>> cancelHidePhotos(@Body HidePhotosRequestBean photosBean);

    //按key取消隐藏照片
    @POST("api/photographer/home/cancelShootingTaskHidePhotosByKey")
    Observable<Map<Object, Object>> cancelHidePhotosByKey(@Body CancelHidePhotosByKeyBean photosBean);

    //隐藏照片
    @POST("api/photographer/home/batchHideShootingTaskPhotos")
    Observable<Map<Object, Object>> hidePhotos(@Body HidePhotosRequestBean photosBean);

    //按key隐藏照片
    @POST("api/photographer/home/batchHideShootingTaskPhotosByKey")
    Observable<Map<Object, Object>> hidePhotosByKey(@Body HidePhotosRequestByKeyBean photosBean);

    //查询隐藏照片
    @GET("api/photographer/home/getShootingTaskHidePhotos")
    Observable<GetTaskPhotosBean> queryHidePhotos(@Query("shootTaskId") String shootTaskId, @Query("token") String token, @Query(value = "currentPage") int currentPage, @Query(value = "pageSize") int pageSize);

    //历史拍摄任务查询任务发布记录
    @GET("api/photographer/home/getReleaseShootingCardRecords")
    Observable<List<CardRecord>> getCardRecord(@Query("token") String token, @Query("shootTaskId") String shootTaskId);

    //取消已发布拍摄卡片
    @FormUrlEncoded
    @POST("api/photographer/home/revocationShootingCard")
    Observable<Map<Object, Object>> cancelCardRecord(@Field("token") String token, @Field("logId") String logId);

    //删除任务照片
    @POST("api/photographer/home/batchDeleteShootingTaskPhotos")
    Observable<Map<Object, Object>> deleteTaskPhotos(@Body DeleteTaskPhotosByIdBean photosBean);


    //设置ps密码
    @FormUrlEncoded
    @POST("api/photographer/home/setShootingTaskReviewPassword")
    Observable<Map<Object, Object>> setReviewPsw(@Field("token") String token, @Field("taskId") String taskId, @Field("password") String password);

    //查询ps密码记录
    @GET("api/photographer/home/getReviewPhotoLogByTaskId")
    Observable<List<ReviewPswBean>> getReviewPsw(@Query("token") String token, @Query("taskId") String taskId);


    //删除/回收任务照片
    @POST("api/photographer/home/batchDeleteShootingTaskPhotosByKey")
    Observable<Map<Object, Object>> deleteTaskPhotosByKey(@Body DeleteTaskPhotosByKeyBean photosBean);

    //查询任务已删照片
    @GET("api/photographer/home/getShootingTaskDeletedPhotos")
    Observable<GetTaskPhotosBean> queryTrashPhotos(@Query("shootTaskId") String shootTaskId, @Query(value = "currentPage") int currentPage, @Query(value = "pageSize") int pageSize, @Query("token") String token);

    //恢复删除照片
    @POST("api/photographer/home/recoveryShootingTaskDeletePhotos")
    Observable<Map<Object, Object>> cancelTrashPhotos(@Body CancelTrashPhotosBean photosBean);

    //按key恢复删除照片
    @POST("api/photographer/home/recoveryShootingTaskDeletePhotosByKey")
    Observable<Map<Object, Object>> cancelTrashPhotosByKey(@Body CancelTrashPhotosByKeyBean photosBean);

    //查询拍摄任务照片
    @GET("api/photographer/home/getShootingTaskPhotos")
    Observable<GetTaskPhotosBean> queryTaskPhotos(@Query("taskId") String taskId, @Query(value = "pageSize") int pageSize, @Query(value = "currentPage") int currentPage, @Query("token") String token);

    //修改拍摄任务水印
    @POST("api/photographer/home/editShootingTaskWatermark")
    @FormUrlEncoded
    Observable<Map<Object, Object>> changeTaskWatermark(@Field("taskId") String taskId, @Field("token") String token, @Field("x") float x, @Field("y") float y, @Field("width") float
            width, @Field("height") float height, @Field("photoWidth") float photoWidth, @Field("photoHeight") float photoHeight, @Field("opacity") float opacity, @Field("photoKey") String
                                                                photoKey);

    //编辑拍摄任务
    @POST("api/photographer/home/editShootingTask")
    @FormUrlEncoded
    Observable<Map<Object, Object>> editTask(@Field("taskId") String taskId, @Field("taskName") String taskName,
                                             @Field("address1") String address1,
                                             @Field("address2") String address2,
                                             @Field("address3") String address3,
                                             @Field("saleModel") String saleModel,
                                             @Field("salePrice") float salePrice,
                                             @Field("planShootTime") long planShootTime,
                                             @Field("token") String token);

    //设置任务封面
    @POST("api/photographer/home/editShootingTaskCoverPhoto")
    @FormUrlEncoded
    Observable<Map<Object, Object>> setTaskCover(@Field("token") String token, @Field("taskId") String taskId, @Field("coverPhotoKey") String coverPhotoKey);

    //发布拍摄任务
    @POST("api/photographer/home/createShootingTask")
    @FormUrlEncoded
    Call<Object> createShootingTask(@Field("token") String token, @Field("taskName") String taskName,
                                    @Field("saleModel") String saleModel,
                                    @Field("salePrice") String salePrice,
                                    @Field("address1") String address1,
                                    @Field("address2") String address2,
                                    @Field("address3") String address3,
                                    @Field("address4") String address4,
                                    @Field("password") String password,
                                    @Field("planShootTime") String planShootTime,
                                    @Field("taskDescription") String taskDescription);


    //扫码后通过电脑上传照片到任务
    @POST("api/photographer/home/scanUploadShootingTaskPhotoQrCode")
    @FormUrlEncoded
    Observable<Map<Object, Object>> uploadByPc(@Field("id") String id, @Field("shootTaskId") String shootTaskId, @Field("token") String token);

    //创建作品
    @POST("api/photographer/home/createWorks")
    Observable<Map<Object, Object>> createWork(@Body CreateWorkBean workBean);

    // 微信相关
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<WechatTokenBean> getWechatToken(
            @Query("appid") String appId,
            @Query("secret") String secret,
            @Query("code") String code,
            @Query("grant_type") String grantType);

    /**
     * Sends an access token and openid to the user-info endpoint on the same absolute host as
     * getWechatToken, so the base URL is not used and no app session token goes with the request.
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<WechatUserinfoBean> getWechatUserinfo(
            @Query("access_token") String accessToken,
            @Query("openid") String openId);

    @Streaming
    @GET
    Observable<Response<ResponseBody>> downloadFile(@Url String fileRealUrl);

    /**
     * HTTPS endpoint. location is sent as one string, and key is the service key supplied by
     * the caller.
     */
    @GET("https://restapi.amap.com/v3/geocode/regeo")
    Call<Amap> queryLocation(
            @Query("key") String key,
            @Query("location") String location
    );

    //检查更新
    @GET("api/photographer/mine/getAppVersion")
    Observable<CheckUpdateBean> checkUpdate(@Query(value = "token") String token);

}
