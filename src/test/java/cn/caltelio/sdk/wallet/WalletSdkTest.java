package cn.caltelio.sdk.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.lorvalin.stubserver.ocr.OcrServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.caltelio.sdk.wallet.common.util.FileUtil;
import cn.caltelio.sdk.wallet.core.WalletResultActivity;
import cn.caltelio.sdk.wallet.ocr.IdCardOCRActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletSdkTest {
    /**
     * The stub signs its answers with this key. A screen given another key refuses them, as
     * answerSignedUnderAnotherKeyIsRefused shows.
     */
    private static final String SIGN_KEY = "wallet-key";
    private OcrServer server;
    private String resultInfo;

    @Before
    public void startServer() throws Exception {
        server = new OcrServer(SIGN_KEY);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void readmeExampleScansBothSidesAndReportsTheFront() throws Exception {
        // Answers for the two sides. The result below keeps the name and idNo but not the address.
        server.card(1, Map.of("name", "Li Lei", "idNo", "110101199003074514", "address", "1 Park Road"));
        server.card(2, Map.of("validDate", "2020.01.01-2040.01.01"));
        Context context = RuntimeEnvironment.getApplication();
        String userId = "u1", token = "t1", ocrUrl = server.url(), signKey = SIGN_KEY;

        IWalletCore core = WalletManager.createWalletCore(context);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "idCardOcr");
        parameters.put("thdUserId", userId);
        parameters.put("accessToken", token);
        parameters.put("uploadUrl", ocrUrl);
        parameters.put("sign_key", signKey);
        // The result arrives through this callback once the OCR result reaches
        // WalletResultActivity.
        core.useWallet(parameters, bundle -> resultInfo = bundle.getString("result_info"));

        // Robolectric does not launch started activities. Each screen is built from the intent its
        // starter recorded.
        Activity go = Robolectric.buildActivity(WalletResultActivity.class,
                shadowOf((Application) context).getNextStartedActivity()).setup().get();
        Intent screen = shadowOf(go).getNextStartedActivityForResult().intent;
        IdCardOCRActivity ocr = open(screen);
        scan(ocr);
        TextView title = ocr.findViewById(R.id.capture_title);
        // The second scan must wait until the title asks for the back side, or it would scan the
        // front again.
        waitFor(() -> title.getText().toString().equals(ocr.getString(R.string.id_card_negative_title)));
        scan(ocr);
        waitFor(ocr::isFinishing);
        // Hands the OCR screen's result back to its starter, as the system would.
        shadowOf(go).receiveResult(screen, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());

        JSONObject result = new JSONObject(resultInfo);
        assertEquals("000", result.getString("code"));
        assertEquals("Li Lei", result.getJSONObject("content").getString("name"));
        assertEquals("110101199003074514", result.getJSONObject("content").getString("idNo"));
        // The stub answered with an address, but the result leaves it out.
        assertFalse(result.getJSONObject("content").has("address"));
        assertTrue(go.isFinishing());
    }

    @Test
    public void unrecognizedCardEndsWithTheServersCodeAndNoPictureLeft() throws Exception {
        // No card is registered with the stub, so the scan is not recognized. Afterwards, no
        // picture may remain in storage.
        IdCardOCRActivity ocr = open(screen(SIGN_KEY));
        scan(ocr);
        waitFor(ocr::isFinishing);
        assertEquals("10013", result(ocr).getString("code"));
        assertEquals(0, FileUtil.getStorageDir(ocr).list().length);
    }

    @Test
    public void answerSignedUnderAnotherKeyIsRefused() throws Exception {
        server.card(1, Map.of("name", "Li Lei", "idNo", "110101199003074514"));
        // The stub signs with SIGN_KEY, but the screen checks with another key. This ends in 10012
        // with the network-disconnect text.
        IdCardOCRActivity ocr = open(screen("another-key"));
        scan(ocr);
        waitFor(ocr::isFinishing);
        assertEquals("10012", result(ocr).getString("code"));
        assertEquals(ocr.getString(R.string.network_disconnect), result(ocr).getString("desc"));
    }

    @Test
    public void enableDebugTurnsOnTheScreensInfoLogs() {
        // Debug starts off. Only the screen opened after enableDebug logs its info line, so the
        // count is 1.
        assertFalse(WalletManager.getDebugModel());
        open(screen(SIGN_KEY));
        WalletManager.enableDebug();
        open(screen(SIGN_KEY));
        assertTrue(WalletManager.getDebugModel());
        assertEquals(1, ShadowLog.getLogsForTag("WalletSDK").stream()
                .filter(log -> log.msg.equals("IdCardOCRActivity, init data mUploadUrl is " + server.url() + ".")).count());
    }

    /**
     * The extras useWallet would pass to the OCR screen.
     */
    private Intent screen(String signKey) {
        return new Intent(RuntimeEnvironment.getApplication(), IdCardOCRActivity.class)
                .putExtra("extra_thdUserId", "u1").putExtra("extra_accessToken", "t1")
                .putExtra("extra_uploadUrl", server.url()).putExtra("extra_sign_key", signKey);
    }

    /** Starts the screen and gives its preview a surface, as the host's window would. */
    private static IdCardOCRActivity open(Intent intent) {
        IdCardOCRActivity ocr = Robolectric.buildActivity(IdCardOCRActivity.class, intent).setup().get();
        SurfaceView preview = ocr.findViewById(R.id.capture_preview);
        // The fake surface holder never calls surfaceCreated itself, and the preview needs it to
        // start.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return ocr;
    }

    private static void scan(IdCardOCRActivity ocr) {
        ocr.findViewById(R.id.scan_take_txt).performClick();
        ocr.findViewById(R.id.scan_submit_txt).performClick();
    }

    private static JSONObject result(Activity activity) throws Exception {
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result_info"));
    }

    /**
     * Up to 500 rounds of 20 ms, about 10 s. The sleep lets the network threads answer, and idle
     * runs what they posted.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
