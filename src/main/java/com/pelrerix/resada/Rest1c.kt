/*
 * Retrofit service for two client endpoints; each GET sends an Authorization header, an integer
 * ClientID and a string AgentID, and emits the parsed reply as an RxJava Observable.
 */
package com.pelrerix.resada

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface Rest1c {
    @GET("ClientDebt/Get")
    fun requestBalance(
        @Header("Authorization") auth: String,
        @Query("ClientID") clientId: Int,
        @Query("AgentID") agentId: String): Observable<ResponseDebt>;

    @GET("ClientDocs/Get")
    fun requestDebt(
        @Header("Authorization") auth: String,
        @Query("ClientID") clientId: Int,
        @Query("AgentID") agentId: String): Observable<ResponseDoc>;

    companion object {
        /**
         * Ends with a slash, so relative paths such as ClientDocs/Get resolve beneath hs/.
         */
        const val url: String = "https://service.example:2238/base/hs/"
        const val auth: String = "Basic YOUR_CREDENTIALS"
    }
}
