/*
 * Wraps PreferencesUtils key-value storage for app-wide flags, the splash page path and per-user
 * run data, all through static companion functions.
 */
package com.dalvomex.business.source

import cn.velrovo.utilscore.utils.PreferencesUtils
import com.dalvomex.business.user.engine.datasoure.local.UserStore

class AppPreferences {

    companion object {
        /**
         * Key constants for the splash entries; the other entries below use inline string keys.
         */
        private val SPLASH_JSON_STRING = "SPLASH_JSON_STRING"
        private val SPLASH_PAGE = "SPLASH_PAGE"

        fun saveSplashJson(json: String) {
            PreferencesUtils.putString(SPLASH_JSON_STRING, json)
        }

        fun saveSplashPage(path: String) {
            PreferencesUtils.putString(SPLASH_PAGE, path)
        }

        fun getSplashPage(): String {
            return PreferencesUtils.getString(SPLASH_PAGE, "")
        }

        /**
         * The key joins a fixed prefix with the current uid, so each user's run data is stored
         * separately and getRunData only finds it while the same uid is active.
         */
        fun saveRunData(runData: String) {
            PreferencesUtils.putString("runpayCampusData" + UserStore.get().getUid(), runData)
        }

        fun setAgreeProtocol(b:Boolean){
            PreferencesUtils.putBoolean("agree_protocol",b)
        }

        fun getAgreeProtocol():Boolean{
            return PreferencesUtils.getBoolean("agree_protocol")
        }

        fun getRunData(): String {
            // Returns an empty string when nothing was saved for the current uid.
            return PreferencesUtils.getString("runpayCampusData" + UserStore.get().getUid(), "")
        }

        fun setIsLogin(isLogin: Boolean) {
            PreferencesUtils.putBoolean("is_login", isLogin)
        }

        fun setShowRunTipsDialog(boolean: Boolean){
            PreferencesUtils.putBoolean("showRunTipsDialog",boolean)
        }

        fun getShowRunTipsDialog():Boolean{
            // Defaults to true, so the tips dialog counts as enabled until
            // setShowRunTipsDialog(false) is stored.
            return PreferencesUtils.getBoolean("showRunTipsDialog",true)
        }
    }
}
