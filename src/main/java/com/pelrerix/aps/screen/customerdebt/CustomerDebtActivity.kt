/*
 * Shows one customer's debt documents and description in a single list, switching between them
 * with a bottom navigation bar. After the views are injected, the activity builds one adapter for
 * each list owned by CustomerDetailViewModel and starts observing that view model. When the
 * database service connects, it reads the customer's description row, shows the name and requests
 * the debt. Updates then come back through three observed values: a modification code that
 * attaches the debt adapter or refreshes the header, the view type that picks the list and the
 * schedule visibility, and a loading flag that animates the progress overlay.
 */
package com.pelrerix.aps.screen.customerdebt

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ComponentName
import android.content.DialogInterface
import android.os.IBinder
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.pelrerix.aps.R
import com.pelrerix.aps.apsnew.adapters.BaseHolder
import com.pelrerix.aps.apsnew.adapters.BaseRecyclerViewAdapter
import com.pelrerix.aps.apsnew.adapters.BuilderHolder
import com.pelrerix.aps.apsnew.adapters.RecyclerOnClickListener
import com.pelrerix.aps.apsnew.service.Util
import com.pelrerix.aps.model.DbCustomer
import com.pelrerix.dbmg.asa.DbRecord
import com.pelrerix.resada.DocData
import com.pelrerix.util.TemplateChildActivity
import com.pelrerix.widget.DayOfWeekSelector

import kotlin.jvm.JvmField

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.Extra

@EActivity(R.layout.activity_customer_debt)
open class CustomerDebtActivity : TemplateChildActivity() {

    /**
     * Filled from the launching intent's extras. It is read with a cast to Any in
     * onServiceConnected and with !! in the "docs" branch, so it must be set before either runs.
     */
    @Extra
    @JvmField
    var custId: Int? = null

    lateinit var viewModel: CustomerDetailViewModel
    lateinit var mDebtAdapter: BaseRecyclerViewAdapter<DocData>
    lateinit var mDescAdapter: BaseRecyclerViewAdapter<CustomerDescriptionItem>
    internal var dbCustomers: DbCustomer? = null
    internal var recs: List<DbRecord> = ArrayList()

    @AfterViews
    fun afterViews() {
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        (findViewById(R.id.navig) as BottomNavigationView).setOnNavigationItemSelectedListener(mNavigatorListener)
        // The view model must exist before the next two calls, because the adapters take its lists
        // and the observers subscribe to its live data.
        viewModel = ViewModelProviders.of(this).get(CustomerDetailViewModel::class.java)
        setupRecyclerView()
        observeViewModel()
    }

