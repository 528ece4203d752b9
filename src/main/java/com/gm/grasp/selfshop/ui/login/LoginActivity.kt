/*
 * Login screen that checks a user against the local database before handing off to the presenter.
 * On create it fills in the version, store and POS names from bind data; if an account was saved,
 * it refills the fields and starts login at once. Both that path and the confirm button show
 * loading and call presenter.judgeServerDateTime. The View callbacks then check the password
 * locally, save the account and set DataManager.user, and ask the presenter to authenticate.
 * Finally they open or create a shift before moving to MainActivity.
 */
package com.gm.grasp.selfshop.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.base.BaseActivity
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.db.entity.DbShift
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.net.entity.AccountInfo
import com.gm.grasp.selfshop.net.entity.User
import com.gm.grasp.selfshop.ui.MainActivity
import com.gm.grasp.selfshop.ui.setting.SettingActivity
import com.gm.grasp.selfshop.utils.PackageUtil
import com.gm.grasp.selfshop.utils.getDateTime
import com.gm.grasp.selfshop.utils.shaEncode
import com.gm.grasp.selfshop.utils.showShortToast
import com.hx.thirdpartyframework.net.NetManager

import kotlinx.android.synthetic.main.activity_login.*

import java.util.UUID

class LoginActivity : BaseActivity(), LoginContract.View {
    override var presenter: LoginContract.Presenter = LoginPresenter(this, this)
    private var updateFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Assigned on a shared NetManager field, so the value stays set after this screen closes.
        NetManager.DEFAULT_TIMEOUT = 15L
        tvLoginVersion.text = PackageUtil.getVersionName(this)
        tvLoginStoreName.text = DataManager.getBindData()?.storeName ?: ""
        tvLoginPosName.text = DataManager.getBindData()?.posCode ?: ""
        //查看是否存有用户密码，自动填入,并判断是否自动登录
        DataManager.getLoginAccountInfo()?.let {
            etLoginUserName.setText(it.userName)
            etLoginPassword.setText(it.passWord)
            //自动登录
            showLoading()
            // Unlike the confirm button, this path does not check companyVersion or cbAgree.
            presenter.judgeServerDateTime()
        }
        tvSetting.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
        btnLoginConfirm.setOnClickListener {
            // With no bind data the left side is null, which is not equal to 1000, so login goes
            // ahead.
            if(DataManager.getBindData()?.companyVersion==1000){
                showShortToast(this,"当前版本暂不支持登录，请联系代理商升级版本！")
                return@setOnClickListener
            }
            if(!cbAgree.isChecked){
                showShortToast(this, "请先勾选已同意用户协议和隐私政策")
                return@setOnClickListener
            }
            showLoading()
            presenter.judgeServerDateTime()
        }
        //隐私策略
        tvPrivacyPolicy.setOnClickListener{
            // Each link opens AgreeWebViewActivity with its page passed under the "url" extra.
            Intent(this,AgreeWebViewActivity::class.java).apply {
                putExtra("url","http://www.shop-portal.example/pages/privacyPolicy.html")
                startActivity(this)
            }
        }
        tvUserAgreement.setOnClickListener{
            Intent(this,AgreeWebViewActivity::class.java).apply {
                putExtra("url","http://www.shop-portal.example/pages/userAgreement.html")
                startActivity(this)
            }
        }



    }


    override fun verifyPassword() {
        //判断用户以及密码
        val userName = etLoginUserName.text?.toString()
        val pw = etLoginPassword.text?.toString()
        if (userName.isNullOrEmpty()) {
            showShortToast(this, resources.getString(R.string.toast5))
            dismissLoading()
            return
        }
        if (pw.isNullOrEmpty()) {
            showShortToast(this, resources.getString(R.string.toast6))
            dismissLoading()
            return
        }
        //首先验证本地数据库，用户是否存在，密码是否正确
        DbHelper.getDbUserByName(userName)?.let {
            //应该把用户名和密码保存起来，后期自动登录需要调用
            if (TextUtils.equals(it.posClientPassword, (it.posClientSalt + pw).shaEncode())) {
                Log.d("Login", "登录成功")
                // Saved so that onCreate can refill the fields and log in automatically on a later
                // launch.
                DataManager.saveLoginAccountInfo(AccountInfo().apply {
                    this.userName = userName
                    this.passWord = pw
                })
                //登录成功
                DataManager.user = User().apply {
                    this.id = it.id
                    this.name = it.name
                    this.userName = it.userName
                    this.posClientSalt = it.posClientSalt
                    // Holds the typed password, while the other fields are copied from the local
                    // user row.
                    this.posClientPassword = pw
                    this.productMinDiscountPercent = it.productMinDiscountPercent
                    this.billMaxDiscountTotal = it.billMaxDiscountTotal
                    this.permission = it.permission
                    this.allPosRight = it.isAllPosRight
                }
                // Server authentication runs only after the local check passes; loading stays
                // visible until the presenter ends it.
                presenter.authenticate(userName, pw)
            } else {
                //验证密码错误
                dismissLoading()
                showShortToast(this, resources.getString(R.string.toast8))
                return
            }
        } ?: run {
            //用户不存在
            dismissLoading()
            showShortToast(this, resources.getString(R.string.toast7))
            return
        }
    }

    override fun setUpdateFlag(updateFlag: Boolean) {
        this.updateFlag = updateFlag
    }

    override fun dismissLoginLoading() {
        dismissLoading()
    }

    override fun skipToMainPage() {
        // The !! throws if no bind data is stored. An existing shift for this user and store is
        // reused; otherwise a new UUID-keyed shift is inserted. Either way, clientShiftKey holds
        // the key afterwards.
        val dbShift = DbHelper.getCurrentDbShift(DataManager.user.id,DataManager.getBindData()?.storeId!!)
        if (dbShift==null){
            DataManager.clientShiftKey = UUID.randomUUID().toString()
            DbHelper.insert(DbShift(null, DataManager.clientShiftKey, DataManager.user.id
                    ,DataManager.getBindData()?.storeId!!,DataManager.getBindData()?.id, getDateTime()
                    ,"",8001,0.0))
        }else{
            DataManager.clientShiftKey = dbShift.shiftKey
        }
        Intent(this, MainActivity::class.java)
            .apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                // CLEAR_TASK with NEW_TASK empties the current task, so Back from MainActivity
                // does not return to login.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(this)
            }
        // Dismissed only after MainActivity has been started, so the loading indicator covers the
        // shift lookup.
        dismissLoading()
    }
}
