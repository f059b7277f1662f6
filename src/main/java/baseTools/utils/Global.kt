/*
 * Holds the Cordova interface, plugin, web view and activity as process-wide lateinit state; init
 * must run before any read, since reading an unset lateinit field throws.
 */
package baseTools.utils

import androidx.appcompat.app.AppCompatActivity

import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.CordovaWebView

internal object Global {

    lateinit var cordova: CordovaInterface
    lateinit var cordovaPlugin: CordovaPlugin
    lateinit var webView: CordovaWebView
    lateinit var context: AppCompatActivity

    /**
     * 只需首次初始化
     * @param cordovaPlugin
     */
    fun init(cordovaPlugin: CordovaPlugin) {
        // Only the first call stores anything; later calls, even with another plugin, are ignored.
        if (!::cordova.isInitialized) {
            this.cordovaPlugin = cordovaPlugin
            this.cordova = cordovaPlugin.cordova
            this.webView = cordovaPlugin.webView
            context = cordovaPlugin.cordova.activity
        }
    }

}
