package cn.caltelio.sdk.wallet.ocr;

import java.io.Serializable;

/**
 * What one capture pass hands to the next in the intent ("key_scan_bean"); the screen keeps no
 * fields in it.
 */
public class OcrBean implements Serializable {
}
