/*
 * Declares the app's server endpoints as a Retrofit interface; Retrofit generates the calls that
 * send each request and deliver the parsed body as an RxJava Observable of BaseResponse. Methods
 * with a bean type argument get that bean parsed as the response payload, while those returning
 * raw BaseResponse carry only the common wrapper. Requests take three shapes: GET with query or
 * path values, form-encoded POST, and multipart POST for uploads. List endpoints take a String
 * offset and answer with ListBean or a similar wrapper, which carries its own String offset and a
 * hasMore flag.
 */
package com.obrovex.android.request;

import com.obrovex.android.request.bean.AdBean;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.request.bean.ArticleChannelBean;
import com.obrovex.android.request.bean.ArticleDetailBean;
import com.obrovex.android.request.bean.BankinfoBean;
import com.obrovex.android.request.bean.CheckAgencyBean;
import com.obrovex.android.request.bean.CommentBean;
import com.obrovex.android.request.bean.CommentReplyBean;
import com.obrovex.android.request.bean.DailyBean;
import com.obrovex.android.request.bean.DevoteConfBean;
import com.obrovex.android.request.bean.DevoteListBean;
import com.obrovex.android.request.bean.EarnListBean;
import com.obrovex.android.request.bean.FeedbackBean;
import com.obrovex.android.request.bean.HomeSliderBean;
import com.obrovex.android.request.bean.HotSliderBean;
import com.obrovex.android.request.bean.HotSliderListBean;
import com.obrovex.android.request.bean.IsfavBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.MsgBean;
import com.obrovex.android.request.bean.NewTaskInfoBean;
import com.obrovex.android.request.bean.ProfitInfoBean;
import com.obrovex.android.request.bean.QaBean;
import com.obrovex.android.request.bean.QrcodeDetailBean;
import com.obrovex.android.request.bean.QrcodeItemBean;
import com.obrovex.android.request.bean.QrcodeSeqBean;
import com.obrovex.android.request.bean.RequestAgencyInfoBean;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.request.bean.TaskCenterBean;
import com.obrovex.android.request.bean.TaskFieldsBean;
import com.obrovex.android.request.bean.TaskRequestInfoBean;
import com.obrovex.android.request.bean.UlevelInfoBean;
import com.obrovex.android.request.bean.UnreadcountBean;
import com.obrovex.android.request.bean.UpdateBean;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.request.bean.UserInfoBean;
import com.obrovex.android.request.bean.WithdrawRecordBean;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Api Service
 */
public interface RequestApis {
    /**
     * Each map entry becomes one form field; Retrofit throws when building the request if the map
     * holds a null key or value.
     */
    @FormUrlEncoded
    @POST("user/wxreg")
    Observable<BaseResponse<UserBean>> wxReg(@FieldMap HashMap<String, String> params);

    @GET("checkupdate")
    Observable<BaseResponse<UpdateBean>> checkUpdate();

    /**
     * Same map rule as wxReg, but the entries are appended to the URL as query parameters instead
     * of forming a body.
     */
    @GET("user/wxlogin")
    Observable<BaseResponse<UserBean>> wxLogin(@QueryMap HashMap<String, String> params);

    @GET("user/auth")
    Observable<BaseResponse<UserBean>> auth();

    @GET("qalist")
    Observable<BaseResponse<ListBean<QaBean>>> qalist();

    /**
     * A null offset omits the parameter entirely, while an empty string still sends offset with no
     * value.
     */
    @GET("msg/list")
    Observable<BaseResponse<ListBean<MsgBean>>> getMsgList(@Query("offset") String offset);

    /**
     * Both ints are sent as decimal text in the form body, e.g. type 2 and read_time 30 become
     * type=2&read_time=30.
     */
    @FormUrlEncoded
    @POST("user/hanshuiEvent")
    Observable<BaseResponse> recordHanshui(@Field("type") int type, @Field("read_time") int read_time);

    @GET("task/checkagency")
    Observable<BaseResponse<CheckAgencyBean>> checkAgency();

    @GET("task/agencyinfo")
    Observable<BaseResponse<RequestAgencyInfoBean>> getAgencyInfo();

    /**
     * Form fields come straight from the map, with the same null rule as wxReg.
     */
    @FormUrlEncoded
    @POST("task/requestagency")
    Observable<BaseResponse> requestAgency(@FieldMap HashMap<String, String> params);

    /**
     * phone and access_token travel in the query string of a GET, so both appear in the request
     * URL.
     */
    @GET("user/sendCode")
    Observable<BaseResponse> sendSmsCode(@Query("phone") String phone, @Query("access_token") String token);

