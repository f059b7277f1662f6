/*
 * Provides file-system helpers for directory creation, recursive copy, text reading and writing,
 * recursive deletion and MD5 hashing. Each String overload wraps its path in a File and delegates
 * to the File overload. copy recurses through directories and ends in copyFile, which creates the
 * target's parent directory before streaming 8 KB chunks.
 */
package baseTools.utils

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal object FilesHelper {
    /**
     * 确保目录存在
     * 如果目录不存在则创建
     * @param dirPath
     */
    fun ensureDirectoryExists(dirPath: String) {
        ensureDirectoryExists(File(dirPath))
    }

    /**
     * 确保目录存在
     * 如果目录不存在则创建
     * @param file
     */
    fun ensureDirectoryExists(file: File) {
        // mkdirs also creates any missing parent directories; its boolean result is not checked.
        if (!file.exists() || !file.isDirectory) {
            file.mkdirs()
        }
    }

    /**
     * 复制文件或文件夹
     * @param fromFile 源文件或文件夹
     * @param toFile 目标文件或文件夹
     */
    @Throws(IOException::class)
    fun copy(fromFile: String, toFile: String) {
        copy(File(fromFile), File(toFile))
    }

    /**
     * 复制文件或文件夹
     * @param fromFile 源文件或文件夹
     * @param toFile 目标文件或文件夹
     */
    @Throws(IOException::class)
    fun copy(fromFile: File, toFile: File) {
        // A directory is mirrored by creating toFile and recursing on each child name, so nested
        // folders are copied depth-first; any other source goes to copyFile.
        if (fromFile.isDirectory) {
            ensureDirectoryExists(toFile)
            for (file in fromFile.list()) {
                copy(File(fromFile, file), File(toFile, file))
            }
        } else {
            copyFile(fromFile, toFile)
        }
    }

    /**
     * 复制文件
     * @param fromFile 源文件
     * @param toFile 目标文件
     */
    @Throws(IOException::class)
    fun copyFile(fromFile: String, toFile: String) {
        copyFile(File(fromFile), File(toFile))
    }

    /**
     * 复制文件
     * @param fromFile 源文件
     * @param toFile 目标文件
     */
    @Throws(IOException::class)
    fun copyFile(fromFile: File, toFile: File) {
        // The source is opened first, so a missing source throws before any target directory is
        // created; FileOutputStream truncates an existing target.
        FileInputStream(fromFile).use { inputStream ->
            ensureDirectoryExists(toFile.parentFile!!)
            BufferedOutputStream(FileOutputStream(toFile)).use { outputStream ->
                val buffer = ByteArray(8192)
                var bytesRead: Int

                // 从输入流中读取数据并写入到输出流中
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            }
        }
    }

    /**
     * 读取文件
     * @param filePath 文件路径
     * @return 文件内容
     */
    @Throws(IOException::class)
    fun readFile(filePath: String): String {
        return readFile(File(filePath))
    }

    /**
     * 读取文件
     * @param file 文件
     * @return 文件内容
     */
    @Throws(IOException::class)
    fun readFile(file: File): String {
        // Lines are rejoined with '\n', so '\r\n' endings become '\n', and the final trim also
        // strips leading and trailing whitespace from the whole text.
        return BufferedReader(FileReader(file)).use { reader ->
            val content = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                content.append(line).append("\n")
            }
            content.toString().trim()
        }
    }

    /**
     * 写入文件
     * @param content 文件内容
     * @param filePath 文件路径
     */
    @Throws(IOException::class)
    fun writeFile(content: String, filePath: String) {
        writeFile(content, File(filePath))
    }

    /**
     * 写入文件
     * @param content 文件内容
     * @param file 文件
     */
    @Throws(IOException::class)
    fun writeFile(content: String, file: File) {
        // FileWriter replaces existing content and does not create parent directories, so the
        // parent must already exist.
        BufferedWriter(FileWriter(file)).use { it.write(content) }
    }

    /**
     * 删除文件或文件夹
     * @param directoryPath 文件或文件夹路径
     */
    fun delete(directoryPath: String) {
        delete(File(directoryPath))
    }

    /**
     * 删除文件或文件夹
     * @param directoryFile 文件或文件夹
     */
    fun delete(directoryFile: File) {
        // A missing path returns without doing anything.
        if (!directoryFile.exists()) return

        // Children are removed first because a directory can only be deleted once it is empty.
        if (directoryFile.isDirectory) {
            directoryFile.listFiles()?.forEach { file ->
                delete(file)
            }
        }

        // The item is renamed to its absolute path with System.currentTimeMillis() appended, and
        // the delete is issued on that new path.
        val file = File(directoryFile.absolutePath + System.currentTimeMillis())

        directoryFile.renameTo(file)

        file.delete()
    }

    /**
     * 计算文件MD5
     * @param filePath 文件路径
     * @return 文件的MD5
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun calculateFileHash(filePath: String): String {
        return calculateFileHash(File(filePath))
    }

    /**
     * 计算文件MD5
     * @param file 文件
     * @return 文件的MD5
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun calculateFileHash(file: File): String {
        // MD5 yields 16 bytes, rendered as 32 lowercase hex characters; the finally block closes
        // the stream even if a read throws.
        val digest = MessageDigest.getInstance("MD5")
        val inputStream = FileInputStream(file)
        try {
            val buffer = ByteArray(8192)
            var bytesRead = inputStream.read(buffer)
            while (bytesRead != -1) {
                digest.update(buffer, 0, bytesRead)
                bytesRead = inputStream.read(buffer)
            }
        } finally {
            inputStream.close()
        }
        val hashBytes = digest.digest()
        val hexString = StringBuilder(hashBytes.size * 2)
        for (byte in hashBytes) {
            // %02x formats a Byte as unsigned with a leading zero, so -1 becomes "ff" and 10
            // becomes "0a".
            hexString.append(String.format("%02x", byte))
        }
        return hexString.toString()
    }

}
