/*
 * Lets the user choose how bills are printed (none, network address, Bluetooth, USB, or the
 * built-in printer on a few device models), run a test print and save the choice. initView builds
 * the type list and wires the spinner and buttons, and loadData restores the saved config into the
 * views and into the original* fallback fields. CURRENT_TYPE, the newly picked device models and
 * the original* fields are the state shared by the test and save handlers: a newly picked device
 * wins, otherwise the saved one is used. Test prints report back through printerListener, which
 * posts the two runnables to the UI thread to dismiss the loading indicator and show a toast.
 */
package com.gm.grasp.selfshop.ui.setting

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.RadioGroup
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.adapter.SpinnerPrinterTypeAdapter
import com.gm.grasp.selfshop.adapter.model.BluetoothDeviceModel
import com.gm.grasp.selfshop.adapter.model.PrinterTypeModel
import com.gm.grasp.selfshop.adapter.model.UsbDeviceModel
import com.gm.grasp.selfshop.base.BaseFragment
import com.gm.grasp.selfshop.dialog.BluetoothDevicesDialog
import com.gm.grasp.selfshop.dialog.UsbDevicesDialog
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.print.config.PrintConfigManager
import com.gm.grasp.selfshop.print.controller.SunMiBillPrintController
import com.gm.grasp.selfshop.print.model.BillPrintModel
import com.gm.grasp.selfshop.print.printer.NormalPrinter
import com.gm.grasp.selfshop.print.printer.SunMiPrinter
import com.gm.grasp.selfshop.print.printer.USBPrinter
import com.gm.grasp.selfshop.print.printexcuteter.PrinterListener
import com.gm.grasp.selfshop.utils.DevicesUtil
import com.gm.grasp.selfshop.utils.showShortToast
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.fragment_print_setting.*

