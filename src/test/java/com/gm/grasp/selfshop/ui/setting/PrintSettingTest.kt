/*
 * Drives the printer settings screen under Robolectric. Each test opens SettingActivity and picks
 * a printer type by calling the spinner listener directly. It fills that type's device or address,
 * clicks test or save, and waits for the toast text. Output is then checked where each type sends
 * it: a local ESC/POS server, the shadow Bluetooth socket, a shadow USB device with permission, or
 * the SUNMI stub, which keeps every byte it gets.
 */
package com.gm.grasp.selfshop.ui.setting

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Binder
import android.view.View
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.Seed
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.widget.IpInputView
import com.sunmi.printer.SunmiPrinterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.EscPosPrinter

@RunWith(RobolectricTestRunner::class)
class PrintSettingTest {
    /**
     * open() replaces this each time, so a later open() reads back what an earlier screen saved.
     */
    private lateinit var activity: SettingActivity

    private fun open() {
        activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun select(type: Int) {
        val spinner = view<Spinner>(R.id.spinnerPrinterType)
        // Positions 1 to 4 are network, Bluetooth, USB and SUNMI, judging by the fields each test
        // fills; the item view is passed as null.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, type, 0)
    }

    private fun click(id: Int) = view<View>(id).performClick()

    /**
     * This passes only once the latest toast carries exactly this text.
     */
    private fun toast(text: String) = Seed.waitFor { ShadowToast.getTextOfLatestToast() == text }

    /**
     * A device field opens a picker in the child fragment manager of the activity's first
     * fragment; the first row is checked, then the picker is confirmed.
     */
    private fun pick(id: Int) {
        click(id)
        val fm = activity.supportFragmentManager.fragments[0].childFragmentManager
        Seed.waitFor { fm.fragments.isNotEmpty() }
        val dialog = fm.fragments[0].requireView()
        dialog.findViewById<ListView>(R.id.lvDevices).setItemChecked(0, true)
        dialog.findViewById<View>(R.id.btnDevicesConfirm).performClick()
    }

    @Test
    fun validationToasts() {
        open()
        // With no address or device chosen, test and save each give the same validation toast, and
        // nothing is saved (checked at the end).
        for ((type, text) in listOf(1 to "请输入正确的IP地址和端口", 2 to "请选择蓝牙设备", 3 to "请选择USB设备")) {
            select(type)
            click(R.id.btnPrinterSettingTest)
            toast(text)
            // Clearing here makes the save click show its own toast, not match the one left by the
            // test click.
            ShadowToast.reset()
            click(R.id.btnPrinterSettingSave)
            toast(text)
        }
        assertNull(DataManager.printConfigData)
    }

    @Test
    fun ipTestPrintThenSaveAndReopen() {
        EscPosPrinter().use { printer ->
            open()
            select(1)
            val ipView = view<IpInputView>(R.id.ipInputView)
            ipView.setIp("127.0.0.1")
            ipView.port = printer.port()
            click(R.id.btnPrinterSettingTest)
            toast("打印成功")
            Seed.waitFor { printer.text().contains("打印测试") }
            click(R.id.rb80mm)
            click(R.id.btnPrinterSettingSave)
            toast("保存成功")
            // A successful save closes the screen; the new open() shows that type, address, port
            // and paper width were kept.
            assertTrue(activity.isFinishing)
            open()
            assertEquals(1, view<Spinner>(R.id.spinnerPrinterType).selectedItemPosition)
            val reopened = view<IpInputView>(R.id.ipInputView)
            assertEquals("127.0.0.1" to printer.port(), reopened.ip to reopened.port)
            assertTrue(view<RadioButton>(R.id.rb80mm).isChecked)
        }
        // use has closed the stub printer by now, so the same address and port no longer connect.
        click(R.id.btnPrinterSettingTest)
        toast("打印机连接失败")
    }

    @Test
    fun bluetoothTestPrint() {
        shadowOf(PosApp.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        // The bonded device is the one entry the Bluetooth picker can offer.
        shadowOf(adapter).setBondedDevices(setOf(device))
        open()
        select(2)
        pick(R.id.tvPrintBluetoothDevice)
        assertEquals("00:11:22:33:44:55", view<TextView>(R.id.tvPrintBluetoothDevice).text)
        click(R.id.btnPrinterSettingTest)
        toast("打印成功")
        // The bytes the screen wrote to the device's RFCOMM socket are read back and decoded as
        // GBK.
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(null)).outputStreamSink
        assertTrue(String(sink.readBytes(), charset("GBK")).contains("打印测试"))
    }

    @Test
    fun deniedLocationLeavesNoLoadingUp() {
        open()
        select(2)
        click(R.id.tvPrintBluetoothDevice)
        // Without the location permission granted, clicking the Bluetooth field must not leave the
        // loading dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun usbTestPrint() {
        val usbInterface = UsbInterface(0, 0, "printer", 7, 1, 2).apply {
            // This is the interface's only endpoint, a bulk endpoint at address 0x01; its
            // direction bit (0x80) is clear, so data goes from host to device.
            setEndpoints(arrayOf(UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        }
        val config = UsbConfiguration(1, "c", 0, 0).apply { setInterfaces(arrayOf(usbInterface)) }
        val device = UsbDevice.Builder("usb1", 0x0416, 0x5011, 0, 0, 0, "m", "USB打印机", "1",
            arrayOf(config), "1", false, false, false, false, false).build(IUsbSerialReader.Stub.asInterface(Binder()))
        // true gives the app permission for this device in the shadow UsbManager.
        shadowOf(PosApp.app.getSystemService(Context.USB_SERVICE) as UsbManager).addOrUpdateUsbDevice(device, true)
        open()
        select(3)
        pick(R.id.llPrintUsbDevice)
        click(R.id.btnPrinterSettingTest)
        toast("打印成功")
    }

    @Test
    fun sunmiTestPrint() {
        ShadowBuild.setManufacturer("SUNMI")
        ShadowBuild.setModel("T2")
        open()
        // On a SUNMI device the spinner offers a fifth type, picked below as position 4.
        assertEquals(5, view<Spinner>(R.id.spinnerPrinterType).adapter.count)
        select(4)
        click(R.id.btnPrinterSettingTest)
        toast("打印成功")
        assertTrue(String(SunmiPrinterService.printed(), charset("GBK")).contains("打印测试"))
    }

    @Test
    fun sunmiK2TestPrintsASampleReceipt() {
        ShadowBuild.setManufacturer("SUNMI")
        ShadowBuild.setModel("K2")
        open()
        select(4)
        click(R.id.btnPrinterSettingTest)
        Seed.waitFor { String(SunmiPrinterService.printed(), charset("GBK")).contains("打印测试商品(大)") }
    }
}
