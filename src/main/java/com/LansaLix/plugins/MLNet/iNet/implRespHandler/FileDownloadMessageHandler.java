package com.LansaLix.plugins.MLNet.iNet.implRespHandler;

import com.LansaLix.plugins.MLNet.iNet.async.AsyncAbsHttpResponseHandler;
import com.LansaLix.utils.MLLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * Writes the response body to dstFile, reporting onProgress(downloaded, total) as it goes and then
 * onSuccess(path of dstFile).
 */
public class FileDownloadMessageHandler extends AsyncAbsHttpResponseHandler {
    private static final String TAG = "FileDownload";
    private final String saveName;
    private final File dstFile;

    public FileDownloadMessageHandler(String saveName, File dstFile) {
        this.saveName = saveName;
        this.dstFile = dstFile;
    }

    @Override
    protected void sendSuccessMessage(HttpEntity entity) throws IOException {
        long totalSize = entity.getContentLength();
        InputStream is = entity.getContent();
        FileOutputStream fos = new FileOutputStream(dstFile);
        try {
            byte[] buffer = new byte[4096];
            long downloadedSize = 0;
            int len;
            while (!isCanced() && (len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                downloadedSize += len;
                sendProgressMessage(downloadedSize, totalSize);
            }
        } finally {
            fos.close();
            is.close();
        }
        MLLog.i(TAG, saveName + " saved to " + dstFile.getAbsolutePath());
        sendSuccessMessage(dstFile.getAbsolutePath());
    }
}
