/*
 * Drives the app under Robolectric against one shared stub server to check the 我的 tab end to end:
 * the signed-in profile, stats and rails, the guest and empty-account cards, the menu rows, the
 * account credential QR code and logout. Each test launches a fresh app through
 * MineSteps.openMine, signed in as demo unless user is null, then taps by visible text and waits
 * for texts to appear. The stub starts once for the class and stops after it, so its users and
 * recorded apiCalls carry across tests. Native graphics mode lets the credential test draw the
 * dialog into a real bitmap.
 */
package tv.weltavia.app.feature.mine

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.data.playback.LocalWatchProgressStore
import tv.weltavia.app.core.data.playback.LocalWatchRecord
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.stub.StubServer

/** The 我的 tab: profile, stats and rails; the guest's cards; the menu; the account credential; logout. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MinePageTest {
    @Test
    fun signedInPageShowsProfileStatsRailsAndOpensAnItem() {
        // With its defaults openMine signs in as demo with demo123 before tapping the tab.
        val app = MineSteps.openMine()
        app.waitText("演示用户")
        // Waiting for the continue-watching label makes sure the rails have loaded before the
        // screen's texts are read.
        app.waitText("看到 第2集 10:00")
        // The texts are joined with | so that the stats below can be checked as one ordered
        // substring, and the joined screen is also the assertion message.
        val screen = app.texts().joinToString("|")
        assertTrue(screen, "账号：demo" in screen)
        // demo: 2 favourites, 1 watched, 1 liked; genres from history + favourites
        assertTrue(screen, "2|追剧|1|看过|1|点赞|偏爱|剧集|电影" in screen)
        listOf("继续观看", "我的追剧", "2 部", "观看历史", "我的点赞", "星海远航").forEach { assertTrue(it, it in screen) }
        // Opening a rail item leaves the page: the detail's 简介 shows and the profile name is gone.
        app.click("星海远航")
        app.waitText("简介")
        assertFalse(app.hasText("演示用户"))
    }

    @Test
    fun guestSeesTheLoginCardThenLocalRecordsAndAFreshUserTheEmptyCard() {
        val app = MineSteps.openMine(user = null)
        app.waitText("登录后同步观看记录，换设备也能接着看")
        assertTrue(app.hasText("去登录"))
        // A guest sees "--" for each count, and dropWhile skips the texts before the first one so
        // the six stats are compared in order.
        assertEquals(listOf("--", "追剧", "--", "看过", "--", "点赞"), app.texts().dropWhile { it != "--" }.take(6))
        // a title watched on this device without an account
        val local: LocalWatchProgressStore = app.singleton("dataStoreLocalWatchProgressStoreProvider")
        // With 300 seconds of progress the label reads "05:00", and the page picks the record up
        // without a reload.
        runBlocking { local.save(LocalWatchRecord(102, "雾城疑案", episodeId = 1022, episodeName = "第2集", progressSeconds = 300, durationSeconds = 1500, updatedAt = 1)) }
        app.waitText("本机观看记录")
        assertTrue(app.hasText("看到 第2集 05:00"))
        // a signed-in account with nothing watched, followed or liked
        app.loginAs("viewer", "viewer123")
        // The tab is left and entered again after the login.
        app.click("首页")
        app.click("我的")
        app.waitText("还没有观影足迹")
        assertFalse(app.hasText("本机观看记录"))
        app.click("去首页逛逛")
        app.waitText("推荐")
        assertFalse(app.hasText("还没有观影足迹"))
    }

    @Test
    fun menuRowsOpenTheirPagesAndSendAGuestToLoginForAccountRows() {
        val app = MineSteps.openMine(user = null)
        app.waitText("消息通知")
        // For a guest, account rows such as 消息通知 and 我的反馈 open the login sheet instead of their
        // page, and 关闭 dismisses it before the next tap.
        app.click("消息通知")
        app.waitText("账号密码登录")
        app.click("关闭")
        app.click("我的反馈")
        app.waitText("账号密码登录")
        app.click("关闭")
        app.click("求片")
        app.waitText("想看的片名")
        app.click("返回")
        app.click("意见反馈")
        app.waitText("反馈内容")
        app.click("返回")
        app.click("在线客服")
        // nextStartedActivity is the intent the click fired, which is a VIEW of the stub's
        // /service address.
        val opened = shadowOf(app.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(stub.baseUrl + "/service", opened.dataString)
        app.click("设置")
        app.waitText("清除缓存")
    }

    @Test
    fun accountCredentialShowsAQrCodeOfTheSignedInAccount() {
        val app = MineSteps.openMine()
        app.waitText("账号凭证")
        app.click("账号凭证")
        app.waitText("账号凭证二维码")
        // The latest dialog is the credential dialog that just opened, and its decor view is drawn
        // at its laid-out size.
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        val bitmap = Bitmap.createBitmap(dialog.width, dialog.height, Bitmap.Config.ARGB_8888).also { dialog.draw(Canvas(it)) }
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // The ARGB pixels go through ZXing's luminance source and hybrid binarizer to
        // QRCodeReader, which throws if it finds no code.
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals("milli:" + stub.qrCredential("demo"), qr.text)
        app.click("关闭")
        assertFalse(app.hasText("账号凭证二维码"))
    }

    @Test
    fun logoutAfterConfirmingReturnsToADeviceLoginAndTheGuestPage() {
        val app = MineSteps.openMine()
        app.waitText("退出登录")
        // The dot is first confirmed while signed in, so its disappearance after logout means
        // something.
        app.until("unread dot on the tab") { MineSteps.mineTabDot(app) }
        app.click("退出登录")
        app.waitText("确定要退出当前账号吗？")
        // Cancelling keeps the session and closes the confirmation.
        app.click("取消")
        assertFalse(app.hasText("确定要退出当前账号吗？"))
        app.click("退出登录")
        // Calls are cleared just before the confirmation, so only the logout's own requests are
        // checked below.
        stub.apiCalls.clear()
        app.click("退出")
        app.waitText("去登录")
        assertFalse(app.hasText("演示用户"))
        assertFalse(app.hasText("退出登录"))
        app.until("no unread dot once signed out") { !MineSteps.mineTabDot(app) }
        // Logout calls login/logout and then login/device, in that order; any other login/ call
        // fails this check.
        assertEquals(listOf("login/logout", "login/device"), stub.apiCalls.filter { it.startsWith("login/") })
        val auth: AuthRepository = app.singleton("sessionManagerProvider")
        assertFalse(auth.session.value.isLoggedIn)
        // After logout the session is no longer logged in but still holds a token.
        assertTrue(auth.session.value.hasToken)
    }

    companion object {
        /**
         * Port 0 lets the system pick a free port, which is released when use closes the socket
         * and before the stub binds it.
         */
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort })

        @BeforeClass @JvmStatic
        fun startStub() {
            AppDriver.serve(stub)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}
