/*
 * Checks that TeamHeadUtils draws member images into one 48 px avatar, uploads it, and reports the
 * returned URL on the main looper. png writes an 8 by 8 PNG of a distinct solid colour for each
 * member index, so each cell of the composite can be identified by sampling its centre pixel. For
 * each member count, the test queues an upload reply and waits until the callback fires. It then
 * compares the upload body with the file just written and samples pixels of the decoded avatar.
 */
package com.valsalix.code

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import com.valsalix.AppTest
import com.valsalix.AppTest.url
import com.valsalix.bean.network.UploadImageRes.UploadImage01
import com.valsalix.code.util.TeamHeadUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TeamHeadTest {

    private val colors = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN)

    private fun png(i: Int): String {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "member$i.png")
        // Indexing colors limits each case to at most five members.
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(colors[i]) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    @Test
    fun membersAreDrawnIntoOneUploadedAvatar() {
        val server = AppTest.server()
        AppTest.startServices()
        // Members, and the centre of each one's cell in the 48 px avatar (mdpi, spacing 4).
        val cases = mapOf(2 to listOf(13 to 24, 35 to 24), 5 to listOf(10 to 10, 24 to 10, 38 to 10, 10 to 24, 24 to 24))
        for ((n, centres) in cases) {
            server.enqueue(AppTest.proto(UploadImage01.newBuilder().setCode(1).setUrl("http://cdn.example/$n.png").build()))
            var url: String? = null
            TeamHeadUtils.getTeamHeadPath((0 until n).map(::png)) {
                // The callback must be delivered on the main looper, whatever thread did the
                // drawing and upload.
                assertEquals(Looper.getMainLooper(), Looper.myLooper())
                url = it
            }
            AppTest.idleUntil { url != null }

            assertEquals("http://cdn.example/$n.png", url)
            val request = server.takeRequest()
            assertEquals("http://app.example/app/upload/image", request.url)
            // Image files have numeric names, and the largest is taken as the one just written.
            // Its length must equal the uploaded body size.
            val written = File(StoragePaths.imageDir()).listFiles()!!.maxBy { it.name.toLong() }
            assertEquals(written.length(), request.bodySize)
            val bytes = request.body.readByteArray()
            val avatar = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            assertEquals(48, avatar.width)
            centres.forEachIndexed { i, (x, y) -> assertEquals(colors[i], avatar.getPixel(x, y)) }
            // A point near the bottom centre, outside every expected cell, stays fully
            // transparent.
            assertEquals(0, avatar.getPixel(24, 40))
        }
        server.shutdown()
    }
}
