/*
 * Shows a task invite code received through an intent extra. The user can tap the code to copy it
 * to the clipboard, or share it as a WeChat text message through the WeChat open SDK. Other
 * screens open it with the companion launcher, which stores the code under the same extra key that
 * onCreate reads.
 */
package com.calvonex.photo.activity.Live

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.ImageButton
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.calvonex.photo.R
import com.calvonex.photo.activity.BaseActivity

class TaskInviteCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taskinvite)
        val intent = getIntent()
        // If the extra is missing, this value is null, and passing it to initView's non-null
        // parameter throws.
        val codeString = intent.getStringExtra("intent_taskinvitecode")

        initView(codeString)
    }

    companion object {
        /**
         * @desc 页面跳转
         */
        fun launchTaskInviteCodeActivity(context: Context, inviteCode: String) {
            // This key has to match the one read in onCreate, or the screen gets no code.
            val intent = Intent(context, TaskInviteCodeActivity::class.java).apply {
                putExtra("intent_taskinvitecode", inviteCode)
            }
            context.startActivity(intent)
        }
    }

    private fun initView(codeString: String) {
        findViewById<TextView>(R.id.titlebar_title).setText(R.string.invite_shooting)
        findViewById<ImageButton>(R.id.titlebar_back).setOnClickListener { finish() }

        val code = findViewById<TextView>(R.id.invite_code)
        code.setOnClickListener {
            // The code is copied as plain text with a null label, which replaces whatever the
            // clipboard held before.
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText(null, codeString)
            clipboard.setPrimaryClip(clipData)
            showToast(getString(R.string.copy_to_clipboard))
        }
        code.setText(codeString)


        findViewById<TextView>(R.id.invite_wx).setOnClickListener {
            // A new API instance is created on every tap, using this app id.
            val appId = "YOUR_WECHAT_APP_ID"//微信平台appid
            // 通过WXAPIFactory工厂，获得IWXAPI的实例
            val api = WXAPIFactory.createWXAPI(this, appId)

            // The local function wraps the text in a WXTextObject, puts that in a WXMediaMessage,
            // and sends it as a SendMessageToWX request.
            fun sharetext(text: String) {
                // 初始化一个WXTextObject对象，填写分享的文本内容
                val textObj = WXTextObject()
                textObj.text = text

                // 用WXTextObject对象初始化一个WXMediaMessage对象
                val msg = WXMediaMessage()
                msg.mediaObject = textObj
                // The same text is used as both the content and the description.
                msg.description = text

                // 构造一个Req
                val req = SendMessageToWX.Req()
                // The transaction string tags the request so the matching response can be
                // recognised.
                req.transaction = "wx_share"//与请求属性区分
                req.message = msg
                //分享到朋友还是朋友圈
                req.scene = SendMessageToWX.Req.WXSceneSession//朋友圈：WXSceneTimeline，会话：WXSceneSession，收藏：WXSceneFavorite
                //分享
                api.sendReq(req)
            }
            sharetext(codeString)
        }

    }
}
