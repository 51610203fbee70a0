/*
 * Holds the state of the customer detail screen and turns repository callbacks into LiveData
 * signals. The screen calls requestDebt or requestDocs. When the repository answers, the result is
 * stored in custDebt or docList, loading is switched off, and a command string is posted on the
 * customer channel so observers know which data changed. transformCust and setViewType change the
 * shown view and raise the loading flag.
 */
package com.pelrerix.aps.screen.customerdebt

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.pelrerix.aps.model.ConvertFactory
import com.pelrerix.aps.repository.RepoCustomer1c_
import com.pelrerix.dbmg.asa.DbRecord
import com.pelrerix.resada.CustomerData
import com.pelrerix.resada.DocData
import com.pelrerix.util.App

class CustomerDetailViewModel : ViewModel() {
    companion object {
        const val COMMAND_LOAD_CUSTOMER = "LOAD"
        const val COMMAND_LOAD_DOC = "load.doc"
        const val VIEW_DOCS = "docs"
        const val VIEW_DESCRIPTION = "description"
    }

    private val _cust = MutableLiveData<String>()
    fun getCustModified(): LiveData<String> = _cust
    /**
     * postValue delivers on the main thread, and if several values are posted before delivery,
     * observers see only the last one.
     */
    fun setCustModified(cmd: String?) {
        _cust.postValue(cmd)
    }

    private val _viewType = MutableLiveData<String>()
    fun getViewType(): LiveData<String> {
        return _viewType
    }

    fun setViewType(vt: String) {
        setLoading(true)
        _viewType.postValue(vt)
    }

    private val _loading = MutableLiveData<Boolean>()
    fun isLoading(): LiveData<Boolean> {
        return _loading
    }

    fun setLoading(b: Boolean) {
        _loading.postValue(b)
    }

    fun transformCust(recs: DbRecord) {
        // The list is refilled in place, so an adapter holding this same list sees the new rows.
        descriptionList.clear()
        ConvertFactory.buildDescriptionList(recs, descriptionList)
        setViewType(CustomerDetailViewModel.VIEW_DESCRIPTION)
    }

    fun requestDebt(customerId: Int, manager:String) {
        Log.w(">>>>>", "requestDebt  $customerId")
        repo.loadDebt(customerId, manager) {
            custDebt = it
            Log.w(">>>>>", "requestDebt  responce ${it?.name}")

            setLoading(false)
            setCustModified(CustomerDetailViewModel.COMMAND_LOAD_CUSTOMER)
        }
    }

    fun requestDocs(customerId: Int, manager: String) {
        repo.loadDocs(customerId, manager) {
            docList.clear()
            // The empty DocData at index 0 fills the heading row that CustomerDebtHolder draws at
            // position 0.
            docList.add(DocData())
            // Repository documents are added only when the load reports success; otherwise the
            // list holds just the heading row.
            if (it) {
                repo.detailDocs?.let {
                    docList.addAll(it.docs)
                }
            }
            setLoading(false)
            _cust.postValue(CustomerDetailViewModel.COMMAND_LOAD_DOC)
        }
    }

    var custDebt: CustomerData? = null
    val descriptionList = mutableListOf<CustomerDescriptionItem>()
    val repo = RepoCustomer1c_.getInstance_(App.getInstance())
    val docList = mutableListOf<DocData>()

    override fun onCleared() {
        super.onCleared()
    }
}
