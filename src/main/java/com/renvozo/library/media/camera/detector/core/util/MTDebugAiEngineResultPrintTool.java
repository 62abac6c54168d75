package com.renvozo.library.media.camera.detector.core.util;

import com.renvozo.mtlab.MTAiInterface.MTAiEngineResult;

/**
 * Keeps the text of the last engine result for debug printing.
 */
public class MTDebugAiEngineResultPrintTool {
    private String lastText;

    public void print(MTAiEngineResult result) {
        lastText = DetectorLogUtils.getResultLog(result);
        DetectorLogUtils.printResult(result);
    }

    public String getLastText() {
        return lastText;
    }
}
