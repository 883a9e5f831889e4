/*
 * Shows a dialog that first locates the device and lists the current position plus nearby places,
 * then lets the user switch to a keyword search within the current city, paged by load-more.
 * setupViews wires both lists and the search box, opens the loading dialog and calls
 * requestLocation. That callback stores currentLocation, whose city code performSearch and
 * searchNextPage need before they can search. Picking a row hands its MamaGeoResult to the
 * listener and dismisses. The companion show sets listener, dismissListener and initialResult
 * before showing, and initialResult decides which rows are marked.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import android.Manifest
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.melsania.framework.api.location.GeoResult
import cn.melsania.framework.exception.ServiceNotFoundException
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.databinding.DialogLocationSelectBinding
import com.dorririo.matuan.api.entity.MamaGeoResult
import com.dorririo.matuan.ui.position.holder.PublishLocationHolder

class LocationSelectDialog(context: Context) : BaseDialog(context) {
  /**
   * Receives the picked result; the calls on it are null-safe, so with no listener a pick just
   * dismisses.
   */
  private var listener: LocationSelectListener<MamaGeoResult>? = null

  private var dismissListener: BaseDialogFragment.OnDismissListener? = null

  /**
   * One-based page of the current keyword search; performSearch resets it to 1 and searchNextPage
   * increments it before each request.
   */
  private var page = 1

  lateinit var binding: DialogLocationSelectBinding

  /**
   * Set only after a successful device fix; until then performSearch and searchNextPage return
   * early, so typing shows no results.
   */
  private var currentLocation: MamaGeoResult? = null
  /**
   * flowAdapter backs the nearby list in locationRecycler, while flowSearchAdapter backs keyword
   * results in searchRecycler.
   */
  private lateinit var flowAdapter: FlowAdapter

  private lateinit var flowSearchAdapter: FlowAdapter

  /**
   * Prior selection passed to show; rows whose address equals its address are flagged, and when it
   * is null the leading row is built with true instead of false.
   */
  private var initialResult: MamaGeoResult? = null

  override fun getLayoutId(): Int {
    return R.layout.dialog_location_select
  }

  override fun bindContentView() {
    super.bindContentView()
    // binding must be assigned here, before setupViews touches any view; reading the lateinit
    // earlier throws.
    binding = DialogLocationSelectBinding.bind(contentView)
  }

  override fun setupViews() {
    super.setupViews()
    binding.closeButton.setOnClickListener { dismiss() }
    // Cancel restores the top bar and clears the search; clearing the text also fires
    // afterTextChanged, which empties the search list.
    binding.cancel.setOnClickListener {
      binding.editLayoutTop.visibility = View.VISIBLE
      binding.cancel.visibility = View.GONE
      resetSearchView()
    }

    // Tapping the search box swaps the nearby list for the edit field and raises the keyboard.
    binding.searchBox.setOnClickListener {
      binding.editLayoutTop.visibility = View.GONE
      binding.editLayout.visibility = View.VISIBLE
      binding.locationLayout.visibility = View.GONE
      binding.cancel.visibility = View.VISIBLE
      binding.searchText.requestFocus()
      KeyboardUtils.showSoftInput(binding.searchText)
    }
    binding.emptyView.setTitle("没找到这个位置哦")
    val flowBuilder = FlowAdapter.Builder.with()
    flowBuilder.add(PublishLocationHolder::class.java)
    flowAdapter = flowBuilder.build()
    flowAdapter.addItemViewBinderCallback(
        object : BaseFlowAdapter.ItemViewBinderCallback<PublishLocationHolder>() {
          override fun onViewHolderBound(holder: PublishLocationHolder) {
            super.onViewHolderBound(holder)
            holder.itemView.setOnClickListener {
              // A nearby row without a geoResult still counts as a pick and passes a fresh
              // MamaGeoResult; either way the dialog closes.
              if (holder.item.geoResult != null) {
                listener?.onLocationSelected(holder.item.geoResult!!)
              } else {
                listener?.onLocationSelected(MamaGeoResult())
              }
              dismiss()
            }
          }
        })
    binding.locationRecycler.layoutManager = LinearLayoutManager(context)
    binding.locationRecycler.adapter = flowAdapter

    // Pull-to-refresh is off, and load-more is used only to page the keyword search.
    binding.refreshLayout.setEnableRefresh(false)
    binding.refreshLayout.setOnLoadMoreListener {
      val text = binding.searchText.text
      // An empty box has no query to page, so load-more does nothing.
      if (text.isEmpty()) {
        return@setOnLoadMoreListener
      }
      searchNextPage()
    }

    val flowBuilder2 = FlowAdapter.Builder.with()
    flowBuilder2.add(PublishLocationHolder::class.java)
    flowSearchAdapter = flowBuilder2.build()
    flowSearchAdapter.addItemViewBinderCallback(
        object : BaseFlowAdapter.ItemViewBinderCallback<PublishLocationHolder>() {
          override fun onViewHolderBound(holder: PublishLocationHolder) {
            super.onViewHolderBound(holder)
            holder.itemView.setOnClickListener {
              // Search rows without a geoResult are ignored and the dialog stays open.
              if (holder.item.geoResult != null) {
                listener?.onLocationSelected(holder.item.geoResult!!)
                dismiss()
              }
            }
          }
        })
    binding.searchRecycler.layoutManager = LinearLayoutManager(context)
    binding.searchRecycler.adapter = flowSearchAdapter
    binding.searchText.addTextChangedListener(
        object : TextWatcher {
          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

          override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

          // Every non-empty edit restarts the search at page one; an empty box hides the clear
          // button and empties the results instead.
          override fun afterTextChanged(s: Editable?) {
            if (TextUtils.isEmpty(s)) {
              binding.clearText.visibility = View.GONE
              flowSearchAdapter.clearItems()
              binding.emptyView.visibility = View.GONE
            } else {
              binding.clearText.visibility = View.VISIBLE
              performSearch()
            }
          }
        })

    binding.clearText.setOnClickListener { binding.searchText.setText("") }
    // The cast requires the dialog's context to be an Activity; the loading dialog stays up until
    // one of requestLocation's paths dismisses it.
    LoadingDialog.show(context as Activity)
    requestLocation()
  }

  /**
   * Gets the device location, then reverse-geocodes nearby places around it and fills flowAdapter.
   * Each exit path dismisses the loading dialog, and failure or missing permission shows the empty
   * view instead of a list.
   */
  private fun requestLocation() {
    if (context == null) {
      return
    }
    val hasPermissions =
        PermissionUtils.hasPermissions(
            context as Activity,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)
    if (hasPermissions) {
      try {
        val locator = AmapLocator()
        locator.requestLocation(
            object : LocationCallback {
              override fun onLocationResult(result: GeoResult?) {
                locator.destroy()
                // Only errorCode 0 counts as a usable fix; anything else, or a null result, goes
                // to the failure toast.
                if (result != null && result.errorCode == 0) {
                  // Stored before geocoding, so keyword search can use its cityCode even if the
                  // nearby lookup fails.
                  currentLocation = MamaGeoResult.FACTORY.fromGeoResult(result)
                  locator.reverseGeocode(
                      result.latitude,
                      result.longitude,
                      2000,
                      object : GeocodeCallback {
                        override fun onError(errorCode: Int) {
                          LoadingDialog.dismiss(context as Activity)
                          ToastUtils.show("周围位置获取失败:$errorCode")
                          binding.emptyView.visibility = View.VISIBLE
                        }

                        override fun onSuccess(geoResults: List<GeoResult>) {
                          // Rows go in this order: a leading marker row, then the located point
                          // itself, then each nearby result. Place rows are flagged by comparing
                          // initialResult?.address, so a null initialResult matches only a null
                          // address. With three neighbours the list has five rows.
                          if (geoResults.size > 0) {
                            val items = arrayListOf<LocationItem>()
                            if (initialResult == null) {
                              items.add(LocationItem(true))
                            } else {
                              items.add(LocationItem(false))
                            }
                            items.add(
                                LocationItem(
                                    MamaGeoResult.FACTORY.fromGeoResult(result),
                                    (initialResult?.address == result.address)))
                            geoResults.forEach {
                              items.add(
                                  LocationItem(
                                      MamaGeoResult.FACTORY.fromGeoResult(it),
                                      (initialResult?.address == it.address)))
                            }
                            flowAdapter.setItems(items)
                          } else {
                            binding.emptyView.visibility = View.VISIBLE
                          }
                          LoadingDialog.dismiss(context as Activity)
                        }
                      })
                } else {
                  var text = "定位失败:"
                  // A null result counts as code 0, so only the prefix is shown; code 12 gets an
                  // extra hint appended.
                  val errCode = result?.errorCode ?: 0
                  if (errCode != 0) {
                    text += errCode
                  }
                  if (12 == errCode) {
                    text += "_请去设置中开启定位权限"
                  }
                  ToastUtils.show(text)
                  LoadingDialog.dismiss(context as Activity)
                  binding.emptyView.visibility = View.VISIBLE
                }
              }
            })
      } catch (e: ServiceNotFoundException) {
        // A ServiceNotFoundException from the locator is handled like a failed fix: toast, hide
        // loading, show the empty view.
        e.printStackTrace()
        LoadingDialog.dismiss(context as Activity)
        ToastUtils.show("周围位置获取失败")
        binding.emptyView.visibility = View.VISIBLE
      }
    } else {
      // Without both location permissions nothing is requested and no toast is shown; only the
      // empty view appears.
      LoadingDialog.dismiss(context as Activity)
      binding.emptyView.visibility = View.VISIBLE
    }
  }

  /**
   * Hides the keyboard and returns to the nearby list; setText("") also clears the search results
   * through the text watcher.
   */
  private fun resetSearchView() {
    KeyboardUtils.hideSoftInput(binding.searchText)
    binding.searchText.setText("")
    binding.searchText.clearFocus()
    binding.locationLayout.visibility = View.VISIBLE
    binding.searchLayout.visibility = View.GONE
  }

  /**
   * Runs page one of a keyword search in currentLocation's city and replaces the search list. It
   * needs non-blank text and a located city code; otherwise it only hides the empty view.
   */
  private fun performSearch() {
    val trimmed = binding.searchText.text.trim()
    if (trimmed.isEmpty() || currentLocation == null || TextUtils.isEmpty(currentLocation!!.cityCode)) {
      binding.emptyView.visibility = View.GONE
      return
    }
    page = 1
    // Captured once, so the request and the check in onSuccess use the same trimmed string.
    val text = binding.searchText.text.trim().toString()
    try {
      val locator = AmapLocator()
      locator.searchPoi(
          text,
          currentLocation!!.cityCode!!,
          page,
          object : PoiCallback {
            override fun onSuccess(result: List<GeoResult>, hasMore: Boolean) {
              // Ignore results for a query the user has since changed
              if (text == binding.searchText.text.trim().toString()) {
                // Results switch the view to searchLayout; an empty page keeps the current layout
                // and shows the empty view.
                if (result.size > 0) {
                  val items = arrayListOf<LocationItem>()
                  result.forEach {
                    items.add(
                        LocationItem(
                            MamaGeoResult.FACTORY.fromGeoResult(it),
                            (initialResult?.address == it.address)))
                  }
                  flowSearchAdapter.setItems(items)
                  binding.searchLayout.visibility = View.VISIBLE
                  binding.locationLayout.visibility = View.GONE
                  binding.emptyView.visibility = View.GONE
                } else {
                  binding.emptyView.visibility = View.VISIBLE
                }
                // Scrolls to the top because the list was replaced, and finishLoadMore(hasMore)
                // decides whether load-more can fire again.
                Mama.scrollToPosition(binding.searchRecycler, 0)
                binding.refreshLayout.finishLoadMore(hasMore)
              }
            }

            override fun onError(errorCode: Int) {
              ToastUtils.show("搜索出错:$errorCode")
              flowSearchAdapter.clearItems()
              binding.emptyView.visibility = View.GONE
            }
          })
    } catch (e: ServiceNotFoundException) {
      e.printStackTrace()
      ToastUtils.show("搜索出错:$e")
      flowSearchAdapter.clearItems()
      binding.emptyView.visibility = View.GONE
    }
  }

  /**
   * Requests the next page for the current text and appends it. page is incremented before the
   * call, so after performSearch sets it to 1 the first load-more asks for page 2.
   */
  private fun searchNextPage() {
    if (currentLocation == null) {
      return
    }
    val text = binding.searchText.text.trim().toString()
    page++
    try {
      val locator = AmapLocator()
      locator.searchPoi(
          text,
          currentLocation!!.cityCode!!,
          page,
          object : PoiCallback {
            override fun onSuccess(result: List<GeoResult>, hasMore: Boolean) {
              // Ignore results for a query the user has since changed
              if (text == binding.searchText.text.trim().toString()) {
                val items = arrayListOf<LocationItem>()
                result.forEach {
                  items.add(
                      LocationItem(
                          MamaGeoResult.FACTORY.fromGeoResult(it),
                          (initialResult?.address == it.address)))
                }
                // Appends even an empty page; hasMore then decides whether more loading is
                // offered.
                flowSearchAdapter.appendItems(items)
                binding.refreshLayout.finishRefresh()
                binding.refreshLayout.finishLoadMore(hasMore)
              }
            }

            override fun onError(errorCode: Int) {
              ToastUtils.show("搜索出错:$errorCode")
              flowSearchAdapter.clearItems()
              binding.emptyView.visibility = View.GONE
            }
          })
    } catch (e: ServiceNotFoundException) {
      e.printStackTrace()
      ToastUtils.show("搜索出错:$e")
      flowSearchAdapter.clearItems()
      binding.emptyView.visibility = View.GONE
    }
  }

  /**
   * Notifies dismissListener first, then hides the keyboard and the loading dialog so neither
   * outlives this dialog.
   */
  override fun dismiss() {
    dismissListener?.onDismiss()
    KeyboardUtils.hideSoftInput(binding.searchText)
    LoadingDialog.dismiss(context as Activity)
    super.dismiss()
  }

  companion object {

    /**
     * Builds and shows the dialog with its callbacks. Any exception during construction or show is
     * printed and swallowed, so the caller gets neither a dialog nor an error.
     */
    fun show(
        activity: FragmentActivity,
        listener: LocationSelectListener<MamaGeoResult>,
        initialResult: MamaGeoResult?,
        dismissListener: BaseDialogFragment.OnDismissListener
    ) {
      try {
        val dialog = LocationSelectDialog(activity)
        dialog.listener = listener
        dialog.dismissListener = dismissListener
        dialog.initialResult = initialResult
        dialog.show()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }
}
