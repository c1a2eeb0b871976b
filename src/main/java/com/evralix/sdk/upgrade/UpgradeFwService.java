/*
 * Retrofit interface for the upgrade server; every request carries a fixed ClientId header and the
 * caller's Cookie value. Both calls take the full URL at call time and a productNum query, and the
 * download-link call adds oldVersionName. Results return as RxJava Observables.
 */
package com.evralix.sdk.upgrade;

import com.evralix.sdk.base.GenericCallbackBean;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UpgradeFwService {
    String UPGRADE_PORT = "8990";

    @Headers({"ClientId: app"})
    @GET
    Observable<UpgradeListBean> getUpgradeListData(@Header("Cookie") String userId, @Url String url, @Query("productNum") String productNum);

    @Headers({"ClientId: app"})
    @GET
    Observable<GenericCallbackBean<GDUFirmwareInformation>> getDownloadUrl(@Header("Cookie") String userId, @Url String url, @Query("productNum") String productNum, @Query("oldVersionName") String oldVersionName);

}
