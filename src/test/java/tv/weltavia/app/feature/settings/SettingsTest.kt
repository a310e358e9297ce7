package tv.weltavia.app.feature.settings

import java.io.File
import java.net.ServerSocket
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tv.weltavia.app.AppDriver
import tv.weltavia.stub.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @Test
    fun explore() {
        val app = AppDriver.launch()
        app.waitText("我知道了")
        println("---- start: " + app.texts())
        app.click("我知道了")
        app.idle(500)
        println("---- home: " + app.texts())
        app.click("我的")
        app.waitText("设置")
        println("---- mine: " + app.texts())
        app.click("设置")
        app.waitText("自动跳过片头片尾")
        println("---- settings: " + app.texts())
        stub.publishUpdate(10003, "1.0.3", "新版本说明")
        app.click("检查更新")
        app.waitText("发现新版本")
        println("---- update: " + app.texts())
        app.click("立即更新")
        app.until("download", 30) { !app.hasText("下载中") && !app.hasText("正在下载") && (app.hasText("立即安装") || app.hasText("重新下载") || app.hasText("失败")) }
        println("---- downloaded: " + app.texts())
        val client: okhttp3.OkHttpClient = app.singleton("plainClientProvider")
        val url = stub.httpsBaseUrl + "/app/weltavia-1.0.3.apk"
        val t0 = System.currentTimeMillis()
        val r = runCatching { client.newCall(okhttp3.Request.Builder().url(url).build()).execute().use { it.code.toString() + " " + it.body!!.bytes().size } }
        println("okhttp: $r in ${System.currentTimeMillis() - t0} ms")
        r.exceptionOrNull()?.printStackTrace(System.out)
        val r3 = runCatching { okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().use { it.code.toString() + " " + it.body!!.bytes().size } }
        println("fresh okhttp: $r3")
    }

    companion object {
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort })

        @BeforeClass @JvmStatic
        fun startStub() {
            stub.start()
            val trust = File.createTempFile("stub-trust", ".p12").apply { deleteOnExit() }
            stub.writeTrustStore(trust)
            System.setProperty("javax.net.ssl.trustStore", trust.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            AppDriver.pointAt(stub)
            AppDriver.diagnostics = { "stub calls: ${stub.apiCalls}" }
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}
