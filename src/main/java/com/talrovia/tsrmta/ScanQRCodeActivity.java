package com.talrovia.tsrmta;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scanner's capture screen that TaskArActivity.customScan names; it adds nothing to it.
 */
public class ScanQRCodeActivity extends CaptureActivity {
}
