package com.telriren;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.location.LocationManager;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Table of reflective call targets. Each entry pairs a binary class name, a method name and
 * parameter types with a numeric id, and find() maps a signature string back to that id.
 */
public final class ReflectiveEntry {

    /**
     * Filled once by the static initializer below. find() scans it in list order, so the first
     * matching entry wins.
     */
    public static final ArrayList<ReflectiveEntry> m_entries = new ArrayList<>();
    public final HashMap<String, Object> m_printJsonObject;
    public int m_id;
    public String m_class_name;
    public String m_method_name;
    public Class[] m_arg_type;
    /**
     * The id is what find() reports. It is independent of the entry's position in m_entries, and
     * ids need not be contiguous.
     */
    public ReflectiveEntry(int id, String class_name, String member_name, Class[] arg_type){
        m_printJsonObject = new HashMap<>();
        this.m_id = id;
        this.m_class_name = class_name;
        this.m_method_name = member_name;
        this.m_arg_type = arg_type;
    }
    static{
        // Class.getName() gives binary names, so nested classes appear with '$', as in
        // "android.provider.Settings$System". Strings passed to find() must use the same form.
        m_entries.add(new ReflectiveEntry(0,Settings.System.class.getName(),decode("4e47546262435e424c",0x6f),new Class[]{
                ContentResolver.class,
                java.lang.String.class
        }));
        m_entries.add(new ReflectiveEntry(1,SharedPreferences.Editor.class.getName(),decode("59474365654459454b",0x68),new Class[]{
                java.lang.String.class,
                java.lang.String.class
        }));
        // An empty Class array describes a no-argument method. Its joined parameter string is "",
        // which every string contains, so only the class and method name decide the match.
        m_entries.add(new ReflectiveEntry(3,TelephonyManager.class.getName(),decode("4e1f0c3a3b0a0c0d0c06161a0a2630",0x37),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(4,TelephonyManager.class.getName(),decode("4e03103924060a557e3a190e0616",0x2b),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(5,TelephonyManager.class.getName(),decode("4e56456475474b5e527879",0x7e),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(6,TelephonyManager.class.getName(),decode("4e5f4c7f645b575b757155587f6645525a4a",0x77),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(7,TelephonyManager.class.getName(),decode("4e1300362b152f27060a191c332a091e1606",0x3b),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(8,TelephonyManager.class.getName(),decode("4e283b10013b2932373302063031302c211a1036",0x0),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(9,TelephonyManager.class.getName(),decode("4e1e0d26370d1f0401053823090b0f09070120331014",0x36),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(10,TelephonyManager.class.getName(),decode("4e1605332e10362b010307010f09283b181c",0x3e),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(11,TelephonyManager.class.getName(),decode("4e0211243807010b312d0915",0x2a),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(12,TelephonyManager.class.getName(),decode("4e2a391203392b3035311705213d",0x02),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(13,TelephonyManager.class.getName(),decode("4e52416776595070735c52454d5651",0x7a),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(14,TelephonyManager.class.getName(),decode("4e02113021131f0a06363c091203161317333317011a0601",0x2a),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(15,WifiInfo.class.getName(),decode("4e27341c092707002533323325",0x0f),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(16,WifiInfo.class.getName(),decode("4e0a193531392d081e1f1e08",0x22),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(17,WifiInfo.class.getName(),decode("4e50437552485f",0x78),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(18,WifiInfo.class.getName(),decode("4e0d1e391e0f1502",0x25),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(19,WifiManager.class.getName(),decode("4e6172544f62636865747e656244446b6a",0x49),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(20,WifiManager.class.getName(),decode("4e1c0f2e32150d27391617",0x34),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(21,WifiManager.class.getName(),decode("4e1a093f281a17242f0e1e01001f",0x32),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(22,java.net.NetworkInterface.class.getName(),decode("4e54476c7d47554e4b4f74714c47414251545040",0x7c),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(23,Proxy.class.getName(),decode("4e40537e655e45",0x68),new Class[]{
                Context.class
        }));
        m_entries.add(new ReflectiveEntry(24,Proxy.class.getName(),decode("4e3122170c2e35",0x19),new Class[]{
                Context.class
        }));
        m_entries.add(new ReflectiveEntry(25,System.class.getName(),decode("4e504376704f4d4745545f",0x78),new Class[]{
                java.lang.String.class
        }));
        m_entries.add(new ReflectiveEntry(26,PackageManager.class.getName(),decode("4e73604c566c76647c717866534073797b77735a5e7d79",0x5b),new Class[]{
                java.lang.String.class,
        }));
        m_entries.add(new ReflectiveEntry(27,PackageManager.class.getName(),decode("4e11023722111b1915113f341b1a",0x39),new Class[]{
                java.lang.String.class,
                int.class
        }));
        m_entries.add(new ReflectiveEntry(28,PackageManager.class.getName(),decode("4e55466a704a50425a575e566366555f5d515541",0x7d),new Class[]{
                int.class
        }));
        m_entries.add(new ReflectiveEntry(29,File.class.getName(),decode("4e64775345777a657f67775357737a",0x4c),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(30,ActivityManager.class.getName(),decode("4e0f1c2b2a160d0a0a043e381f1515",0x27),new Class[]{
                int.class
        }));
        m_entries.add(new ReflectiveEntry(31,ComponentName.class.getName(),decode("4e51427762515b595551787c5f5b",0x79),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(32,Modifier.class.getName(),decode("401235271d15171b",0x22),new Class[]{
                int.class
        }));
        m_entries.add(new ReflectiveEntry(33,Debug.class.getName(),decode("403a1701273732202237110c21202b26373121",0x0a),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(34,android.os.Process.class.getName(),decode("440d302014",0x33),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(35,TimeZone.class.getName(),decode("4e46556277527c6d44515255",0x6e),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(36,TimeZone.class.getName(),decode("4e352607203030052028303e23",0x1d),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(37,Locale.class.getName(),decode("4e7b68415476706b6d7f7b",0x53),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(38,Intent.class.getName(),decode("4e190a263c010a1001",0x31),new Class[]{
                java.lang.String.class
        }));
        // Ids 39, 2 and 63 are registered only below API 28. On newer devices find() never returns
        // them.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            m_entries.add(new ReflectiveEntry(39, Intent.class.getName(), decode("4e5340606c5d5742", 0x7b), new Class[]{
                    java.lang.String.class
            }));
            m_entries.add(new ReflectiveEntry(2, decode("48404559524942050e5312326545485e47726d52505a5849524359", 0x65), decode("4e4a59", 0x62), new Class[]{
                    java.lang.String.class,
                    java.lang.String.class
            }));
            m_entries.add(new ReflectiveEntry(63, decode("482c29353e252e69623f7e5e092924322b1e013e3c3634253e2f35", 0x09), decode("4e0417", 0x2c), new Class[]{
                    java.lang.String.class
            }));
        }
        m_entries.add(new ReflectiveEntry(40,Intent.class.getName(),decode("4e6c7f58436e6d676a61455362687d",0x44),new Class[]{
                java.lang.String.class,
                boolean.class
        }));
        m_entries.add(new ReflectiveEntry(41,Intent.class.getName(),decode("4e584b6c61574b7a67565c49",0x70),new Class[]{
                java.lang.String.class,
                byte.class
        }));
        m_entries.add(new ReflectiveEntry(42,Intent.class.getName(),decode("4e4457617d415b40777b4a4055",0x6c),new Class[]{
                java.lang.String.class,
                short.class
        }));
        m_entries.add(new ReflectiveEntry(43,Intent.class.getName(),decode("4e0c1f3925071d393302081d",0x24),new Class[]{
                java.lang.String.class,
                char.class
        }));
        m_entries.add(new ReflectiveEntry(44,Intent.class.getName(),decode("4e11022e3409222e1f1500",0x39),new Class[]{
                java.lang.String.class,
                int.class
        }));
        m_entries.add(new ReflectiveEntry(45,Intent.class.getName(),decode("4e37240d16343c1708393326",0x1f),new Class[]{
                java.lang.String.class,
                long.class
        }));
        m_entries.add(new ReflectiveEntry(46,Intent.class.getName(),decode("4e495a796148455e7a76474d58",0x61),new Class[]{
                java.lang.String.class,
                float.class
        }));
        m_entries.add(new ReflectiveEntry(47,Intent.class.getName(),decode("4e5043627948455c5b726f5e5441",0x78),new Class[]{
                java.lang.String.class,
                double.class
        }));
        m_entries.add(new ReflectiveEntry(48,Intent.class.getName(),decode("4e03102626071a0608233c0d0712",0x2b),new Class[]{
                java.lang.String.class
        }));
        m_entries.add(new ReflectiveEntry(49,Display.class.getName(),decode("4e3320120f3c212d",0x1b),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(50,Display.class.getName(),decode("4e5d4e637253515043",0x75),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(51,BluetoothAdapter.class.getName(),decode("4e081b3f2f0a1c1d1c0a",0x20),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(52,Settings.Secure.class.getName(),decode("4e1b083e3e1f021e10",0x33),new Class[]{
                ContentResolver.class,
                java.lang.String.class
        }));
        m_entries.add(new ReflectiveEntry(53,ActivityManager.class.getName(),decode("4e66755d4c6c66796f54436c6d",0x4e),new Class[]{
                ActivityManager.MemoryInfo.class
        }));
        m_entries.add(new ReflectiveEntry(54,StatFs.class.getName(),decode("4e35260119343b3f0f0d2428",0x1d),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(55,StatFs.class.getName(),decode("4e1003243c111e1a2a28010d3b31131b",0x38),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(56,StatFs.class.getName(),decode("4e7665425a77787c5c586e6f6e",0x5e),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(57,StatFs.class.getName(),decode("4e3221061e333c38181c2a2b2a08133139",0x1a),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(58,StatFs.class.getName(),decode("4e20331715352a272f212c2b050c212e2a3a",0x08),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(59,StatFs.class.getName(),decode("4e081b3f3d1d020f070904032d240906021235290b03",0x20),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(60,Location.class.getName(),decode("4e4350796c545c5c405040",0x6b),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(61,Location.class.getName(),decode("4e46557c67454d4a59455545",0x6e),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(62,InetAddress.class.getName(),		decode("405d786447585544454f6d624751505147",0x6d),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(64,LocationManager.class.getName(),decode("4e07143d2817023a20041d1c2726090710180304",0x2f),new Class[]{
                java.lang.String.class
        }));
        m_entries.add(new ReflectiveEntry(65,Camera.class.getName(),decode("5a4641747247434f5c4273614d5c515747",0x7a),new Class[]{
                SurfaceTexture.class
        }));
        m_entries.add(new ReflectiveEntry(66,Camera.class.getName(),decode("5a3433060035313d2e3016002f222c21202a1e1c3f3e081531222135",0x08),new Class[]{
                Camera.PreviewCallback.class
        }));
        // The binary name of byte[] is "[B", so the signature string must carry that form for this
        // entry to match.
        m_entries.add(new ReflectiveEntry(67,Camera.class.getName(),decode("48656047426d606e636268495773606377",0x4a),new Class[]{
                byte[].class
        }));
        m_entries.add(new ReflectiveEntry(68,Camera.class.getName(),decode("5a505762645155594a5472644b464845444e",0x6c),new Class[]{
                Camera.PreviewCallback.class
        }));
        m_entries.add(new ReflectiveEntry(69,Camera.class.getName(),decode("5a4c4b617b516c615d417e784d494556486e78575a54595852",0x70),new Class[]{
                Camera.PreviewCallback.class
        }));
        m_entries.add(new ReflectiveEntry(70,Camera.class.getName(),decode("5d657a7e45497a67717767",0x5a),new Class[]{
                Camera.ShutterCallback.class
        }));
        m_entries.add(new ReflectiveEntry(71,Camera.class.getName(),decode("5a54464055777144404c5f41",0x79),new Class[]{
        }));
        m_entries.add(new ReflectiveEntry(72,Camera.class.getName(),decode("5a0c0b3e380d0905160829370019061702",0x30),new Class[]{
                SurfaceHolder.class
        }));
        // Same class and method name as id 74. Only the parameter list tells the two entries
        // apart, so their parameter strings must stay distinct.
        m_entries.add(new ReflectiveEntry(73,CameraManager.class.getName(),decode("46777d63454a64607f7b",0x42),new Class[]{
                java.lang.String.class,
                CameraDevice.StateCallback.class,
                Handler.class
        }));
        m_entries.add(new ReflectiveEntry(74,CameraManager.class.getName(),decode("46414b55737c5256494d",0x74),new Class[]{
                java.lang.String.class,
                Executor.class,
                CameraDevice.StateCallback.class
        }));
        m_entries.add(new ReflectiveEntry(75,CaptureRequest.Builder.class.getName(),decode("480e0b3b3e181e091a",0x21),new Class[]{
                Surface.class
        }));
        m_entries.add(new ReflectiveEntry(76,CaptureRequest.Builder.class.getName(),decode("4b515a434e",0x6c),new Class[]{
        }));
    }
    // Hex-decodes str, then XOR-chains each byte with the previous decoded byte and a key derived from state.
    public static String decode(String str, int state){
        // An empty input fails at cypherTexts[0] with an index exception, which is caught below,
        // so the result is "".
        try {
            // An odd-length input drops its final hex digit.
            int length = str.length()/2;
            // Only lowercase hex digits are looked up here.
            String strChar = "0123456789abcdef";
            char[] charArray = str.toCharArray();
            byte[] cypherTexts = new byte[length];
            for (int i = 0; i < length; i++) {
                int start = i*2;
                cypherTexts[i] = (byte) ((strChar.indexOf(charArray[start]) << 4)
                        | strChar.indexOf(charArray[start+1]));
            }
            // Worked example: state 0x6f gives key 0x6f ^ 0x2a = 0x45.
            byte key = (byte) (state ^ 0x2a);
            // The first byte uses the fixed mask 0x29. Every later byte is the previous decoded
            // byte XOR the cipher byte XOR key. With state 0 (key 0x2a) and cipher bytes 0x10,
            // 0x20: first = 0x10 ^ 0x29 = 0x39, second = 0x39 ^ 0x20 ^ 0x2a = 0x33.
            byte last = (byte) (cypherTexts[0] ^ 0x29);
            cypherTexts[0] = last;
            // The chain makes each output byte depend on every earlier one. Changing one cipher
            // byte alters all bytes after it, so encoded strings cannot be edited piecewise.
            for(int i=1;i<length;i++){
                last = (byte) (last ^ cypherTexts[i] ^ key);
                cypherTexts[i] = last;
            }

            // Any decoding failure falls through to return "". An entry built with an empty name
            // matches on class and parameters alone in find(), because contains("") is always
            // true.
            String ret = new String(cypherTexts, "UTF-8");
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    @Override
    public final String toString(){
        JSONObject jsonObject = new JSONObject(m_printJsonObject);
        decode("417a7d795b556c617a766a2e6060",0x57);
        jsonObject.toString();
        return jsonObject.toString();
    }
    /**
     * Returns the id of the first entry whose class name, method name and joined parameter type
     * names all occur somewhere in str, or -1 if none does. Matching is by substring: a name that
     * is a prefix of another can match the longer one, and the parts need not appear in order. A
     * null str throws NullPointerException.
     */
    public static int find(String str) {
        for (ReflectiveEntry entry : m_entries) {
            // An entry with a null class or method name makes contains throw NullPointerException.
            // Only fully constructed entries should be placed in m_entries.
            if (str.contains(entry.m_class_name) && str.contains(entry.m_method_name)) {
                StringBuilder param_arg = new StringBuilder();
                for (Class arg_type_class : entry.m_arg_type) {
                    if (param_arg.length() > 0) {
                        // The separator goes only between type names, never before the first. One
                        // parameter gives just its name, and two give name, separator, name.
                        param_arg.append(decode("05", 0x0e));
                    }
                    param_arg.append(arg_type_class.getName());
                }
                // The whole joined parameter list must appear as one contiguous substring. A str
                // that names the same types in another order or with other separators does not
                // match.
                if (str.contains(param_arg.toString())) {
                    return entry.m_id;
                }
            }
        }
        return -1;
    }

    /**
     * Leaves the id at 0 and the names and types null. An instance built this way must not be
     * added to m_entries, because find() would throw on it.
     */
    public ReflectiveEntry() {
        m_printJsonObject = new HashMap<>();
    }
}
