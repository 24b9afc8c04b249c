/*
 * Fills the page from two sources: the phone number from AccountManager during initView, and the
 * nickname from AssistantApi.getUserInfo during loadData, so the name appears only once that reply
 * arrives. A tap on the avatar opens the system content picker. The picked image is copied into a
 * cache file and uploaded, and it is shown in the avatar view only when the upload succeeds.
 * Deleting the account goes through a confirmation dialog, then the server call, and only then
 * logout and closing the page.
 */
package com.zenvivo.tellus.view.activity.mine

import account.AccountManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView
import app.net.assistant.ApiCallback
import app.net.assistant.AssistantApi
import com.zenvivo.tellus.bean.assistant.UploadPictureResponse
import com.zenvivo.tellus.view.activity.replyCallback
import com.zenvivo.tellus.view.base.BaseActivity
import com.zenvivo.tellus.view.dialog.CommonAlertDialog
import io.aigaia.call.R
import org.json.JSONObject
import java.io.File

/**
 * The user's own information: phone and name, a new avatar picked from the gallery and
 * uploaded, and deleting the account.
 */
class PersonalInformationActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_personal_information

    override fun initView() {
        setActionBarTitle(R.string.personal_info_title)
        findViewById<TextView>(R.id.tv_personal_phone).text = AccountManager.getPhoneNumber()
        findViewById<ImageView>(R.id.iv_personal_avatar).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_AVATAR)
        }
        findViewById<TextView>(R.id.tv_personal_delete).setOnClickListener { confirmDelete() }
    }

    override fun loadData() {
        // The nickname is read from data.nickname; if the reply or its data object is missing, the
        // text is set to null and the TextView shows nothing.
        AssistantApi.getUserInfo(replyCallback { reply ->
            findViewById<TextView>(R.id.tv_personal_name).text = reply?.optJSONObject("data")?.optString("nickname")
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Results for another request code, a cancelled pick, or a result without a URI are
        // ignored.
        if (requestCode != REQUEST_AVATAR || resultCode != RESULT_OK || uri == null) return
        // The same cache file name is used each time, so a new pick overwrites the previous copy.
        val file = File(cacheDir, "avatar.jpg")
        // A null stream ends the method before any upload; both use blocks close their streams
        // even if the copy throws.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return
        AssistantApi.uploadPicture(file, object : ApiCallback<UploadPictureResponse?>() {
            override fun onSuccess(json: JSONObject?, response: UploadPictureResponse?) {
                // The avatar is decoded from the local copy; the upload response body is not read.
                findViewById<ImageView>(R.id.iv_personal_avatar).setImageBitmap(BitmapFactory.decodeFile(file.path))
            }
        })
    }

    private fun confirmDelete() {
        val dialog = CommonAlertDialog.newInstance(getString(R.string.personal_delete_title), getString(R.string.personal_delete_content))
        // Only the confirm action is given. The account is removed on the server first, and logout
        // with finish run inside the callback built by replyCallback, so the local session is
        // cleared only after the server answers.
        dialog.setListeners({
            AssistantApi.deleteCompanyUser(replyCallback {
                AccountManager.logout(true)
                finish()
            })
        })
        dialog.show(supportFragmentManager, "DeleteAccountDialog")
    }

    companion object {
        /**
         * Shared by the picker launch and the check in onActivityResult.
         */
        private const val REQUEST_AVATAR = 2001
    }
}
