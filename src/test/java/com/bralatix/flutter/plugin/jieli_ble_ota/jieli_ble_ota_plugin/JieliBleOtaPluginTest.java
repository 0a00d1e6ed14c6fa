/*
 * Drives the OTA plugin over its channel while the Dart handler set in playTheDevice plays the
 * device and the link. That handler answers each cbWriteData with deviceReply through
 * methodNotifyDataReceived, and it turns the plugin's disconnect and connect requests into
 * methodNotifyDisconnected and methodNotifyConnected calls. As a result, written gathers every
 * byte the plugin sends, and an update runs to its end inside the calls, with each step recorded
 * in dart.heard.
 */
package com.bralatix.flutter.plugin.jieli_ble_ota.jieli_ble_ota_plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralatix.android.app.DartSide;

import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JieliBleOtaPluginTest {

    private static final String OTA = "jieli_ble_ota_plugin";
    /**
     * The connected device as the plugin receives it; its identifier comes back as the address
     * when the plugin asks to reconnect.
     */
    private static final Map<String, String> DEVICE = Map.of("identifier", "00:11:22:33:44:55", "name", "wheel");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DartSide dart;
    /** What the device answers to each write. */
    private byte[] deviceReply = {0};
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    /** The Dart side owns the link: it plays the device and drops or restores the link when asked. */
    @Before
    public void playTheDevice() {
        dart = new DartSide();
        // Records each call as DartSide.hear would, then answers it.
        dart.messenger.setDartHandler(OTA, (call, none) -> {
            dart.heard.add(call);
            switch (call.method) {
                case JieliBleOtaPlugin.cbWriteData:
                    // The reply calls back into the plugin before this write returns, so
                    // BluetoothOTAManager sends its next block inside the same call, nesting one
                    // level for each block.
                    written.writeBytes(call.<byte[]>argument("bytes"));
                    dart.call(OTA, JieliBleOtaPlugin.methodNotifyDataReceived, deviceReply);
                    break;
                case JieliBleOtaPlugin.cbDisconnectLink:
                    dart.call(OTA, JieliBleOtaPlugin.methodNotifyDisconnected, DEVICE);
                    break;
                case JieliBleOtaPlugin.cbConnectLink:
                    // The address and name of the reconnect request are echoed back as identifier
                    // and name.
                    dart.call(OTA, JieliBleOtaPlugin.methodNotifyConnected,
                            Map.of("identifier", call.argument("address"), "name", call.argument("name")));
                    break;
            }
        });
    }

    private MethodCall last() {
        return dart.heard.get(dart.heard.size() - 1);
    }

    @Test
    public void firmwareStateIsBrokenNotBrokenOrFailedWithNoLink() {
        // The call itself is answered, so Dart's await ends.
        assertNull(dart.call(OTA, JieliBleOtaPlugin.methodRequestDeviceFirmwareState, null));
        assertEquals(JieliBleOtaPlugin.cbOnDeviceFirmwareStatusRequestFailed, last().method);
        // With no device connected, BluetoothOTAManager fails with code 1 and sub-code 11; the
        // plugin passes on the sub-code.
        assertEquals(Map.of("error_code", 11), last().arguments);

        dart.call(OTA, JieliBleOtaPlugin.methodNotifyConnected, DEVICE);
        // Reply 1, then 0: a non-zero first byte makes the query succeed, which the plugin reports
        // as broken, and 0 makes it fail, which it reports as not broken.
        for (byte reply = 1; reply >= 0; reply--) {
            deviceReply = new byte[]{reply};
            dart.call(OTA, JieliBleOtaPlugin.methodRequestDeviceFirmwareState, null);
            DartSide.idle();
            assertEquals(JieliBleOtaPlugin.cbOnDeviceFirmwareStatusRequested, last().method);
            assertEquals(Map.of("is_firmware_broken", reply == 1), last().arguments);
        }

        // A drop outside an update asks for no new connection.
        dart.call(OTA, JieliBleOtaPlugin.methodNotifyDisconnected, DEVICE);
        assertEquals(JieliBleOtaPlugin.cbOnDeviceFirmwareStatusRequested, last().method);
    }

    @Test
    public void wholeUpdateWritesTheFirmwareAndEndsInSuccess() throws Exception {
        // 150 bytes with values 0 to 149, so order and gaps show; at 64 bytes per block, that is
        // writes of 64, 64 and 22 bytes.
        byte[] firmware = new byte[150];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        File file = folder.newFile("fw.ufw");
        Files.write(file.toPath(), firmware);
        dart.call(OTA, JieliBleOtaPlugin.methodNotifyConnected, DEVICE);

        // The argument is the bare file path, not a map.
        dart.call(OTA, JieliBleOtaPlugin.methodStart2Ota, file.getPath());
        DartSide.idle();

        // The blocks arrive in order with no gap, so together they equal the file.
        assertArrayEquals(firmware, written.toByteArray());
        // The end runs as a chain: the device's reply after the last block makes the manager drop
        // the link, the drop during an update makes the plugin ask to reconnect, and the device
        // coming back with every byte sent ends the update through onStopOTA.
        List<String> methods = dart.heardMethods();
        int progress = methods.lastIndexOf(JieliBleOtaPlugin.cbOnOtaProgressChanged);
        // The last progress is type 1 at 150 of 150 bytes: 150 * 100 / 150 = 100f.
        assertEquals(Map.of("type", 1, "progress", 100f), dart.heard.get(progress).arguments);
        // The device restarts: the link drops, and Dart is asked to connect again.
        assertEquals(List.of(JieliBleOtaPlugin.cbDisconnectLink, JieliBleOtaPlugin.cbConnectLink,
                JieliBleOtaPlugin.cbOnOtaUpdateSuccess), methods.subList(methods.size() - 3, methods.size()));
        assertEquals(Map.of("address", "00:11:22:33:44:55", "name", "wheel"), dart.heard.get(methods.size() - 2).arguments);
        // cbOnOtaUpdateSuccess carries no arguments.
        assertNull(last().arguments);
    }

    @Test
    public void missingFirmwareFileFailsWithItsCodes() {
        dart.call(OTA, JieliBleOtaPlugin.methodNotifyConnected, DEVICE);

        // The file is never created, so reading it fails with code 2, sub-code 21 and op code 4,
        // which the plugin joins with | into error_code.
        dart.call(OTA, JieliBleOtaPlugin.methodStart2Ota, new File(folder.getRoot(), "none.ufw").getPath());

        assertEquals(JieliBleOtaPlugin.cbOnOtaUpdateFailed, last().method);
        assertEquals(Map.of("error_code", "2|21|4"), last().arguments);
    }

    @Test
    public void anyOtherMethodIsOnlyLogged() {
        // The plugin sends no reply, so DartSide's default "none" comes back, and nothing calls
        // back to Dart; the method is only logged.
        assertEquals("none", dart.call(OTA, "inmotion://jieli_ota/other", null));
        assertTrue(dart.heard.isEmpty());
        assertEquals("onMethodCall: Unknown method call [inmotion://jieli_ota/other].",
                ShadowLog.getLogsForTag("JieliBleOtaPlugin").get(0).msg);
    }
}
