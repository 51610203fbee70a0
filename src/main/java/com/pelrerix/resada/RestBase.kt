/*
 * Builds Retrofit service proxies on an OkHttp client that logs full bodies, with JSON converted
 * by one shared Gson and calls returned as RxJava2 types. getRestConnection asks getServiceBuilder
 * for a Retrofit bound to the base URL and has it implement the given interface, so a null builder
 * gives a null service. The Gson instance lives in the companion object and is created on first
 * use.
 */
package com.pelrerix.resada

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RestBase {
    fun <T> getRestConnection(classOfT: Class<T>): T? {
        return getRestConnection("https://site.example", classOfT)
    }

    /**
     * Returns null only when getServiceBuilder returned null; passing Rest1c.url and
     * Rest1c::class.java yields a Rest1c.
     */
    fun <T> getRestConnection(url: String, classOfT: Class<T>): T? {
        var retrofit = getServiceBuilder(url)
        var retval: T? = null

        if (retrofit != null) {
            retval = retrofit.create(classOfT);
        }

        return retval
    }

    fun getServiceBuilder(url: String): Retrofit? {
        val interceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
        // BODY logs the headers and full bodies of every request and response.
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        // Keep credentials out of the request log
        interceptor.redactHeader("Authorization")

        try {
            val client: OkHttpClient = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build()

            return Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gsonObject()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        catch (e: CertificateException) {
            // Each caught exception is printed, and the method then falls through to return null.
            e.printStackTrace()
        }
        catch (e: IOException) {
            e.printStackTrace()
        }
        catch (e: KeyStoreException) {
            e.printStackTrace()
        }
        catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        catch (e: KeyManagementException) {
            e.printStackTrace()
        }
        return null;
    }

    companion object {
        var gson: Gson? = null

        fun gsonObject(): Gson {
            if(gson == null) {
                // The quoted 'T' and 'Z' are matched as literal text, so Z is not read as a time
                // zone.
                gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create();
            }

            return gson!!
        }
    }
}
