/*
 * Handles map SDK status callbacks. A network failure shows a toast, and the permission check
 * records on the application object whether the map key was accepted.
 */
package cn.bralenor.pizza.map;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;

import com.baidu.mapapi.MKGeneralListener;

//常用事件监听，用来处理通常的网络错误，授权验证错误等
public class MyGeneralListener implements MKGeneralListener {
    
    @Override
    public void onGetNetworkState(int iError) {
        // 2：网络连接错误
        if (iError == 2) {
        	DominosApp.showToast(R.string.invoke_failed);
        }
    }

    @Override
    public void onGetPermissionState(int iError) {
        //非零值表示key验证未通过
        if (iError != 0) {
            //授权Key错误：
        	DominosApp.showToast(DominosApp.getInstance().getString(R.string.map_init_failed)
        						+ " Code："+iError);
        	// Both branches set the flag, so a later successful check clears an earlier failure.
        	DominosApp.getInstance().m_bKeyRight = false;
        }else{
        	DominosApp.getInstance().m_bKeyRight = true;
        }
    }
}
