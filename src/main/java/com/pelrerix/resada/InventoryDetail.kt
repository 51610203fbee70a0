/*
 * Shows one inventory item as an image gallery and a web page, switched by a bottom navigation
 * bar; the item ID comes from the launching intent. On resume, if no page URL is known,
 * requestInventory authenticates, fetches the product and stores its link and image URLs, then
 * refreshUI loads the page and rebuilds the gallery. Otherwise refreshUI runs straight from the
 * stored state. pageUrl and imagesUrl survive recreation through the saved-instance bundle, so a
 * rotation skips the network. The pending subscription is kept in request and disposed in
 * onDestroy.
 */
package com.pelrerix.resada

import android.graphics.Point
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import com.pelrerix.aps.R
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_inventory_detail.*

class InventoryDetail : AppCompatActivity() {

    // INVENTORY_ID keys the intent extra; the other two key the saved-state bundle.
    companion  object {
        const val INVENTORY_ID = "invenId"
        const val URL_BUNDLE = "url_bnd"
        const val IMAGES_BUNDLE = "images_bnd"
    }

    var inventoryResponse: InventoryResponse? = null
    var inventoryId:String? = ""
    var picasso: Picasso? = null
    var pageUrl: String? = null
    // Filled with product images first, then gallery_common URLs, in that order.
    var imagesUrl: MutableList<String> = mutableListOf()
    var request: Disposable? = null


    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState!!.run {
            putString(URL_BUNDLE, pageUrl)
            putStringArray(IMAGES_BUNDLE, imagesUrl.toTypedArray())
        }
    }

    // Runs after onCreate and before onResume, so a restored pageUrl makes onResume skip the
    // request.
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        pageUrl = savedInstanceState?.getString(URL_BUNDLE)
        savedInstanceState?.run {
            getStringArray(IMAGES_BUNDLE)?.let {
                imagesUrl.addAll(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_detail)
        picasso = Picasso.Builder(this).build()

        inventoryId = intent.getStringExtra(INVENTORY_ID)

        Log.w( ">>>> "," inventoryId = $inventoryId")

        // The web view stays hidden until the detail tab is selected.
        view_web_view.visibility = View.GONE

        invnavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    override fun onResume() {
        super.onResume()
        // Null means nothing was fetched or restored yet; after a failed request it stays null, so
        // every resume retries.
        if (pageUrl == null) {
            requestInventory()
        }else{
            refreshUI()
        }
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }

    fun refreshUI(){
        refreshView()
        refreshImages()
        // Progress is hidden here only once data exists; the error and empty paths hide it in
        // requestInventory.
        progressLoad.visibility = View.GONE
        view_images.visibility = View.VISIBLE
    }

    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item: MenuItem ->
            when (item.itemId) {
                R.id.navigation_inv_image -> {
                    view_images.visibility = View.VISIBLE
                    view_web_view.visibility = View.GONE
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_inv_detail -> {
                    view_images.visibility = View.GONE
                    view_web_view.visibility = View.VISIBLE
                    return@OnNavigationItemSelectedListener true
                }
            }
            // Other items return false, so the bar does not mark them selected.
            false
        }

    fun refreshView() {
        // post defers loading until the view is attached; pageUrl!! requires callers to run only
        // after pageUrl is set.
        invDetailWebView.post { invDetailWebView.loadUrl(pageUrl!!) }
    }

    fun refreshImages(){
        val mInflater = LayoutInflater.from(this)
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        val density = this.resources.displayMetrics.density
        val countColumns = 1
        // Square side is the shorter screen side over the column count, e.g. 1080x1920 with one
        // column gives 1080 px.
        val imageWidth = Math.min(size.x, size.y) / countColumns // px

        // Redrawn on every resume, so the images added last time go first.
        id_gallery.removeAllViews()
        imagesUrl.forEach {
            val imageLay = mInflater.inflate(R.layout.images_item, id_gallery, false)
            val image = imageLay.findViewById<ImageView>(R.id.ivPicture)

            // Picasso loads asynchronously and fills the view when the download finishes.
            picasso!!.load(it).into(image)

            id_gallery.addView(imageLay)
            // Sizing after addView still works because the next layout pass reads these params.
            image.getLayoutParams().height = imageWidth
            image.getLayoutParams().width = imageWidth
        }
    }

    fun requestInventory(){
        val rest = RestBase().getRestConnection(CloudRest::class.java)
        val authRequest = AuthRequest("api", "API_PASSWORD")

        // Auth runs off the main thread. A non-"OK" status or no products ends the chain without
        // reaching the success handler, and completion then hides the progress.
        request = rest!!.auth(authRequest)
            .subscribeOn(Schedulers.newThread())
            .filter {it.status == "OK" }
            .flatMap { authResp ->
                val invReq = InventoryRequest()
                // A missing "token" key leaves the token null.
                invReq.token = authResp.response["token"]

                invReq.expr = Expr()
                // If the intent had no ID, this throws inside the chain and reaches the error
                // handler, which hides the progress.
                invReq.expr!!.article.add(inventoryId!!)
                rest!!.inventoryInfo(invReq)
            }
            .filter { !it.response.products.isEmpty() && it.status == "OK" }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // only the first matching product is shown
                val product = it.response.products[0]
                this.pageUrl = product.link
                // Appended before gallery_common, so product images lead the gallery.
                this.imagesUrl.addAll(product.images)
                this.imagesUrl.addAll(product.gallery_common)

                // observeOn above puts this on the main thread, which refreshUI needs to touch
                // views.
                refreshUI()

            }, { progressLoad.visibility = View.GONE }, { progressLoad.visibility = View.GONE })
    }

}
