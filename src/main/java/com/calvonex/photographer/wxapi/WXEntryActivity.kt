/*
 * Handles WeChat SDK callbacks for sign-in and sharing. onCreate passes the launching intent to
 * the SDK, which calls back onResp. A successful "wx_login" result runs a chain of calls on the io
 * scheduler: token exchange, then user info, then registration, then login. The chain then saves
 * the user and opens LoginActivity. Other results close the screen, and onDestroy disposes the
 * chain kept in disposable.
 */
package com.calvonex.photographer.wxapi

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.calvonex.photo.activity.LoginActivity
import com.calvonex.photo.activity.Live.LogErrorConsumer
import com.calvonex.photo.app.AccountManager
import com.calvonex.photo.app.PhotoApplication
import com.calvonex.photo.model.WechatUserinfoBean
import com.calvonex.photo.network.ApiManager
import com.calvonex.photo.network.HttpCallback
import com.calvonex.photographer.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 *
 * 微信回调界面
 *
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

	// the sign-in chain, disposed at destroy so its callbacks never reach a dead screen
	private var disposable: Disposable? = null

	override fun onResp(resp: BaseResp) {
		// Any result other than ERR_OK closes the screen with no message.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			// 失败, 先不处理
			finish()
			return
		}

		when (resp.transaction) {
			"wx_login" -> {
				if (resp !is SendAuth.Resp) return
				val progressDialog = ProgressDialog.show(this, "",
						getString(R.string.login_ing))
				val api = ApiManager.getInstance()
				// The user info is kept here because registerByWechat replaces it in the stream,
				// but the later avatar step still needs the image URL and nickname.
				var wechatUser = WechatUserinfoBean()
				disposable = api.getWechatToken(resp.code)
						.subscribeOn(Schedulers.io())
						.flatMap {
							api.getWechatUserInfo(it.access_token, it.openid)
						}
						.flatMap {
							wechatUser = it
							api.registerByWechat(it)
						}
						.flatMap {
							// openid is passed as both of the first two arguments.
							api.loginByWechat(it.openid, it.openid, it.unionid)
						}
						.doOnNext { user ->
							api.fetchImageToQiniu(wechatUser.headimgurl, "calvonex-prod")
									.subscribe({
										// The avatar upload has its own subscription, so a failure
										// there is only logged and does not stop the sign-in. The
										// key it returns becomes the avatar passed to
										// updatePhotographerInfo.
										api.updatePhotographerInfo(
												it.key, wechatUser.nickname, user.personality_signature, user.mobile_number, user.serve_areas.map { it.area_id }, HttpCallback()
										)
									}, LogErrorConsumer)
						}
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe({ user ->
							user.auto_login = 1
							progressDialog.dismiss()
							// The user is saved with auto_login set to 1.
							AccountManager.getInstance(PhotoApplication.context).saveUserInfo(user)
							val intent = Intent(this, LoginActivity::class.java)
							intent.putExtra("intent_logined", true)
							startActivity(intent)
							finish()
						}, {
							// An error from any step of the chain ends here.
							progressDialog.dismiss()
							Toast.makeText(this, getString(R.string.wechat_login_fail), Toast.LENGTH_SHORT).show()
							finish()
						})
			}
			"wx_share" -> {
				// Share results only close the screen.
				finish()
			}
		}
	}

	override fun onReq(req: BaseReq?) {

	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
		// This dispatches the intent to this activity's onReq or onResp.
		wxApi.handleIntent(intent, this)
	}

	override fun onDestroy() {
		disposable?.dispose()
		super.onDestroy()
	}
}
