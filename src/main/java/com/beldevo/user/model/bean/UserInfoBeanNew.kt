package com.beldevo.user.model.bean

import unnamed.JsonUtils
import unnamed.PrefsReader

/**
 * The logged-in cloud user, saved as JSON under the "userInfo" setting.
 */
data class UserInfoBeanNew(var userId: String = "") {
    companion object {
        fun getUserInfo(): UserInfoBeanNew? = JsonUtils.fromJson(PrefsReader.getString("userInfo"), UserInfoBeanNew::class.java)

        val userId: String
            get() = getUserInfo()?.userId ?: ""
    }
}
