package tv.weltavia.app

import java.io.File
import java.net.ServerSocket
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tv.weltavia.stub.StubServer

/**
 * The start: MainActivity through the committed component, startup gate against the stub, home tab.
 * This class is also the README's start command: it prints the screen's text and writes target/screenshots/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    @Test
    fun startsIntoTheHomeTabWithContentFromTheStub() {
        val app = AppDriver.launch()
        // the channel tabs come from the stub's site menus; the splash ad and the site notice come over the home tab
        app.closeStartupLayers()
        // the recommend page's floors come from the stub's movie/navBlock
        app.waitText("焦点推荐")
        show(app, "home")
    }

    @Test
    fun errorPageWhenTheBackendIsDownAndRetryReachesHome() {
        stub.stop()
        val app = AppDriver.launch()
        try {
            app.waitText("重试")
            show(app, "startup-error")
        } finally {
            stub.start()
        }
        app.click("重试")
        app.waitText("首页", seconds = 40)
    }

    private fun show(app: AppDriver, name: String) {
        println("---- screen: $name ----\n" + app.texts().joinToString("\n"))
        app.screenshot(File("target/screenshots/$name.png"))
    }

    companion object {
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort })

        @BeforeClass @JvmStatic
        fun startStub() {
            AppDriver.serve(stub)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}