class PrintSettingFragment : BaseFragment() {
    //无打印功能
    private val PRINTER_TYPE_NONE = 0
    //IP打印
    internal val PRINTER_TYPE_IP = 1
    //蓝牙打印
    internal val PRINTER_TYPE_BLUETOOTH = 2
    //有线打印
    private val PRINTER_TYPE_USB = 3
    //sunmi 打印
    private val PRINTER_TYPE_SUNMI = 4
    //当前打印机类型(初始化为无打印机)
    internal var CURRENT_TYPE = PRINTER_TYPE_NONE
    //类型选择模型列表
    private val typeModelList = ArrayList<PrinterTypeModel>()
    //选择蓝牙设备模型
    private var mBluetoothDeviceModel: BluetoothDeviceModel? = null
    //当前选择usb设备
    private var mUsbDeviceModel: UsbDeviceModel? = null
    //原始usb设备的厂商id和产品id
    private var originalUsbVendorId = 0
    // Zero in either id means no USB printer was restored from saved config, and the test and save
    // handlers then require a newly picked device.
    private var originalUsbProductId = 0
    //原始蓝牙设备地址
    private var originalBleAddress = ""
    // Restored from the saved Bluetooth config and used as fallbacks at test and save time when
    // the user picks no new device; an empty value means none was saved.
    private var originalBleName = ""
    //usb名称
    private var originalUsbDeviceName = ""
    // Printer callbacks may arrive off the main thread, so each one is posted to the UI thread as
    // a runnable; if the fragment is detached and activity is null, the callback is dropped.
    private val printerListener = object : PrinterListener {
        override fun onPrintResult(result: Int, message: String?) {
            activity?.runOnUiThread(
                PrintSettingFragmentPrintResultRunnable(this@PrintSettingFragment, result)
            )
        }

        override fun onStatusChange(status: Int, message: String?) {
            activity?.runOnUiThread(
                PrintSettingFragmentStatusChangeRunnable(this@PrintSettingFragment, status)
            )
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_print_setting
    }

    override fun loadData() {
        initDefaultShow()
    }

    // Builds the type list in the fixed order NONE, IP, BLUETOOTH, USB, then SUNMI, so each type's
    // spinner position equals its id; initDefaultShow relies on this when it calls setSelection.
    override fun initView() {
        typeModelList.add(PrinterTypeModel(PRINTER_TYPE_NONE, getString(R.string.text5)))
        typeModelList.add(PrinterTypeModel(PRINTER_TYPE_IP, getString(R.string.text6)))
        typeModelList.add(
            PrinterTypeModel(
                PRINTER_TYPE_BLUETOOTH,
                getString(R.string.text7)
            )
        )
        typeModelList.add(PrinterTypeModel(PRINTER_TYPE_USB, getString(R.string.text8)))
        // The built-in type is offered only on the four listed device models. On other models the
        // list has four entries and position 4 does not exist.
        if (DevicesUtil.getDeviceModel() == "SUNMI-K2"
            || DevicesUtil.getDeviceModel() == "SUNMI-T2"
            || DevicesUtil.getDeviceModel() == "SUNMI-D2s"
            || DevicesUtil.getDeviceModel() == "SUNMI-S2"
        ) {
            typeModelList.add(
                PrinterTypeModel(
                    PRINTER_TYPE_SUNMI,
                    getString(R.string.text9)
                )
            )
        }
        //设置选择适配器
        spinnerPrinterType.adapter = SpinnerPrinterTypeAdapter(typeModelList)
        spinnerPrinterType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The selected type is kept in CURRENT_TYPE, which both the test and save handlers
                // switch on.
                CURRENT_TYPE = typeModelList[position].typeId
                switchShowUI(typeModelList[position].typeId)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The loading indicator shown here is dismissed in showSearchBleDeviceDialog once
        // permission is granted, or in checkPermission when it is denied.
        tvPrintBluetoothDevice.setOnClickListener {
            showLoading()
            checkPermission()
        }
        // A picked USB device only updates mUsbDeviceModel and the label. Unlike the Bluetooth
        // row, this path requests no runtime permission.
        llPrintUsbDevice.setOnClickListener { showUsbSearchDialog() }
        // Checks that the current type has a usable device, then starts an async test print whose
        // outcome arrives through printerListener.
        btnPrinterSettingTest.setOnClickListener {
            when (CURRENT_TYPE) {
                PRINTER_TYPE_NONE -> return@setOnClickListener

                PRINTER_TYPE_IP -> {
                    // An empty address or a port of -1 from ipInputView is rejected before any
                    // connection is attempted.
                    if (ipInputView.ip.isNullOrEmpty() || ipInputView.port == -1) showShortToast(
                        requireContext(),
                        getString(R.string.text10)
                    )
                    else {
                        showLoading()
                        testIpPrint()
                    }
                }
                PRINTER_TYPE_BLUETOOTH -> {
                    // A newly picked device is tried first, then the saved address; the user is
                    // asked to pick one only when neither exists.
                    if (mBluetoothDeviceModel == null) {
                        if (originalBleAddress.isEmpty()) {
                            showShortToast(
                                requireContext(),
                                getString(R.string.text11)
                            )
                        } else {
                            showLoading()
                            testBluetoothPrint()
                        }
                    } else {
                        showLoading()
                        testBluetoothPrint()
                    }
                }
                PRINTER_TYPE_USB -> {
                    // If either saved id is 0, a newly picked device is required. When both saved
                    // ids are set, testUsbPrinter chooses between the new and saved device itself.
                    if (originalUsbVendorId == 0 || originalUsbProductId == 0) {
                        if (mUsbDeviceModel == null) {
                            showShortToast(
                                requireContext(),
                                getString(R.string.text12)
                            )
                        } else {
                            testUsbPrinter()
                        }
                    } else {
                        testUsbPrinter()
                    }
                }
                // The built-in printer needs no device selection, so no check comes before the
                // test.
                PRINTER_TYPE_SUNMI -> {
                    testSunMiPrinter()
                }
            }
        }
        // Checks the selected type, merges new choices with saved fallbacks, writes them through
        // PrintConfigManager and then closes the activity.
        btnPrinterSettingSave.setOnClickListener {

            when (CURRENT_TYPE) {
                // The bill config is cleared and saved here first. Execution then still continues
                // to setBillPrinterConfig below with type NONE.
                PRINTER_TYPE_NONE -> {
                    val data = DataManager.printConfigData
                    data?.billPrintConfig = null
                    DataManager.savePrintConfigData(data)
                }
                PRINTER_TYPE_IP -> {
                    if (ipInputView.ip.isNullOrEmpty() || ipInputView.port == -1) {
                        showShortToast(requireContext(), getString(R.string.text10))
                        return@setOnClickListener
                    }
                }
                PRINTER_TYPE_BLUETOOTH -> {
                    // Saving needs either a saved address or a newly picked device. Both are
                    // checked in one condition here, rather than nested as in the test handler.
                    if (originalBleAddress.isEmpty() && mBluetoothDeviceModel == null) {
                        showShortToast(
                            requireContext(),
                            getString(R.string.text11)
                        )
                        return@setOnClickListener
                    }
                }
                PRINTER_TYPE_USB -> {
                    // Same rule as the test button: when both saved ids are non-zero, saving goes
                    // ahead even without a new pick.
                    if (originalUsbVendorId == 0 || originalUsbProductId == 0) {
                        if (mUsbDeviceModel == null) {
                            showShortToast(
                                requireContext(),
                                getString(R.string.text12)
                            )
                            return@setOnClickListener
                        }
                    }
                }
            }
            // IP and port are read from the input view for every type, so whatever it holds is
            // stored even when another type is selected.
            val ip = ipInputView.ip
            val port = ipInputView.port
            // Each device value prefers the newly picked model and falls back to the saved one.
            // For example, with no new USB pick and saved ids 1234 and 5678, those ids are written
            // back unchanged.
            val bleAddress = mBluetoothDeviceModel?.address ?: originalBleAddress
            val bleName = mBluetoothDeviceModel?.name ?: originalBleName
            val usbDeviceName = mUsbDeviceModel?.name ?: originalUsbDeviceName
            val vendorId = mUsbDeviceModel?.vendorId ?: originalUsbVendorId
            val productId = mUsbDeviceModel?.productId ?: originalUsbProductId
            // The paper width flag comes from rb80mm for every type, including the built-in
            // printer, whose width row is hidden.
            PrintConfigManager.setBillPrinterConfig(
                ip,
                port,
                bleAddress,
                bleName,
                usbDeviceName,
                vendorId,
                productId,
                CURRENT_TYPE,
                rb80mm.isChecked
            )
            showShortToast(requireContext(), getString(R.string.toast12))
            activity?.finish()
        }
    }

    /**
     * 初始化默认数据
     */
    private fun initDefaultShow() {
        // With no saved bill config, the NONE layout and the first spinner entry are shown, and
        // the fallback fields keep their empty or zero defaults.
        val printConfig = DataManager.printConfigData?.billPrintConfig
        if (printConfig == null) {
            switchShowUI(PRINTER_TYPE_NONE)
            // The setSelection positions in this method assume the adapter from initView is
            // already attached, in its fixed order.
            spinnerPrinterType.setSelection(0);
            return
        }
        // The paper width group is restored for every saved type except the built-in printer,
        // whose width row switchShowUI hides.
        if (printConfig.type != PRINTER_TYPE_SUNMI) {
            requireView().findViewById<RadioGroup>(R.id.rgPrintSettingPaperWidth).check(
                if (printConfig.is80mm()) R.id.rb80mm
                else R.id.rb58mm
            )
        }
        // Set here as well as in onItemSelected, so the saved type is in effect before the user
        // touches the spinner.
        CURRENT_TYPE = printConfig.type
        when (printConfig.type) {
            PRINTER_TYPE_IP -> {
                spinnerPrinterType.setSelection(1);
                switchShowUI(PRINTER_TYPE_IP)
                ipInputView.setIp(printConfig.ip)
                ipInputView.port = printConfig.port
            }
            PRINTER_TYPE_BLUETOOTH -> {
                spinnerPrinterType.setSelection(2);
                switchShowUI(PRINTER_TYPE_BLUETOOTH)
                //设置蓝牙设备名称
                tvPrintBluetoothDevice.text = if (printConfig.blueName.isNullOrEmpty()) printConfig.bleAddress else printConfig.blueName
                // The saved values become the fallbacks for the test and save handlers until the
                // user picks a new Bluetooth device.
                originalBleAddress = printConfig.bleAddress
                originalBleName = printConfig.blueName ?: ""
            }
            PRINTER_TYPE_USB -> {
                spinnerPrinterType.setSelection(3);
                switchShowUI(PRINTER_TYPE_USB)
                // When no USB device name was saved, a default label string is shown instead.
                tvPrintUsbDevice.text = printConfig.usbDeviceName ?: getString(R.string.text4)
                originalUsbProductId = printConfig.deviceProductId
                originalUsbVendorId = printConfig.deviceVendorId
                originalUsbDeviceName = printConfig.usbDeviceName ?: ""
            }
            PRINTER_TYPE_SUNMI -> {
                // The device check is repeated because position 4 exists only when initView added
                // the built-in type; on other models the selection and layout are left unchanged.
                if (DevicesUtil.getDeviceModel() == "SUNMI-K2"
                    || DevicesUtil.getDeviceModel() == "SUNMI-S2"
                    || DevicesUtil.getDeviceModel() == "SUNMI-T2"
                    || DevicesUtil.getDeviceModel() == "SUNMI-D2s"
                ) {
                    spinnerPrinterType.setSelection(4);
                    switchShowUI(PRINTER_TYPE_SUNMI)
                }
            }
        }
    }

    /**
     * 展示蓝牙设备列表
     */
    @SuppressLint("AutoDispose", "CheckResult")
    private fun checkPermission() {
        // Runtime permission is requested only on API 23 and up. Older versions grant it at
        // install time, so the dialog opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // requestEach emits one result for this permission. When it is denied with "don't ask
            // again", no dialog opens and no rationale toast is shown.
            RxPermissions(this)
                .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe { permission ->
                    if (permission.granted) {
                        showSearchBleDeviceDialog()
                    } else {
                        dismissLoading()
                    }
                    // On an ordinary denial, this rationale toast appears after the loading
                    // indicator has already been dismissed.
                    if (permission.shouldShowRequestPermissionRationale) {
                        showShortToast(requireContext(), getString(R.string.toast11))
                    }
                }
        } else {
            showSearchBleDeviceDialog()
        }
    }

