/*
 * Declares the server's HTTP endpoints for Retrofit, which builds an implementation from the
 * annotations: each method maps to a relative path, and its parameters become form fields, query
 * parameters or multipart parts. Every call returns an RxJava Observable, so no request is sent
 * until the caller subscribes. The result arrives as a typed BaseEntity or BaseListEntity wrapper
 * or, for a few endpoints, as a raw ResponseBody that the caller must parse itself. Methods marked
 * @FormUrlEncoded put @Field and @FieldMap values in the request body, while @Query and @QueryMap
 * values go into the URL even on POST, as with getGameList and getGiftList.
 */
package com.qw.game.model.api;

import com.qw.game.model.entity.BaseEntity;
import com.qw.game.model.entity.BaseListEntity;
import com.qw.game.model.entity.CarouselEntity;
import com.qw.game.model.entity.CustomerEntity;
import com.qw.game.model.entity.GameDetailsEntity;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.model.entity.GiftEntity;
import com.qw.game.model.entity.HuoDongEntity;
import com.qw.game.model.entity.MessageEntity;
import com.qw.game.model.entity.PayEntity;
import com.qw.game.model.entity.TokenEntity;
import com.qw.game.model.entity.UpdateEntity;
import com.qw.game.model.entity.UserEntity;
import com.qw.game.model.entity.WalletEntity;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * Retrofit resolves each relative path against this base, and the trailing slash matters:
     * without it the last segment, v2, would be replaced rather than kept, so "user/login" would
     * resolve under public/ instead of public/v2/. Paths must also not begin with a slash, or they
     * would resolve from the host root. Some paths end in a slash, such as "game/list/", and that
     * slash is kept in the final URL.
     */
    String BASE_URL = "https://www.gameportal.example/api/public/v2/";


    /**
     * 注册
     */
    @POST("user/add")
    @FormUrlEncoded
    Observable<BaseEntity<TokenEntity>> register(@FieldMap HashMap<String, Object> map);

    /**
     * 发送短信验证码
     */
    @POST("smscode/send")
    @FormUrlEncoded
    Observable<ResponseBody> sendSMS(@Field("mobile") String mobile, @Field("type") int type, @Field("diff") int diff);

    /**
     * 校验验证码
     */
    @POST("smscode/check")
    @FormUrlEncoded
    Observable<ResponseBody> verifyCode(@FieldMap HashMap<String, Object> params);

    /**
     * 登录
     */
    @POST("user/login")
    @FormUrlEncoded
    Observable<BaseEntity<TokenEntity>> login(@Field("username") String username, @Field("password") String password);

    /**
     * 忘记密码
     */
    @POST("user/retrieval")
    @FormUrlEncoded
    Observable<BaseEntity> forgetPassword(@FieldMap HashMap<String, Object> params);

    /**
     * 游戏列表
     */
    @POST("game/list/")
    Observable<BaseListEntity<GameEntity>> getGameList(@QueryMap HashMap<String, Object> params);

    /**
     * 游戏搜索
     */
    @GET("search/list/")
    Observable<BaseListEntity<GameEntity>> getSearchForGameList(@QueryMap HashMap<String, Object> params);

    /**
     * 游戏详情
     */
    @GET("game/detail")
    Observable<BaseEntity<GameDetailsEntity.Data>> getGameDetails(@Query("gameid") String gameId);

    /**
     * 上报下载
     */
    @POST("game/down")
    @FormUrlEncoded
    Observable<BaseEntity> getDownload(@FieldMap HashMap<String, Object> params);

    /**
     * 获取banner
     */
    @GET("slide/list")
    Observable<BaseListEntity<CarouselEntity>> getBanner(@Query("type") String type);

    /**
     * 获取活动列表
     */
    @GET("news/list")
    Observable<BaseListEntity<HuoDongEntity>> getHuoDongList(@QueryMap HashMap<String, Object> params);

    /**
     * 查询是否有新版本
     */
    @GET("system/has_new_version")
    Observable<BaseEntity<UpdateEntity>> checkUpdateApp(@Query("verid") int verid);

    /**
     * 获取用户金额
     */
    @POST("user/wallet/get_balance")
    Observable<ResponseBody> getUserMoney();

    /**
     * 充值
     */
    @POST("user/wallet/adds")
    @FormUrlEncoded
    Observable<BaseEntity<PayEntity>> getPay(@Field("paytype") String payment, @Field("amount") int amount);

    /**
     * 修改密码
     */
    @POST("user/post")
    @FormUrlEncoded
    Observable<BaseEntity> updatePassword(@FieldMap HashMap<String, Object> params);

    /**
     * 获取消息列表
     */
    @FormUrlEncoded
    @POST("user/news")
    Observable<BaseListEntity<MessageEntity>> getMessageList(@FieldMap HashMap<String, Object> params);

    /**
     * 获取用户信息
     */
    @POST("user/get_user_info")
    Observable<BaseEntity<UserEntity>> getUserInfo();

    /**
     * 编辑用户信息
     */
    @POST("user/edit")
    @Multipart
    Observable<BaseEntity> updateUserInfo(@PartMap HashMap<String, RequestBody> map);

    /**
     * 获取礼包列表
     */
    @POST("gift/list")
    Observable<BaseListEntity<GiftEntity>> getGiftList(@QueryMap HashMap<String, Object> params);

    /**
     * 绑定手机
     */
    @FormUrlEncoded
    @POST("user/binding")
    Observable<ResponseBody> bindPhone(@Field("mobile") String mobile,
                                       @Field("sessionid") String sessionId,
                                       @Field("smscode") String code);

    /**
     * 实名验证
     */
    @FormUrlEncoded
    @POST("user/real")
    Observable<BaseEntity> realName(@Field("idcard") String idCard,
                                    @Field("name") String realName);

    /**
     * 提交反馈
     */
    @FormUrlEncoded
    @POST("user/wallet/feedback")
    Observable<BaseEntity> submitFeedback(@Field("descrip") String descrip,
                                          @Field("type") String type,
                                          @Field("imei") String imei);

    /**
     * 获取钱包记录
     */
    @GET("user/wallet/list")
    Observable<BaseListEntity<WalletEntity>> getPayRecord(@QueryMap HashMap<String, Object> params);

    /**
     * 领取礼包
     */
    @FormUrlEncoded
    @POST("user/gift/add")
    Observable<BaseEntity> receiveGift(@Field("giftid") String giftId);

    /**
     * 获取礼包详情
     */
    @GET("gift/detail")
    Observable<BaseEntity<GiftEntity>> getGiftDetails(@Query("giftid") String giftId);

    /**
     * 获取客服信息
     */
    @POST("system/get_help_info")
    Observable<BaseEntity<CustomerEntity>> getCustomerInfo();

    /**
     * 浏览记录
     */
    @GET("game/read_log")
    Observable<BaseListEntity<GameEntity>> getBrowseHistory(@QueryMap HashMap<String, Object> params);
}