    /**
     * Unlike sendSmsCode, the phone and password go in a form-encoded body rather than the URL.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseResponse<UserBean>> login(@Field("phone") String phone, @Field("password") String password);

    /**
     * Same query-string shape as sendSmsCode with code added; the reply parses into the same
     * UserBean as login and wxLogin.
     */
    @GET("user/loginByCode")
    Observable<BaseResponse<UserBean>> loginByCode(@Query("phone") String phone, @Query("access_token") String token, @Query("code") String code);

    @GET("msg/unreadcount")
    Observable<BaseResponse<UnreadcountBean>> getUnreadMsgCount();

    @GET("task/taskcenter/info")
    Observable<BaseResponse<TaskCenterBean>> getTaskCenterInfo();

    @GET("user/levelInfo")
    Observable<BaseResponse<UlevelInfoBean>> getUlevelInfo();

    @GET("user/info")
    Observable<BaseResponse<UserInfoBean>> getUserInfo();

    /**
     * The taskId argument replaces {id} in the path.
     */
    @GET("task/taskrequestinfo/{id}")
    Observable<BaseResponse<TaskRequestInfoBean>> getTaskRequestInfo(@Path("id") String taskId);

    /**
     * requests is a single form field holding the whole payload as one string.
     */
    @FormUrlEncoded
    @POST("task/requesttask")
    Observable<BaseResponse> requestTask(@Field("requests") String requests);

    @GET("task/newTaskInfo")
    Observable<BaseResponse<ListBean<NewTaskInfoBean>>> getNewTaskInfoList();

    /**
     * GET on this path reads the bank info; setBankInfo POSTs to the same path to write it.
     */
    @GET("user/bankinfo")
    Observable<BaseResponse<BankinfoBean>> getBankInfo();

