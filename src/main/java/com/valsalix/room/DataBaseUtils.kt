/*
 * Opens the app's Room databases: one app-wide file created lazily on the first getDefult, and one
 * per logged-in user. inital must run first, since open reads the lateinit context and throws if
 * it is unset.
 */
package com.valsalix.room

import android.content.Context
import androidx.room.Room
import com.alibaba.android.arouter.launcher.ARouter
import com.valsalix.base.services.ILoginInfoService

object DataBaseUtils {

    private lateinit var context: Context
    private val appDb by lazy { open("valsalix.db") }
    private var userDb: DataBase? = null
    private var userId: String? = null

    fun inital(ctx: Context) {
        context = ctx
    }

    /** App-wide data. */
    fun getDefult(): DataBase = appDb

    /** The logged-in user's database, reopened when the user changes. */
    @Synchronized
    fun getDBWithUser(): DataBase {
        val id = ARouter.getInstance().navigation(ILoginInfoService::class.java).userId
        // A changed user closes the old file first; e.g. user a, then user b, closes user_a.db and
        // opens user_b.db.
        if (userDb == null || id != userId) {
            userDb?.close()
            userId = id
            userDb = open("user_$id.db")
        }
        return userDb!!
    }

    private fun open(name: String) = Room.databaseBuilder(context, DataBase::class.java, name).build()
}
