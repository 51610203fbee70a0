/*
 * Retrofit endpoints that return RxJava Observables: a PUT of an auth request to /api/auth, and a
 * POST of an inventory request to /api/catalog/export/.
 */
package com.pelrerix.resada;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface CloudRest {

    @PUT("/api/auth")
    Observable<AuthResponse> auth(@Body AuthRequest requestInfo);

    @POST("/api/catalog/export/")
    Observable<InventoryResponse> inventoryInfo(@Body InventoryRequest requestInfo);
}