    /**
     * Form fields come from the map, so the null rule of wxReg applies.
     */
    @FormUrlEncoded
    @POST("user/bankinfo")
    Observable<BaseResponse> setBankInfo(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("task/newTask/event")
    Observable<BaseResponse> doNewTask(@Field("type") int type);

    @GET("profit/info")
    Observable<BaseResponse<ProfitInfoBean>> getProfitInfo();

    /**
     * Pages by offset, with year and month sent as plain integers beside it.
     */
    @GET("profit/dailygold/list")
    Observable<BaseResponse<EarnListBean<DailyBean>>> getDailyGoldList(@Query("offset") String offset, @Query("year") int year, @Query("month") int month);

    /**
     * Same parameters as getDailyGoldList, against the money list path.
     */
    @GET("profit/dailymoney/list")
    Observable<BaseResponse<EarnListBean<DailyBean>>> getDailyMoneyList(@Query("offset") String offset, @Query("year") int year, @Query("month") int month);

    @GET("profit/withdraw/list")
    Observable<BaseResponse<ListBean<WithdrawRecordBean>>> getWithdrawList();

    @GET
    Observable<BaseResponse> adCallback(@Url String link);

    @FormUrlEncoded
    @POST("feedback")
    Observable<BaseResponse<FeedbackBean>> sendFeedback(@Field("f_content") String fContent);

    @GET("feedback/list")
    Observable<BaseResponse<ListBean<FeedbackBean>>> getFeedbackList();

    @GET("home/slider")
    Observable<BaseResponse<ListBean<HomeSliderBean>>> getHomeSliderList();

    @GET("home/hotslider")
    Observable<BaseResponse<HotSliderListBean<HotSliderBean>>> getHotSliderList();

    @GET("task/qiandao")
    Observable<BaseResponse> qiandao();

    @GET("search")
    Observable<BaseResponse<ListBean<ArticleBean>>> search(@Query("keyword") String keyword);

    /**
     * Both ids are sent as int form fields.
     */
    @FormUrlEncoded
    @POST("article/ignore")
    Observable<BaseResponse> ignore(@Field("article_id") int articleId, @Field("reason") int reason);

    @GET("ad/fullscreen")
    Observable<BaseResponse<AdBean>> getAdFull();

    @GET("article/channels")
    Observable<BaseResponse<ListBean<ArticleChannelBean>>> getArticleChannels();

    /**
     * Four query values: channelId and offset as text, refresh and re_time as integers.
     */
    @GET("article/list")
    Observable<BaseResponse<ListBean<ArticleBean>>> getArticleList(@Query("channelId") String channelId, @Query("offset") String offset, @Query("refresh") int refresh, @Query("re_time") int re_time);

    @GET("article/{id}")
    Observable<BaseResponse<ArticleDetailBean>> getArticleDetail(@Path("id") int id);

    /**
     * Takes the same int id as getArticleDetail and parses into the same ArticleDetailBean, but
     * from the articleweb path.
     */
    @GET("articleweb/{id}")
    Observable<BaseResponse<ArticleDetailBean>> getArticleWebDetail(@Path("id") int id);

    @GET("article/{id}/comment/list")
    Observable<BaseResponse<ListBean<CommentBean>>> getArticleCommentList(@Path("id") int id, @Query("offset") String offset);

    /**
     * The article id fills the path while comment and refercid go in the form body; refercid
     * carries the comment_id argument.
     */
    @FormUrlEncoded
    @POST("article/{id}/comment")
    Observable<BaseResponse<CommentBean>> sendComment(@Path("id") int articleId, @Field("comment") String comment, @Field("refercid") int comment_id);

    /**
     * Deletion is issued as a plain GET with the comment id in the path.
     */
    @GET("article/comment/{id}/delete")
    Observable<BaseResponse> deleteComment(@Path("id") int id);

    @GET("article/comment/{id}/reply")
    Observable<BaseResponse<CommentReplyBean<CommentBean>>> getCommentReply(@Path("id") int id);

    /**
     * type and item_id identify the item and act is sent as an int; isfav takes the same type and
     * item_id pair to read the state back.
     */
    @FormUrlEncoded
    @POST("fav")
    Observable<BaseResponse> fav(@Field("type") String type, @Field("item_id") int item_id, @Field("act") int act);

    @GET("isfav")
    Observable<BaseResponse<IsfavBean>> isfav(@Query("type") String type, @Query("item_id") int item_id);

    @GET("fav/list")
    Observable<BaseResponse<ListBean<ArticleBean>>> getFavList();

    /**
     * Each map entry becomes a part named by its key; avatar is a prebuilt part that carries its
     * own name and headers, and Retrofit skips it when null, so the fields can be sent without an
     * image.
     */
    @Multipart
    @POST("user/setInfo")
    Observable<BaseResponse> setInfo(@PartMap Map<String, RequestBody> maps,
                                     @Part MultipartBody.Part avatar);

    @FormUrlEncoded
    @POST("user/parentCode")
    Observable<BaseResponse> sendPromoCode(@Field("promo_code") String promo_code);

    @GET("promotion/devotelist")
    Observable<BaseResponse<DevoteListBean>> getDevoteList(@Query("type") int type);

    @GET("sys/devoteConf")
    Observable<BaseResponse<DevoteConfBean>> getDevoteConf();

    @GET("task/list1")
    Observable<BaseResponse<ListBean<TaskBean>>> getTaskList(@Query("type") int type, @Query("offset") String offset);

    @GET("task/mylist")
    Observable<BaseResponse<ListBean<TaskBean>>> getMyList(@Query("type") int type, @Query("offset") String offset);

    @GET("task/detail/{id}")
    Observable<BaseResponse<TaskBean>> getTaskDetail(@Path("id") String id, @Query("ismine") int ismine);

    @GET("task/needfields/{id}")
    Observable<BaseResponse<TaskFieldsBean>> getNeedFields(@Path("id") String taskId);

    /**
     * taskId fills the path while taskName and taskPrice go in the query; all three are strings.
     */
    @GET("task/qrcode/create/{taskid}")
    Observable<BaseResponse<QrcodeItemBean>> createQrcode(@Path("taskid") String taskId, @Query("taskName") String taskName, @Query("taskPrice") String taskPrice);

    @GET("task/qrcodeseq")
    Observable<BaseResponse<QrcodeSeqBean>> getQrcodeSeq(@Query("taskId") String taskId);

    @GET("task/qrcodelist")
    Observable<BaseResponse<ListBean<QrcodeItemBean>>> getQrcodeList(@Query("taskId") String taskId, @Query("offset") String offset);

    @GET("task/qrcode/{id}")
    Observable<BaseResponse<QrcodeDetailBean>> getQrcodeDetail(@Path("id") String id);

    @GET("task/take/{id}")
    Observable<BaseResponse> takeTask(@Path("id") String id);

    @GET("task/takepromo")
    Observable<BaseResponse> takeTaskPromo(@Query("task_id") String task_id);

    /**
     * Same multipart layout as setInfo; this path is also relative and resolves against the base
     * URL, and the reply parses as the nested TaskFieldsBean.AttachmentsBean.
     */
    @Multipart
    @POST("api/app/task/uppic.service")
    Observable<BaseResponse<TaskFieldsBean.AttachmentsBean>> uploadPic(
            @PartMap Map<String, RequestBody> maps,
            @Part MultipartBody.Part file);

    /**
     * fields and removedAttachmentIds are each one form string, and the reply parses into a
     * TaskFieldsBean.
     */
    @FormUrlEncoded
    @POST("task/submit/{id}")
    Observable<BaseResponse<TaskFieldsBean>> submitTask(@Path("id") String id,
                                                        @Field("fields") String fields,
                                                        @Field("removedAttachmentIds") String removedAttachmentIds);

    /**
     * Retrofit turns the float into query text with toString by default, so 10f is sent as
     * amount=10.0 and 0.5f as amount=0.5.
     */
    @GET("profit/withdraw")
    Observable<BaseResponse> requestWithdraw(@Query("amount") float amount);
}
