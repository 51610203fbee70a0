/*
 * Caches per-customer balances and one customer's document list fetched over a REST service, for
 * callers that pass completion callbacks. parseCustomerDebt prefetches balances for a batch of
 * records into mapDebt, and loadDebt reads that map before making its own request. detailDocs
 * holds the documents of the last customer loaded by loadDocs. clear drops both caches, while the
 * hourly reset in parseCustomerDebt only empties mapDebt. Balances with a null or empty clientID
 * are never cached.
 */
package com.pelrerix.aps.repository

import android.util.Log
import com.pelrerix.dbmg.asa.DbRecord
import com.pelrerix.resada.CustomerData
import com.pelrerix.resada.CustomerDocData
import com.pelrerix.resada.Rest1c
import com.pelrerix.resada.RestBase
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import org.androidannotations.annotations.EBean

@EBean(scope = EBean.Scope.Singleton)
open class RepoCustomer1c() {

    // Read and written from the IO and main threads.
    val mapDebt : MutableMap<Int, CustomerData> = ConcurrentHashMap()
    var detailDocs : CustomerDocData? = null

    /**
     * Time in ms of the last hourly reset; because it starts at 0, the first parseCustomerDebt
     * call always clears the map.
     */
    var lastRequest : Long = 0

    fun clear () {
        mapDebt.clear()
        detailDocs = null
    }

    /**
     * completion is called once on the main thread after the batch finishes or fails, or at once
     * on the caller's thread when no connection can be made.
     */
    fun parseCustomerDebt (list : List<DbRecord>, managerId : String, completion: () -> Unit) {
        val restCon = RestBase().getRestConnection("https://rest.example:2238/service/hs/", Rest1c::class.java)
        if (restCon != null) {
            // cached debts are dropped once an hour
            if (Date().time - lastRequest > 1000 * 60 * 60) {
                // Reached only when more than 3,600,000 ms have passed; a gap of exactly 3,600,000
                // ms keeps the cache.
                mapDebt.clear()
                lastRequest = Date().time
            }
            Observable.fromIterable(list)
                .map { item -> item.getValue("CUST_ID") as Int }
                .subscribeOn(Schedulers.io())
                .filter { id -> mapDebt[id] == null }
                .flatMap ({
                    id -> restCon.requestBalance ("Basic PLACEHOLDER_CREDENTIALS", id, managerId)
                }, {
                    // Pairs each reply with the id it was requested for, since flatMap may deliver
                    // replies out of order.
                    id, result -> run{ Pair(id, result) }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                    { it ->
                        run {
                            if (it.second.status) {
                                with(it.second.data) {
                                    if (this == null || this.clientID == null || clientID == "") {

                                    }
                                    else {
                                        // Keyed by the requested id, not by the clientID in the
                                        // reply.
                                        mapDebt[it.first] = this
                                    }
                                }
                            }
                        }
                    },
                    {
                        // a failed request ends the batch; the debts loaded so far stay
                        completion()
                    },
                    {
                        completion()
                    }
                )
        } else completion()
    }

    /**
     * Served from detailDocs when its clientID parses to custId; otherwise the documents are
     * fetched and stored. completion runs on the io scheduler thread, and a false status leaves
     * the previous detailDocs in place.
     */
    fun loadDocs (custId : Int, managerId: String, completion: (Boolean) -> Unit) {
        if (detailDocs != null ) {
            if (detailDocs!!.clientID?.toInt() == custId) {
                completion (true)
                return;
            }
        }
        val restCon = RestBase().getRestConnection("https://rest.example:2238/service/hs/", Rest1c::class.java)
        if (restCon != null) {
            restCon.requestDebt ("Basic PLACEHOLDER_CREDENTIALS", custId, managerId)
                .subscribeOn(Schedulers.io())
                .subscribe ({
                    it -> run {
                        if (it.status) {
                            detailDocs = it.data
                            completion (true)
                        } else {
                            completion (false)
                        }
                    }},
                    {
                        it -> run {
                            completion (false)
                        }
                    },
                    {
                        return@subscribe
                    }
                )
        }
        else completion (false)
    }

    /**
     * Answers from mapDebt when cached; otherwise it requests the balance and, on a true status,
     * passes its data on even when that data is not cacheable. completion gets null on a false
     * status, an error or no connection, and after a request it is called from the io thread.
     */
    fun loadDebt (custId: Int, managerId: String, completion: (CustomerData?) -> Unit) {
        val resp = mapDebt[custId]
        if (resp != null) {
            Log.w(">>>>>", "===== complete in map ")
            completion (resp)
            return;
        }

        val restCon = RestBase().getRestConnection("https://rest.example:2238/service/hs/", Rest1c::class.java)
        if (restCon != null) {
            restCon.requestBalance ("Basic PLACEHOLDER_CREDENTIALS", custId, managerId)
                .subscribeOn(Schedulers.io())
                .subscribe ({
                    it -> run {
                        if (it.status) {
                            with (it.data) {
                                if (this == null || this.clientID == null || clientID == "") {

                                }
                                else {
                                    mapDebt[custId] = this
                                }
                            }
                            Log.w(">>>>>", "===== complete ok request  ")
                            completion (it.data)
                        } else {
                            Log.w(">>>>>", "===== complete status false   ")
                            completion (null)
                        }
                    }},
                    {
                        it -> run {
                            Log.w(">>>>>", "===== complete exceptiob    ")
                            completion (null)
                        }
                    },
                    {
                        return@subscribe
                    }
                )
        }
        else {
            Log.w(">>>>>", "===== complete error rest create  ")
            completion (null)
        }
    }

}