    /**
     * 展示usb设备列表
     */
    private fun showUsbSearchDialog() {
        // Picking a USB device changes nothing saved; it only takes effect when the save button is
        // pressed.
        val usbDevicesDialog = UsbDevicesDialog()
        usbDevicesDialog.setActionButtonListener(object : UsbDevicesDialog.ActionButtonListener {
            override fun onConfirm(model: UsbDeviceModel?) {
                // A null model leaves the previous pick and its label unchanged.
                if (model == null) return
                mUsbDeviceModel = model
                tvPrintUsbDevice.text = model.name

            }

            override fun onCancel() {}
        })
        usbDevicesDialog.show(childFragmentManager, "")
    }

    /**
     * 获得BLE设备
     */
    private fun showSearchBleDeviceDialog() {
        // Dismisses the loading indicator shown by the Bluetooth row click before the device list
        // opens.
        dismissLoading()
        val bluetoothDevicesDialog = BluetoothDevicesDialog()
        bluetoothDevicesDialog.setActionButtonListener(object :
            BluetoothDevicesDialog.ActionButtonListener {
            override fun onConfirm(model: BluetoothDeviceModel?) {
                // The dialog is dismissed before the null check, so it closes even when no device
                // was chosen.
                bluetoothDevicesDialog.dismiss()
                if (model == null) return
                //记录当前选择的值
                mBluetoothDeviceModel = model
                //蓝牙设备名称或地址
                tvPrintBluetoothDevice.text =
                    if (model.name.isEmpty()) model.address else model.name
            }

            override fun onCancel() {
                bluetoothDevicesDialog.dismiss()
            }
        })
        bluetoothDevicesDialog.show(childFragmentManager, "")
    }

