/*
 * Extracts files from the installed app package and reads text assets, both through the activity
 * in Global.context, so Global.init must run first. copyAssets walks the package archive and hands
 * each matching entry's stream to writeStreamToFile, which creates parent directories through
 * FilesHelper and streams the bytes to disk.
 */
package baseTools.utils

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.jar.JarFile

import org.apache.cordova.LOG

internal object AssetsHelper {

    /**
     * Entry names are compared to assetsDir as raw prefixes, so assetsDir must use the archive's
     * own path form, such as "assets/www".
     */
    fun copyAssets(assetsDir: String, toDir: String, isOverwrite: Boolean = true) {
        val prefixLength = assetsDir.length

        // sourceDir is the installed package file, a zip archive that opens as a JarFile; the
        // finally block closes it even if a copy throws.
        val sourceFile = JarFile(Global.context.applicationInfo.sourceDir)

        try {
            val entries = sourceFile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()

                if (entry.isDirectory) continue

                if (entry.name.startsWith(assetsDir)) {
                    // For assetsDir "assets/www" (length 10) and entry "assets/www/js/app.js", the
                    // suffix "/js/app.js" is joined onto toDir.
                    val outputFile = PathsHelper.join(toDir, entry.name.substring(prefixLength))

                    val file = File(outputFile)

                    if (file.exists() && !isOverwrite) continue

                    val inputStream: InputStream = sourceFile.getInputStream(entry)
                    writeStreamToFile(inputStream, outputFile)
                }
            }
        } finally {
            sourceFile.close()
        }
    }

    /**
     * Closes inputStream when done, so the caller gives up ownership of it; targetPath must have a
     * parent directory or the !! throws.
     */
    @Throws(IOException::class)
    fun writeStreamToFile(inputStream: InputStream, targetPath: String) {
        val file = File(targetPath)
        FilesHelper.ensureDirectoryExists(file.parentFile!!)

        inputStream.use { input ->
            BufferedOutputStream(FileOutputStream(targetPath)).use { output ->
                val buffer = ByteArray(8192)
                var bytesRead: Int

                // 从输入流中读取数据并写入到文件中
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                }
            }
        }
    }

    /**
     * Returns the asset text with '\n' after every line, the last included; any failure, such as a
     * missing asset, is logged and yields null.
     */
    fun configFromAssets(filePath: String): String? {
        val assetManager = Global.context.resources.assets
        return try {
            val reader = BufferedReader(InputStreamReader(assetManager.open(filePath)))
            val content = StringBuilder()
            var line = reader.readLine()
            while (line != null) {
                content.append(line).append('\n')
                line = reader.readLine()
            }
            reader.close()
            content.toString()
        } catch (e: Exception) {
            LOG.d("baseTools", "Failed to read $filePath from assets", e)
            null
        }
    }

}
