// Stand-in for Tencent's oral-evaluation SDK (TAISDK), which no registry serves: there is no microphone
// or evaluation service here, so a "recording" is a short silent WAV written where asked, and the
// evaluation is a plain made-up score of the reference text.
package com.tencent.taisdk;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/** Records one sentence read aloud and scores it against its text. */
public class TAIOralEvaluation {

    public interface Listener {
        void onEvaluationData(TAIOralEvaluationRet ret);

        void onEvaluationError(String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private String refText, audioPath;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts recording refText read aloud into audioPath. */
    public void startRecordAndEvaluation(String refText, String audioPath) {
        this.refText = refText;
        this.audioPath = audioPath;
    }

    /** Ends the recording; the listener gets its evaluation. */
    public void stopRecordAndEvaluation() {
        final String text = refText, path = audioPath;
        refText = null;
        if (text == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(silentWav(text.length()));
        } catch (IOException e) {
            handler.post(() -> listener.onEvaluationError(e.toString()));
            return;
        }
        final TAIOralEvaluationRet ret = new TAIOralEvaluationRet();
        TAIOralEvaluationSentenceInfo info = new TAIOralEvaluationSentenceInfo();
        info.words = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            info.words.add(new TAIOralEvaluationWord());
        }
        info.pronAccuracy = info.pronFluency = info.pronCompletion = info.suggestedScore = 80 + text.length() % 20;
        ret.sentenceInfoSet = new ArrayList<>();
        ret.sentenceInfoSet.add(info);
        ret.suggestedScore = info.suggestedScore;
        ret.audioPath = path;
        handler.post(() -> listener.onEvaluationData(ret));
    }

    /** Half a second of silence a character, 8 kHz mono 8-bit. */
    static byte[] silentWav(int chars) {
        int n = 4000 * Math.max(1, chars);
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }
}
