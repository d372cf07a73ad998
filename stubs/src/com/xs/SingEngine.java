/*
 * Stand-in for the SingSound speech-evaluation SDK (com.xs / com.constraint, a vendor SDK that is
 * not served). It is a plain stand-in, not a pronunciation scorer: it records the microphone with
 * AudioRecord into a wav file, plays it back, and answers with a result JSON in the shape the app
 * parses, whose score comes from the recording itself (how much of it is voiced, and its length
 * against the length the reference text needs). Only the members the app calls.
 */
package com.xs;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.OffLineSourceEnum;
import com.constraint.ResultBody;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.EvalReturnRequestIdCallback;
import com.xs.impl.OnRealTimeResultListener;
import com.xs.utils.AiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class SingEngine {
    static final int SAMPLE_RATE = 16000;
    /** Reading one word aloud takes about this long. */
    static final double SECONDS_PER_WORD = 0.6;
    /** A 20 ms frame whose mean amplitude is above this counts as voiced. */
    static final double VOICE_THRESHOLD = 500;
    private static final long MAX_RECORD_MS = 20000;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRealTimeResultListener listener;
    private AudioErrorCallback audioErrorCallback;
    private EvalReturnRequestIdCallback requestIdCallback;
    private String wavPath;
    private boolean openVad;
    private long frontVadTime = 3000;
    private JSONObject startCfg;
    private volatile boolean recording;
    private volatile boolean canceled;
    private Thread recordThread;
    private MediaPlayer player;
    private File lastWav;

    private SingEngine(Context context) {
        this.context = context.getApplicationContext();
        wavPath = AiUtil.getFilesDir(context).getAbsolutePath();
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine(context);
    }

    public void setListener(OnRealTimeResultListener listener) { this.listener = listener; }
    public void setAudioErrorCallback(AudioErrorCallback callback) { audioErrorCallback = callback; }
    public void setEvalReturnRequestIdCallback(EvalReturnRequestIdCallback callback) { requestIdCallback = callback; }
    /**
     * The server type is ignored in this stub, which always records and scores on the device; the
     * SDK uses it to choose between cloud and on-device evaluation.
     */
    public void setServerType(CoreProvideTypeEnum type) { }
    public void setLogLevel(long level) { }
    public void disableVolume() { }
    public void setWavPath(String path) { wavPath = path; }
    /** The last recording's wav file, as the app plays and uploads it; the folder before any recording. */
    public String getWavPath() { return lastWav != null ? lastWav.getAbsolutePath() : wavPath; }
    /**
     * The resource name is ignored in this stub, where the silence check is only a mean-amplitude
     * threshold per 20 ms frame; the SDK loads a voice-detection resource for it.
     */
    public void setOpenVad(boolean open, String resource) { openVad = open; }
    public void setFrontVadTime(long ms) { frontVadTime = ms; }
    public void setServerAPI(String api) { }
    public void setOffLineSource(OffLineSourceEnum source) { }
    public void setNewCfg(JSONObject cfg) { }

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        return new JSONObject().put("appKey", appKey).put("secretKey", secretKey);
    }

    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        return new JSONObject().put("app", new JSONObject().put("userId", userId)).put("request", request);
    }

    public void setStartCfg(JSONObject cfg) { startCfg = cfg; }

    /** The engine is ready at once. */
    public void createEngine() {
        // In this stub onReady is posted at once, with no key check and no engine loading. The SDK
        // reports ready only after its engine has initialised.
        main.post(() -> { if (listener != null) listener.onReady(); });
    }

    public void start() {
        if (recording) return;
        recording = true;
        canceled = false;
        String requestId = UUID.randomUUID().toString();
        main.post(() -> {
            if (requestIdCallback != null) requestIdCallback.onGetEvalRequestId(requestId);
            if (listener != null) listener.onBegin();
        });
        recordThread = new Thread(() -> record(requestId), "SingEngine-record");
        recordThread.start();
    }

    public void stop() {
        recording = false;
    }

    public void cancel() {
        canceled = true;
        recording = false;
    }

    private void record(String requestId) {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int frameBytes = SAMPLE_RATE / 50 * 2;
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, frameBytes * 4));
            audioRecord.startRecording();
        } catch (Exception e) {
            recording = false;
            main.post(() -> { if (audioErrorCallback != null) audioErrorCallback.onAudioError(-1); });
            return;
        }
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] frame = new byte[frameBytes];
        long startedAt = System.currentTimeMillis();
        boolean heardVoice = false;
        boolean frontTimeout = false;
        boolean lengthOut = false;
        while (recording) {
            int read = audioRecord.read(frame, 0, frame.length);
            if (read > 0) {
                pcm.write(frame, 0, read);
                if (meanAmplitude(frame, read) > VOICE_THRESHOLD) heardVoice = true;
            }
            long elapsed = System.currentTimeMillis() - startedAt;
            // Only the front silence timeout is checked in this stub. onBackVadTimeOut,
            // onRealTimeEval, onRecordingBuffer and onUpdateVolume are never called, while the SDK
            // reports buffers and volume as it records.
            if (openVad && !heardVoice && elapsed >= frontVadTime) { frontTimeout = true; break; }
            if (elapsed >= MAX_RECORD_MS) { lengthOut = true; break; }
            if (read <= 0) {
                try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            }
        }
        recording = false;
        audioRecord.stop();
        audioRecord.release();
        byte[] data = pcm.toByteArray();
        File wav = new File(wavPath, requestId + ".wav");
        try {
            writeWav(wav, data);
            lastWav = wav;
        } catch (IOException e) {
            lastWav = null;
        }
        final boolean vadTimeout = frontTimeout;
        final boolean tooLong = lengthOut;
        main.post(() -> {
            if (listener == null) return;
            if (vadTimeout) listener.onFrontVadTimeOut();
            if (tooLong) listener.onRecordLengthOut();
            listener.onRecordStop();
            if (canceled) return;
            try {
                listener.onResult(result(requestId, data, wav));
                listener.onEnd(new ResultBody(0, "success"));
            } catch (JSONException e) {
                listener.onEnd(new ResultBody(-1, e.getMessage()));
            }
        });
    }

    static double meanAmplitude(byte[] pcm, int length) {
        ShortIterator samples = new ShortIterator(pcm, length);
        long sum = 0;
        int count = 0;
        while (samples.hasNext()) {
            sum += Math.abs(samples.next());
            count++;
        }
        return count == 0 ? 0 : (double) sum / count;
    }

    /**
     * 0-100 from the recording: the share of voiced 20 ms frames, and how close the voiced time
     * comes to what the reference text needs.
     */
    static int score(byte[] pcm, String refText) {
        int frameBytes = SAMPLE_RATE / 50 * 2;
        int frames = 0;
        int voiced = 0;
        for (int offset = 0; offset + frameBytes <= pcm.length; offset += frameBytes) {
            byte[] frame = new byte[frameBytes];
            System.arraycopy(pcm, offset, frame, 0, frameBytes);
            frames++;
            if (meanAmplitude(frame, frameBytes) > VOICE_THRESHOLD) voiced++;
        }
        if (frames == 0 || voiced == 0) return 0;
        int words = refText == null || refText.trim().isEmpty() ? 1 : refText.trim().split("\\s+").length;
        double needed = words * SECONDS_PER_WORD;
        double voicedSeconds = voiced * 0.02;
        double lengthScore = Math.min(voicedSeconds, needed) / Math.max(voicedSeconds, needed);
        double voicedShare = Math.min(1.0, voiced / (double) frames * 2);
        return (int) Math.round(100 * (0.6 * lengthScore + 0.4 * voicedShare));
    }

    private JSONObject result(String requestId, byte[] pcm, File wav) throws JSONException {
        JSONObject request = startCfg != null ? startCfg.optJSONObject("request") : null;
        String refText = request != null ? request.optString("refText", "") : "";
        String coreType = request != null ? request.optString("coreType", "") : "";
        int overall = score(pcm, refText);
        JSONObject result = new JSONObject()
                .put("overall", overall)
                .put("pron", overall)
                .put("fluency", new JSONObject().put("overall", overall));
        JSONArray details = new JSONArray();
        if (coreType.startsWith("en.sent")) {
            for (String word : refText.trim().split("\\s+")) {
                if (!word.isEmpty()) details.put(new JSONObject().put("char", word).put("score", overall));
            }
        }
        result.put("details", details);
        return new JSONObject()
                .put("tokenId", requestId)
                .put("refText", refText)
                .put("audioUrl", wav.getAbsolutePath())
                .put("result", result);
    }

    private static void writeWav(File file, byte[] pcm) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
    }

    /** Plays the last recording back. */
    public void playback() {
        stopPlayBack();
        if (lastWav == null) {
            main.post(() -> { if (listener != null) listener.onPlayCompeleted(); });
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(lastWav.getAbsolutePath());
            player.setOnCompletionListener(mp -> {
                stopPlayBack();
                if (listener != null) listener.onPlayCompeleted();
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            stopPlayBack();
            if (listener != null) listener.onPlayCompeleted();
        }
    }

    public void stopPlayBack() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Playback that first stops whatever is playing. */
    public void playWithInterrupt() {
        playback();
    }

    public void deleteSafe() {
        cancel();
        stopPlayBack();
        listener = null;
    }

    private static class ShortIterator {
        private final byte[] data;
        private final int length;
        private int index;

        ShortIterator(byte[] data, int length) {
            this.data = data;
            this.length = length - length % 2;
        }

        boolean hasNext() {
            return index < length;
        }

        short next() {
            short value = (short) ((data[index] & 0xff) | (data[index + 1] << 8));
            index += 2;
            return value;
        }
    }
}