    /**
     * Shared by both adapters, and item taps do nothing.
     */
    var mDocClicListener = object : RecyclerOnClickListener {
        override fun onItemClick(view: View, position: Int) {}
    }
    var mNavigatorListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        // Returning true lets the navigation view mark the tapped item as selected. Returning
        // false for any other id leaves the selection unchanged.
        override fun onNavigationItemSelected(item: MenuItem): Boolean = when (item.itemId) {
            R.id.navigation_debt -> {
                (findViewById(R.id.listinfo) as RecyclerView).adapter = null
                viewModel.setViewType("docs")
                true
            }
            R.id.navigation_description -> {
                viewModel.setViewType("description")
                true
            }
            else -> false
        }
    }

    override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
        super.onServiceConnected(componentName, service)
        val args = HashMap<String, Any>()
        // Casting a null custId to Any throws, so the extra is required here.
        args["a_cust_id"] = custId as Any
        dbCustomers = DbCustomer(this, databaseService)
        // The result is force-unwrapped, and recs[0] below needs at least one row. An empty result
        // throws IndexOutOfBoundsException.
        recs = dbCustomers?.doSelect(args, dbCustomers?.sSqlDescription, DbCustomer.SQL_SELECT_DESCRIPTION, false, false, "CUST_ID", "")!!
        viewModel.transformCust(recs[0])

        (findViewById(R.id.tvCustName) as TextView).text = recs[0].getValue("CUST_NAME") as? String
        // The "LOAD" branch of the observer later reads viewModel.custDebt to fill the debt total
        // and the name.
        custId?.let { viewModel.requestDebt(it, databaseService.syncUserName) }
    }

    private fun observeViewModel() {

        // Null values are skipped, so the reset to null at the end of this handler never triggers
        // work.
        viewModel.getCustModified().observe(this, Observer<String> { modified ->
            if (modified != null) {
                when (modified) {
                    "load.doc" -> {
                        val rec = findViewById(R.id.listinfo) as RecyclerView
                        rec.adapter = mDebtAdapter
                        mDebtAdapter.notifyDataSetChanged()
                    }
                    "LOAD" -> {
                        // The sum is passed as the format argument of lbl_debt. Each header field
                        // changes only when its value is non-null.
                        viewModel.custDebt?.sum?.let {
                            (findViewById(R.id.tvCustDebt) as TextView).text = getString(R.string.lbl_debt, it)
                        }
                        viewModel.custDebt?.name?.let {
                            (findViewById(R.id.tvCustName) as TextView).text = it
                        }
                    }
                }
                // Clearing the code stops LiveData from handing the same code again when the
                // observer becomes active once more.
                viewModel.setCustModified(null)
            }
        })

        viewModel.getViewType().observe(this, Observer<String> { type ->
            if (type != null) {
                // Call and visit schedules are hidden while the document list is shown
                val visibility = when (type) {
                    "docs" -> {
                        // Documents are requested only once the database service is available.
                        // Either way the schedules are hidden.
                        databaseService?.let {
                            viewModel.requestDocs(custId!!, databaseService.syncUserName)
                        }
                        View.GONE
                    }
                    "description" -> {
                        (findViewById(R.id.listinfo) as RecyclerView).adapter = mDescAdapter
                        mDescAdapter.notifyDataSetChanged()
                        // The description list needs no fetch, so the loading flag is cleared
                        // right away.
                        viewModel.setLoading(false)
                        View.VISIBLE
                    }
                    else -> {
                        // Any other view type keeps the schedules visible.
                        View.VISIBLE
                    }
                }

                (findViewById(R.id.ucCallSch) as DayOfWeekSelector).visibility = visibility
                (findViewById(R.id.ucVisitSch) as DayOfWeekSelector).visibility = visibility
                (findViewById(R.id.lblCall) as TextView).visibility = visibility
                (findViewById(R.id.lblVisit) as TextView).visibility = visibility
            }
        })

        viewModel.isLoading().observe(this, Observer<Boolean> { isLoading ->
            if (isLoading != null) Util.animateView((findViewById(R.id.progress_overlay) as FrameLayout),
                    if (isLoading) View.VISIBLE else View.GONE, 0.4f, 200)
        })
    }

    private fun setupRecyclerView() {
        val recyclerView = findViewById(R.id.listinfo) as RecyclerView
        // Both adapters share this one RecyclerView and its layout manager. Only the attached
        // adapter changes.
        recyclerView.layoutManager = LinearLayoutManager(baseContext)

        val builder = object : BuilderHolder {
            // parent is force-unwrapped, so a null parent throws.
            override fun build(parent: ViewGroup?, viewType: Int): BaseHolder = CustomerDebtHolder(LayoutInflater.from(parent!!.context).inflate(CustomerDebtHolder.LAYOUT_ID, parent, false))
        }
        // The adapter is built once here. Later refreshes only call notifyDataSetChanged on it.
        mDebtAdapter = BaseRecyclerViewAdapter(mDocClicListener, viewModel.docList, builder)

        val builderDesc = object : BuilderHolder {
            override fun build(parent: ViewGroup?, viewType: Int): BaseHolder = CustomerDescriptionHolder(LayoutInflater.from(parent!!.context).inflate(CustomerDescriptionHolder.LAYOUT_ID, parent, false))
        }
        mDescAdapter = BaseRecyclerViewAdapter(mDocClicListener, viewModel.descriptionList, builderDesc)
    }

    /**
     * Dialog dismissals need no handling in this activity.
     */
    override fun onDismiss(dialogInterface: DialogInterface?) {}

}
