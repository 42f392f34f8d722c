/*
 * Declares the Retrofit endpoints, each returning an RxJava Observable that runs its HTTP call
 * when it is subscribed. Paths are relative to the base URL set in ApiManager. Most calls send an
 * Authorization header passed in by the caller; login and registration send only a LoginReq body.
 */
package com.x9453.vpn.net.service;

import com.x9453.vpn.data.dto.LoginResp;
import com.x9453.vpn.data.dto.PayPlan;
import com.x9453.vpn.data.dto.PaymentOrderResp;
import com.x9453.vpn.data.dto.PromotionCode;
import com.x9453.vpn.data.dto.RegisterResp;
import com.x9453.vpn.data.dto.ServerListResp;
import com.x9453.vpn.data.dto.UserInfoResp;
import com.x9453.vpn.data.request.LoginReq;
import com.x9453.vpn.data.request.SocketLogReq;
import com.x9453.vpn.data.request.VerifyReceiptReq;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    @GET("HX_Plans")
    Observable<List<PayPlan>> getPlan(@Header("Authorization") String authorization);

    /**
     * Overload that adds a platform query; Retrofit leaves out a query parameter whose value is
     * null, so passing null sends the same request as the first form.
     */
    @GET("HX_Plans")
    Observable<List<PayPlan>> getPlan(@Header("Authorization") String authorization, @Query("platform") String platform);

    @GET("HX_PromoteCode")
    Observable<PromotionCode> getPromotionCode(@Header("Authorization") String authorization, @Query("username") String username, @Query("agency") String agency);

    /**
     * Every payment parameter, including amount, goes as a query string on a GET request, and
     * amount is a String, so no number formatting happens here.
     */
    @GET("HX_Payment_Order")
    Observable<PaymentOrderResp> getPayment(@Header("Authorization") String authorization, @Query("username") String username, @Query("amount") String amount, @Query("item") String item, @Query("agency") String agency);

    @GET("HX_Servers")
    Observable<ServerListResp> getServerList(@Header("Authorization") String authorization);

    /**
     * Returns the raw ResponseBody, so the caller parses the reply itself and must close the body
     * when done.
     */
    @POST("HX_iab_verify_receipt")
    Observable<ResponseBody> iabVerifyReceipt(@Header("Authorization") String authorization, @Body VerifyReceiptReq data);

    @POST("HX_Login")
    Observable<LoginResp> doLogin(@Body LoginReq data);

    /**
     * Registration reuses LoginReq as its body and posts it to the account endpoint rather than
     * the login one.
     */
    @POST("HX_Account_CRUD")
    Observable<RegisterResp> doRegister(@Body LoginReq data);

    /**
     * The report result also comes back as a raw ResponseBody for the caller to read and close.
     */
    @POST("HX_Report")
    Observable<ResponseBody> socketLog(@Header("Authorization") String authorization, @Body SocketLogReq data);

    @GET("HX_UserInfo")
    Observable<UserInfoResp> userInfo(@Header("Authorization") String authorization);
}
