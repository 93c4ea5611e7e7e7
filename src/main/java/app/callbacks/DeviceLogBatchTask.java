package app.callbacks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

import app.sync.ServerSync;
import app.tracking2.RemoteLogsCallback;
import com.synovia.mycartracks.service.RemoteLogsJobService;
import devicelogs.DeviceLogs;
import logging.AppLog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One upload of RemoteLogsJobService: sends the oldest batch of device log lines as a JSON array
 * to DeviceLogs.url with the job's headers and deletes the sent rows. The tasks run one after
 * another on DeviceLogs.executor; after an error the later tasks send nothing. The last task
 * ends the job through the callback (success) or, after an error, schedules the next job and
 * finishes this one.
 */
public final class DeviceLogBatchTask implements Runnable {
    public final int batch;
    public final AtomicInteger sentBatches;
    public final int batchesToSend;
    public final RemoteLogsCallback callback;
    public final AtomicBoolean errorOccurred;
    public final Map<String, String> headers;

    public DeviceLogBatchTask(int batch, AtomicInteger sentBatches, int batchesToSend, RemoteLogsCallback callback,
            AtomicBoolean errorOccurred, Map<String, String> headers) {
        this.batch = batch;
        this.sentBatches = sentBatches;
        this.batchesToSend = batchesToSend;
        this.callback = callback;
        this.errorOccurred = errorOccurred;
        this.headers = headers;
    }

    @Override
    public void run() {
        if (!errorOccurred.get()) {
            try {
                send();
            } catch (Exception e) {
                AppLog.logger.debug("HLCallback.onError(): batch " + batch + ": " + e);
                errorOccurred.set(true);
            }
        }
        if (sentBatches.incrementAndGet() == batchesToSend) {
            if (errorOccurred.get()) {
                RemoteLogsJobService.scheduleRemoteLogsJob(callback.service.context);
                callback.service.jobFinished(callback.jobParams, false);
            } else {
                callback.handleSuccess();
            }
        }
    }

    private void send() throws Exception {
        List<Object[]> logs = DeviceLogs.store.getOldestDeviceLogs();
        if (logs.isEmpty()) {
            return;
        }
        JSONArray lines = new JSONArray();
        for (Object[] log : logs) {
            lines.put(log[1]);
        }
        Request.Builder requestBuilder = new Request.Builder().url(DeviceLogs.url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                requestBuilder.header(header.getKey(), header.getValue());
            }
        }
        requestBuilder.post(RequestBody.create(lines.toString(), MediaType.get("application/json; charset=utf-8")));
        OkHttpClient client = ServerSync.createHttpClient();
        try (Response response = client.newCall(requestBuilder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
        } finally {
            client.dispatcher().executorService().shutdown();
            client.connectionPool().evictAll();
        }
        DeviceLogs.store.deleteDeviceLogs(logs);
        AppLog.logger.debug("device logs batch " + batch + " sent: " + logs.size());
    }
}