    /**
     * 展示选择类型后的布局
     */
    private fun switchShowUI(typeId: Int) {
        //无打印机
        if (typeId == PRINTER_TYPE_NONE) {
            // Each non-NONE branch sets the IP, Bluetooth, USB and width rows plus view1, so
            // switching types never leaves an earlier type's row visible; NONE hides the whole
            // info container instead.
            if (llPrintSettingInfo.visibility == View.VISIBLE)
                llPrintSettingInfo.visibility = View.GONE
        } else if (typeId == PRINTER_TYPE_IP) {
            if (llPrintSettingInfo.visibility == View.GONE)
                llPrintSettingInfo.visibility = View.VISIBLE
            llPrintSettingIP.visibility = View.VISIBLE
            llPrintBluetoothDevice.visibility = View.GONE
            llPrintUsbDevice.visibility = View.GONE
            llPrintWidth.visibility = View.VISIBLE
            view1.visibility = View.VISIBLE
        } else if (typeId == PRINTER_TYPE_BLUETOOTH) {
            if (llPrintSettingInfo.visibility == View.GONE)
                llPrintSettingInfo.visibility = View.VISIBLE
            llPrintSettingIP.visibility = View.GONE
            llPrintBluetoothDevice.visibility = View.VISIBLE
            llPrintUsbDevice.visibility = View.GONE
            llPrintWidth.visibility = View.VISIBLE
            view1.visibility = View.VISIBLE
        } else if (typeId == PRINTER_TYPE_USB) {
            if (llPrintSettingInfo.visibility == View.GONE)
                llPrintSettingInfo.visibility = View.VISIBLE
            llPrintSettingIP.visibility = View.GONE
            llPrintBluetoothDevice.visibility = View.GONE
            llPrintUsbDevice.visibility = View.VISIBLE
            llPrintWidth.visibility = View.VISIBLE
            view1.visibility = View.VISIBLE
        } else if (typeId == PRINTER_TYPE_SUNMI) {
            if (llPrintSettingInfo.visibility == View.GONE)
                llPrintSettingInfo.visibility = View.VISIBLE
            llPrintSettingIP.visibility = View.GONE
            llPrintBluetoothDevice.visibility = View.GONE
            llPrintUsbDevice.visibility = View.GONE
            // The built-in printer has no width choice, so the width row and view1 are hidden.
            llPrintWidth.visibility = View.GONE
            view1.visibility = View.GONE
        }
    }

