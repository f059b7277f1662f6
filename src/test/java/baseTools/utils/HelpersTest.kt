/*
 * Tests the shared helpers: path joining, file writing, reading, hashing, copying and deleting,
 * JSON parsing through toJson, copying assets out of the package file, and HttpHelper's blocking,
 * callback and suspending GETs. JUnit creates a new instance for each test, so each test gets its
 * own temporary directory. The HTTP test runs a JDK HttpServer whose answer echoes a request
 * header, which lets it check that headers are sent and that a missing header comes back as
 * "null".
 */
package baseTools.utils

import com.sun.net.httpserver.HttpServer
import cordovahost.CordovaHost
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val dir = Files.createTempDirectory("helpers").toFile()

    @Test
    fun pathsFilesAndJson() {
        // join keeps one slash between parts, drops a trailing one and always starts with "/":
        // "a/", "/b", "/" gives "/a/b".
        assertEquals("/a/b", PathsHelper.join("a/", "/b", "/"))
        assertEquals("/tmp/x/y.txt", PathsHelper.join("/tmp/", "x", "y.txt"))

        val source = File(dir, "src/sub/abc.txt")
        FilesHelper.ensureDirectoryExists(source.parentFile!!)
        FilesHelper.writeFile("abc", source.path)
        // writeFile takes a path string or a File; readFile trims the text, so "  one\ntwo \n"
        // reads back as "one\ntwo".
        FilesHelper.writeFile("  one\ntwo \n", File(dir, "src/lines.txt"))
        assertEquals("one\ntwo", FilesHelper.readFile(File(dir, "src/lines.txt").path))
        // calculateFileHash returns 32 lowercase hex digits for the file's content, taking a File
        // or a path, as the comparison of the copy below shows.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FilesHelper.calculateFileHash(source))

        // copy copies the contents of src into a target it creates, parents included, so
        // src/sub/abc.txt ends up at copy/deep/sub/abc.txt.
        FilesHelper.copy(File(dir, "src").path, File(dir, "copy/deep").path)
        assertEquals("abc", FilesHelper.readFile(File(dir, "copy/deep/sub/abc.txt")))
        FilesHelper.copyFile(source.path, File(dir, "single/abc.txt").path)
        assertEquals(FilesHelper.calculateFileHash(source), FilesHelper.calculateFileHash(File(dir, "single/abc.txt").path))
        FilesHelper.delete(File(dir, "copy").path)
        FilesHelper.delete(File(dir, "single"))
        // Both deletes removed directories that still held files, leaving only src in the test
        // directory.
        assertEquals(listOf("src"), dir.list()!!.toList())

        // toJson ignores surrounding spaces and returns null for blank or malformed text, and for
        // a type argument the parsed value is not, as with String.
        assertEquals(1, "{\"a\":1}".toJson<JSONObject>()!!.getInt("a"))
        assertEquals(2, " [1,2] ".toJson<JSONArray>()!!.length())
        assertNull("  ".toJson<JSONObject>())
        assertNull("{a:".toJson<JSONObject>())
        assertNull("{}".toJson<String>())
    }

    @Test
    fun assetsAreCopiedOutOfThePackageFile() {
        val apk = File(dir, "app.apk")
        ZipOutputStream(apk.outputStream()).use { zip ->
            for ((name, text) in listOf("assets/www/index.html" to "<p>", "assets/www/js/a.js" to "a()", "res/x.xml" to "<x/>")) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
            }
        }
        val application = RuntimeEnvironment.getApplication()
        // The helper reads assets out of the file at sourceDir, so it is pointed at the zip above.
        application.applicationInfo.sourceDir = apk.path
        // Global is initialised before any AssetsHelper call.
        Global.init(CordovaHost(application).add(CordovaPlugin(), "Assets"))

        val out = File(dir, "out")
        FilesHelper.ensureDirectoryExists(out)
        FilesHelper.writeFile("kept", File(out, "index.html"))
        // With false as the third argument the existing index.html is kept and only missing files
        // are written. The "assets/www/" prefix is dropped, so assets/www/js/a.js lands at
        // out/js/a.js.
        AssetsHelper.copyAssets("assets/www/", out.path, false)
        assertEquals("kept", FilesHelper.readFile(File(out, "index.html")))
        assertEquals("a()", FilesHelper.readFile(File(out, "js/a.js")))
        assertFalse(File(out, "x.xml").exists())
        // Without the flag, existing files are overwritten.
        AssetsHelper.copyAssets("assets/www/", out.path)
        assertEquals("<p>", FilesHelper.readFile(File(out, "index.html")))
        assertNull(AssetsHelper.configFromAssets("www/missing.json"))
    }

    @Test
    fun urlsAreFetchedBlockingWithACallbackAndSuspended() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val found = exchange.requestURI.path == "/menu"
            val body = "menu for ${exchange.requestHeaders.getFirst("Token")}".toByteArray()
            exchange.sendResponseHeaders(if (found) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/menu"
            val headers = JSONObject().put("Token", "t1")
            val data = HttpHelper.get(url, headers)
            assertTrue(data.success)
            assertEquals("menu for t1", data.response!!.body!!.string())
            val missing = HttpHelper.get(url + "x")
            assertFalse(missing.success)
            // A 404 still gives a response with its code but marks the data as failed; its
            // response is closed since its body is never read.
            assertEquals(404, missing.response!!.code)
            missing.response!!.close()

            assertEquals("menu for null", runBlocking { HttpHelper.getContentString(url) })

            val answers = mutableListOf<String>()
            val done = CountDownLatch(3)
            HttpHelper.get(url, headers) { answers.add("${it.success} ${it.response!!.body!!.string()}"); done.countDown() }
            // Opens a socket on a free port and closes it at once, so usually nothing listens on
            // that port when the request runs.
            val closedPort = ServerSocket(0).use { it.localPort }
            HttpHelper.get("http://127.0.0.1:$closedPort/menu") { answers.add("${it.success} ${it.response!!.code} ${it.err != null}"); done.countDown() }
            HttpHelper.get(url + "x") { answers.add("${it.success} ${it.response!!.code} ${it.err != null}"); done.countDown() }
            assertTrue(done.await(10, TimeUnit.SECONDS))
            // The callbacks may arrive in any order, so they are compared as a set. A refused
            // connection gives code 0 with an error, while a 404 gives its code and no error.
            assertEquals(setOf("true menu for t1", "false 0 true", "false 404 false"), answers.toSet())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aMalformedUrlFailsTheBlockingGet() {
        // A malformed URL makes the blocking GET report failure instead of throwing, and makes the
        // suspending call return null.
        val data = HttpHelper.get("not a url")
        assertFalse(data.success)
        assertNull(runBlocking { HttpHelper.getContentString("not a url") })
    }
}
