/*
 * Shows one customer's location on a Google map. onCreate reads the customer name and coordinates
 * from the launching intent and asks for the map asynchronously. onMapReady runs later with the
 * map, keeps it, and adds a titled marker at the customer's point only when both coordinates are
 * nonzero. It then centers the camera there at zoom 18.
 */
package com.pelrerix.aps

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class CustomerMapsActivity : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap
    companion object {
        const val PARAM_CUSTOMER = "param.customer"
        const val PARAM_LATITUDE = "param.latitude"
        const val PARAM_LONGITUDE = "param.longitude"
    }

    var customer: String? = null
    var latitude: Double? = null
    var longitude: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_maps)

        customer = intent.getStringExtra(PARAM_CUSTOMER)
        // getDoubleExtra returns 0.0 when the extra is absent, so latitude and longitude are never
        // null after onCreate, and 0.0 stands for "no location".
        latitude = intent.getDoubleExtra(PARAM_LATITUDE, 0.0)
        longitude = intent.getDoubleExtra(PARAM_LONGITUDE, 0.0)

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        if ((latitude!=null) && (longitude!=null)) {
            // If either coordinate is exactly 0.0, no marker is added and the camera does not
            // move.
            if ((latitude != 0.0) && (longitude != 0.0)) {
                // Добавляем метку и перемещаемся
                val custPoint = LatLng(latitude!!, longitude!!)
                // Callers must pass PARAM_CUSTOMER along with nonzero coordinates, because
                // customer!! throws when getStringExtra returned null.
                mMap.addMarker(MarkerOptions().position(custPoint).title(customer!!))
                // move camera
                mMap.moveCamera(CameraUpdateFactory.newLatLng(custPoint))
                // The second camera update changes only the zoom and keeps the center set just
                // above.
                mMap.moveCamera(CameraUpdateFactory.zoomTo(18f))
            }
        }

    }
}
