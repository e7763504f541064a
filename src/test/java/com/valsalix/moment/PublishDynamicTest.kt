/*
 * Robolectric tests for publishing a moment: text only, album photos, a camera video, permission
 * prompts, sensitive text and rejected uploads. Each test logs in as user u1, waits until the
 * sensitive word service knows "badword", and listens on the event bus for the two success tags.
 * Pictures come in through the real flow: the add tile opens a menu, the publish screen starts
 * AlbumActivity for a result, the album's own system request is answered with file URIs, and the
 * album's result is handed back. Each media file is uploaded one request at a time before the
 * publish request. Each file's content is its own name, so every upload body shows which file it
 * carried.
 */
package com.valsalix.moment

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.valsalix.AppTest
import com.valsalix.AppTest.url
import com.valsalix.base.storage.MmkvHelper
import com.valsalix.bean.login.SysUserBean
import com.valsalix.bean.moment.PhotoBean
import com.valsalix.bean.network.NoDataRes.NoData01
import com.valsalix.bean.network.PublishDynamicDto.PublishDynamicDto01
import com.valsalix.bean.network.UploadFileRes.UploadFileRes01
import com.valsalix.code.component.video.VideoViewActivity
import com.valsalix.code.util.IllegalTextService
import com.valsalix.code.util.permission.ThreadUtil
import com.valsalix.moment.publish.PhotoLisEditActivity
import com.valsalix.moment.publish.PublishDynamicActivity
import com.valsalix.photo.AlbumActivity
import com.valsalix.widght.ToolbarWidget
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PublishDynamicTest {
    private lateinit var server: MockWebServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Collects the payloads of both success events in the order they arrive: a string for a
     * published moment, an int for a video.
     */
    private val events = ArrayList<Any>()
    private val listener = object {
        @Subscriber(tag = "publish_dynamic_success") fun published(s: String) { events.add(s) }
        @Subscriber(tag = "moment_video_send_succes") fun video(n: Int) { events.add(n) }
    }

    @Before
    fun start() {
        server = AppTest.server()
        AppTest.startServices()
        AppTest.login(SysUserBean().apply { userId = "u1"; token = "t" })
        // Waits until the service recognises "badword", so the sensitive text checks in the tests
        // see it.
        AppTest.idleUntil { IllegalTextService.isReplaceContext2("badword") }
        EventBus.getDefault().register(listener)
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(listener)
        server.shutdown()
    }

    private fun open() = Robolectric.buildActivity(PublishDynamicActivity::class.java).setup().get()

    private fun tile(a: PublishDynamicActivity, i: Int): View {
        // The main looper is drained first so the RecyclerView has laid out its holders; the !!
        // fails if a position was never bound.
        shadowOf(Looper.getMainLooper()).idle()
        return a.binding.rvPhotos.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Relies on the toolbar being the first child of the layout root.
     */
    private fun toolbar(a: Activity) =
        (a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ToolbarWidget

    private fun count(a: PublishDynamicActivity) = a.binding.rvPhotos.adapter!!.itemCount

    /**
     * Writes the file's name as its content, so an upload body can be matched to its file.
     */
    private fun file(name: String) = File(app.cacheDir, name).apply { writeText(name) }

    private fun upload(code: Int, url: String = "") = AppTest.proto(UploadFileRes01.newBuilder().setCode(code).setData(url).build())

    private fun published(code: Int = 1) = AppTest.proto(NoData01.newBuilder().setCode(code).build())

    /** Add tile, then camera (0) or album (1); answers what AlbumActivity starts; returns its result to [a]. */
    private fun pick(a: PublishDynamicActivity, choice: Int, answer: (Intent) -> Intent) {
        // The last tile is the add tile; with two photos the count is 3 and it sits at position 2.
        tile(a, count(a) - 1).performClick()
        (a.selWindow.contentView as ViewGroup).getChildAt(choice).performClick()
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(1005, request.requestCode)
        // The album may add only what is left of four; with one photo already picked it must ask
        // for 3.
        if (choice == 1) assertEquals(4 - a.photoBeanList.size, request.intent.getIntExtra("count", 0))
        val album = Robolectric.buildActivity(AlbumActivity::class.java, request.intent).setup().get()
        val system = shadowOf(album).nextStartedActivityForResult.intent
        // Answers the system picker the album started with RESULT_OK and the test's intent.
        shadowOf(album).receiveResult(system, Activity.RESULT_OK, answer(system))
        AppTest.idleUntil { album.isFinishing }
        // Forwards the album's own result code and data to the publish screen under the original
        // request.
        shadowOf(a).receiveResult(request.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
    }

    private fun pickPhotos(a: PublishDynamicActivity, vararg names: String) = pick(a, 1) {
        val uris = names.map { Uri.fromFile(file(it)) }
        // The first URI starts the ClipData and the rest are added as items, as a multi-select
        // result would arrive.
        Intent().apply { clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } } }
    }

    private fun publish(a: PublishDynamicActivity, text: String) {
        a.binding.etContent.setText(text)
        a.binding.btnPublish.performClick()
    }

    private fun takePublish(): PublishDynamicDto01 {
        // Waits up to five seconds and fails with the !! if no publish request came.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("http://app.example/app/moment/publish", request.url)
        return PublishDynamicDto01.parseFrom(request.body.readByteArray())
    }

    @Test
    fun textOnlyIsPublishedAndTheScreenCloses() {
        val a = open()
        a.binding.etContent.setText("hello")
        // The counter shows the text length against a limit of 255.
        assertEquals("5/255", a.binding.tvCount.text.toString())
        server.enqueue(published())
        a.binding.btnPublish.performClick()
        AppTest.idleUntil { a.isFinishing }
        val dto = takePublish()
        assertEquals("hello", dto.content)
        assertEquals("u1", dto.userId)
        assertEquals(0, dto.imagesCount)
        // A text-only publish posts only the string event, with an empty payload.
        assertEquals(listOf<Any>(""), events)
    }

    @Test
    fun twoAlbumPhotosAreUploadedThenPublishedWithTheirUrls() {
        val a = open()
        pickPhotos(a, "p1.jpg", "p2.jpg")
        // Two photos plus the add tile.
        assertEquals(3, count(a))
        server.enqueue(upload(1, "http://cdn/1"))
        server.enqueue(upload(1, "http://cdn/2"))
        server.enqueue(published())
        publish(a, "two")
        AppTest.idleUntil { a.isFinishing }
        for (name in listOf("p1.jpg", "p2.jpg")) {
            // Uploads arrive one per photo, in the order picked.
            val up = server.takeRequest()
            assertEquals("http://app.example/app/moment/upload", up.url)
            assertEquals(name, up.body.readUtf8())
        }
        assertEquals(listOf("http://cdn/1", "http://cdn/2"), takePublish().imagesList)
    }

    @Test
    fun aCameraVideoReplacesThePhotosAndIsPublishedAsVideo() {
        // With every permission granted, the camera entry goes straight on to the album.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // The stored video count is 2, so the video event after publishing must carry 3.
        MmkvHelper.mmkv.encode("u1/moment_video_num", 2)
        val a = open()
        pickPhotos(a, "p1.jpg")
        pick(a, 0) { chooser ->
            val video = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
            val out = video.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            File(app.cacheDir, out.lastPathSegment!!).writeText("movie")
            Intent()
        }
        // The video replaces the earlier photo and leaves a single tile.
        assertEquals(1, count(a))
        server.enqueue(upload(1, "http://cdn/v"))
        server.enqueue(published())
        publish(a, "")
        AppTest.idleUntil { a.isFinishing }
        assertEquals("movie", server.takeRequest().body.readUtf8())
        assertEquals("http://cdn/v", takePublish().video)
        assertEquals(listOf<Any>(3), events)
    }

    @Test
    fun theCameraAsksForStorageThenCameraPermission() {
        val a = open()
        tile(a, 0).performClick()
        (a.selWindow.contentView as ViewGroup).getChildAt(0).performClick()
        // Storage is asked for before the camera, each through its own permission screen.
        for (first in listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)) {
            val ask = shadowOf(app).nextStartedActivity
            val wanted = ask.getStringArrayExtra("permissions")!!
            assertEquals(first, wanted[0])
            val dialog = Robolectric.buildActivity(ThreadUtil.PermissionActivity::class.java, ask).setup().get()
            shadowOf(app).grantPermissions(*wanted)
            // Zeros in the results array are PackageManager.PERMISSION_GRANTED for every
            // permission.
            dialog.onRequestPermissionsResult(1, wanted, IntArray(wanted.size))
        }
        assertEquals(AlbumActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun sensitiveOrEmptyTextSendsNothing() {
        val a = open()
        a.binding.etContent.setText("a badword")
        assertEquals(View.VISIBLE, a.binding.tvSensitiveTip.visibility)
        // Sensitive text shows the tip and makes the button not clickable.
        assertTrue(!a.binding.btnPublish.isClickable)
        // performClick still reaches the listener, which answers with the sensitive words toast.
        a.binding.btnPublish.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.res_there_are_sensitive_words), ShadowToast.getTextOfLatestToast())
        // Blank text hides the tip and also sends nothing.
        publish(a, "  ")
        assertEquals(View.GONE, a.binding.tvSensitiveTip.visibility)
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
        assertTrue(!a.isFinishing)
    }

    @Test
    fun aFailedUploadShowsTheErrorAndKeepsTheScreen() {
        val a = open()
        pickPhotos(a, "p1.jpg")
        server.enqueue(MockResponse().setResponseCode(500))
        publish(a, "x")
        // The failure is shown as a toast whose view is an ImageView.
        AppTest.idleUntil { ShadowToast.getLatestToast()?.view is ImageView }
        // Only the one upload was tried, with no publish request after it.
        assertEquals(1, server.requestCount)
        assertTrue(!a.isFinishing)
        assertNull(a.viewmodel.networkStatus.value)
    }

    @Test
    fun photosRejectedAsSensitiveAreDroppedAndMoreCanBePicked() {
        val a = open()
        pickPhotos(a, "p1.jpg", "p2.jpg")
        // The first photo is rejected with code 2 and the second accepted; with a rejection no
        // publish request follows.
        server.enqueue(upload(2))
        server.enqueue(upload(1, "http://cdn/2"))
        publish(a, "x")
        AppTest.idleUntil { count(a) == 2 }
        assertEquals(app.getString(R.string.res_sensitive_words), ShadowToast.getTextOfLatestToast())
        // The rejected p1 is dropped and p2 stays.
        assertEquals("p2.jpg", File(a.photoBeanList.single().url!!).readText())
        pickPhotos(a, "p3.jpg")
        tile(a, 1).performClick()
        val editor = Robolectric.buildActivity(PhotoLisEditActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // After picking p3 there are two photos, and tapping tile 1 opens the editor on the second
        // of two.
        assertEquals("2/2", toolbar(editor).tvCen.text.toString())

        server.enqueue(upload(2))
        server.enqueue(upload(2))
        publish(a, "x")
        // Both uploads rejected leave only the add tile.
        AppTest.idleUntil { count(a) == 1 }
        publish(a, "")
        // Two uploads in each round make four requests; the final empty publish must send nothing
        // more.
        repeat(4) { server.takeRequest() }
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun deletingInThePhotoAndVideoViewersUpdatesTheList() {
        val a = open()
        pickPhotos(a, "p1.jpg", "p2.jpg")
        tile(a, 1).performClick()
        val editor = Robolectric.buildActivity(PhotoLisEditActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        // The toolbar's right icon deletes the photo opened from tile 1, leaving p1.
        toolbar(editor).ivRight1.performClick()
        assertEquals(2, count(a))
        assertEquals("p1.jpg", File(a.photoBeanList.single().url!!).readText())

        // The list is switched to a single video by hand so the video viewer's delete can be
        // checked.
        a.isVideo = true
        a.photoBeanList = arrayListOf(PhotoBean(2, file("v.mp4").path))
        a.notifyAdapter()
        tile(a, 0).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, intent.component!!.className)
        val viewer = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup().get()
        toolbar(viewer).ivRight1.performClick()
        assertEquals(0, a.photoBeanList.size)
        server.enqueue(published())
        publish(a, "t")
        AppTest.idleUntil { a.isFinishing }
        // With the list emptied the moment goes out as text only, so the string event fires and no
        // video count.
        assertEquals(listOf<Any>(""), events)
    }
}