    /**
     * 测试IP打印
     */
    private fun testIpPrint() {
        val ip = ipInputView.ip
        val port = ipInputView.port
        // Rejects an empty address or a port of 0 or below before the async connection starts; the
        // result then reaches printerListener.
        if (TextUtils.isEmpty(ip) || port <= 0) {
            showShortToast(requireContext(), getString(R.string.toast10))
            return
        }
        NormalPrinter.createAsync(ip, port, rb80mm.isChecked, printerListener)
    }

    /**
     * 测试蓝牙打印
     */
    private fun testBluetoothPrint() {
        // A newly picked device is passed as its device object; otherwise the saved address string
        // is used, so testing works after a restart without picking again.
        if (mBluetoothDeviceModel != null) {
            Log.d("HR", "mBluetoothDeviceModel.address:  ${mBluetoothDeviceModel?.address}")
            NormalPrinter.createAsync(mBluetoothDeviceModel?.device, rb80mm.isChecked, printerListener)
        } else {
            Log.d("HR", "mBluetoothDeviceModel.address:  ${mBluetoothDeviceModel?.address}")
            NormalPrinter.createAsync(originalBleAddress, rb80mm.isChecked, printerListener)
        }
    }

    /**
     * 测试usb打印
     */
    private fun testUsbPrinter() {
        // With no new pick, the saved vendor and product ids are used. The click handler has
        // already ensured that at least one of the two sources is available.
        if (mUsbDeviceModel == null) {
            USBPrinter.createAsync(
                originalUsbVendorId,
                originalUsbProductId,
                rb80mm.isChecked,
                printerListener
            )
        } else {
            USBPrinter.createAsync(
                mUsbDeviceModel!!.vendorId,
                mUsbDeviceModel!!.productId,
                rb80mm.isChecked,
                printerListener
            )
        }
    }

    /**
     * 测试商米打印
     */
    private fun testSunMiPrinter() {
        // On the one listed model, a fixed sample bill is printed through
        // SunMiBillPrintController, which is not given printerListener, so no result toast
        // follows. Other models use SunMiPrinter with the listener.
        if (DevicesUtil.getDeviceModel() == "SUNMI-K2") {
            val billPrintModel = BillPrintModel()
            billPrintModel.billNumber = "216546579498"
            billPrintModel.openCashBox = false
            billPrintModel.storeName = "测试"
            billPrintModel.userName = "张三"
            billPrintModel.posCode = "56321"
            billPrintModel.date = "2020-04-07"
            billPrintModel.memberCardNum = "5265565"
            billPrintModel.printDate = "2020-04-07 13:05"
            val model = BillPrintModel.Product()
            model.barCode = "4466556"
            model.productName = "打印测试商品"
            model.standardName = "大"
            model.qty = "3"
            model.price = "60"
            model.total = "180"
            // The same product object is added three times, giving three identical lines in the
            // sample bill.
            billPrintModel.products.add(model)
            billPrintModel.products.add(model)
            billPrintModel.products.add(model)
            val payDetail = BillPrintModel.PayDetail()
            payDetail.name = "支付宝"
            payDetail.amount = "35"
            billPrintModel.payDetails.add(payDetail)
            SunMiBillPrintController.doPrint(billPrintModel, ArrayList())
        } else SunMiPrinter.createAsync(rb80mm.isChecked, printerListener)
    }
}
