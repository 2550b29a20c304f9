/*
 * Downloads sounds over HTTP on an RxJava io thread and reports progress, completion and errors to
 * a DownloadListener on the Android main thread. startDownload keeps one DownloadTask per sound id
 * in a concurrent map, so asking again for a running id returns the existing task; the entry
 * leaves the map on completion, error or cancel. Each DownloadTask wraps an Observable whose
 * emitter drives downloadFile, which streams the response body to disk while updating a progress
 * field, and then, for sound packages, unzips the file into the package's sounds directory.
 * Cancelling works through the Disposable stored by subscribe, which the read loop polls, so
 * cancel does nothing before subscribe.
 */
package ch.quavivel.relaxsounds.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.functions.Consumer;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import android.content.Context;

import ch.quavivel.relaxsounds.model.Sound;
import ch.quavivel.relaxsounds.model.SoundDownloadable;
import ch.quavivel.relaxsounds.model.SoundPackage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.network.RetrofitFactory;
import app.util.FileCopier;
import timber.log.Timber;
import util.StreamUtils;

public class DownloadManager {

    private final OkHttpClient httpClient;

    private final Context context;

    /**
     * Keyed by sound id and holds only downloads still in flight, so isDownloading and
     * getDownloadProgress answer from this map alone.
     */
    private ConcurrentHashMap<String, DownloadTask> downloads = new ConcurrentHashMap<>();

    private final DownloadListener listener;

    public DownloadManager(final Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;

        // One client is built here and shared by every task, so the dispatcher limits below apply
        // across all downloads of this manager, e.g. a sixth concurrent request waits for one of
        // five to finish.
        httpClient = RetrofitFactory.clientBuilder().build();
        // limit concurrency
        httpClient.dispatcher().setMaxRequests(5);
        httpClient.dispatcher().setMaxRequestsPerHost(5);

    }

    /**
     * The task is registered before subscribe runs, so a repeated startDownload for the same id
     * finds it even before any bytes arrive.
     */
    private DownloadTask createTask(SoundDownloadable sound, boolean tmpFile) {
        DownloadTask task = new DownloadTask(this.context, this.httpClient, sound, tmpFile);
        downloads.put(sound.getId(), task);
        return task;
    }

    private void finishDownload(SoundDownloadable sound) {
        this.handleComplete(sound);
    }

    private void onDownloadError(SoundDownloadable sound, Throwable error) {
        handleError(sound, error);
    }

    private void reportProgress(SoundDownloadable sound, Float progress) {
        this.listener.onProgress(sound, progress);
    }

    /**
     * Logs the error and frees the id first, so a listener that restarts the download from onError
     * gets a new task instead of the failed one.
     */
    private void handleError(final Sound sound, Throwable error) {
        Timber.e(error);
        this.downloads.remove(sound.getId());
        this.listener.onError(sound);
    }

    /**
     * Frees the id before notifying, so isDownloading is already false inside onComplete.
     */
    private void handleComplete(SoundDownloadable sound) {
        this.downloads.remove(sound.getId());
        this.listener.onComplete(sound);
    }

    public DownloadTask download(SoundDownloadable sound) {
        return startDownload(sound, false);
    }

    /**
     * When the id is already in the map, the running task is returned and tmpFile is not applied
     * to it; otherwise a new task is created, registered and subscribed. Callbacks arrive on the
     * main thread, e.g. an emitted 0.5f reaches listener.onProgress(sound, 0.5f).
     */
    public DownloadTask startDownload(final SoundDownloadable sound, boolean tmpFile) {
        if (downloads.containsKey(sound.getId())) {
            return downloads.get(sound.getId());
        }

        DownloadTask task = createTask(sound, tmpFile);

        task.subscribe(
                () -> finishDownload(sound),
                (error) -> onDownloadError(sound, (Throwable) error),
                (progress) -> reportProgress(sound, (Float) progress)
        );
        return task;
    }

    /**
     * Returns 0 both for a sound without a running task and for one whose server sent no content
     * length.
     */
    public float getDownloadProgress(Sound sound) {
        DownloadTask soundDownloadTask = downloads.get(sound.getId());
        if (soundDownloadTask != null) {
            return soundDownloadTask.getProgress();
        }
        return 0;
    }

    public boolean isDownloading(Sound sound) {
        return downloads.containsKey(sound.getId());
    }

    /**
     * The disposed Observable delivers no completion or error, so the listener is not called for a
     * cancelled sound and the map entry is removed here instead.
     */
    public void cancelDownload(Sound sound) {
        DownloadTask task = downloads.get(sound.getId());
        if (task != null) {
            task.cancel();
            downloads.remove(sound.getId());
        }
    }

    static class DownloadTask {

        private final SoundDownloadable downloadable;
        private final boolean useTempFile;
        private final Context context;
        private final OkHttpClient client;

        /**
         * Cold Observable: download runs only when subscribe subscribes to it.
         */
        private final Observable<Object> observable;
        /**
         * Fraction between 0 and 1 of the body written so far, set by downloadFile.
         */
        private float progress;
        /**
         * Set when the read loop sees disposal or an exception occurs; makes the finally block of
         * downloadFile delete the partial target file.
         */
        private boolean cancelled;
        /**
         * Null until subscribe; volatile so the read loop on the io thread sees the value stored
         * by the subscribing thread.
         */
        private volatile io.reactivex.disposables.Disposable disposable;

        public DownloadTask(Context context, OkHttpClient client, SoundDownloadable downloadable, boolean useTempFile) {
            this.context = context;
            this.client = client;
            this.downloadable = downloadable;
            this.useTempFile = useTempFile;

            this.observable = Observable.create(this::download);
        }

        /**
         * Only sound packages are unpacked; a plain sound counts as complete once its file is
         * written.
         */
        private boolean unpackIfNeeded(File tempFile, Consumer onError) {
            boolean completed = true;
            if (downloadable.isSoundPackage()) {
                completed = unpackSoundPackage(tempFile, onError);
            }
            return completed;
        }

        /**
         * Swallows exceptions from the callback, so an emitter call that throws cannot abort the
         * download or cleanup code.
         */
        private void notifySafely(Consumer<Object> callback, Object arg) {
            try {
                callback.accept(arg);
            } catch (Exception ignored) {
            }
        }

        /**
         * Errors from the recursive delete are dropped and the caller carries on.
         */
        private void deleteIfExists(File fileOrDir) {
            if (fileOrDir.exists()) {
                try {
                    FileCopier.deleteRecursively(fileOrDir);
                } catch (IOException ignore) {
                }
            }
        }

        /**
         * Returns true only when a 200 response body was written to targetFile in full. When it
         * returns false because disposable.isDisposed() is true, onError is not called.
         */
        private boolean downloadFile(String source, File targetFile, Consumer<Object> onProgress, Consumer<Object> onError) {
            // Creates missing parent folders so FileOutputStream can open targetFile.
            File parentPath = targetFile.getParentFile();
            if (!parentPath.exists()) {
                parentPath.mkdirs();
            }

            Request request = new Request.Builder()
                    .url(source)
                    .tag(source)
                    .build();

            Response response = null;
            okhttp3.Call call = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                call = client.newCall(request);
                response = call.execute();

                // Only exactly 200 is taken as success; another 2xx code such as 204 falls to the
                // DownloadException branch.
                if (response.isSuccessful() && response.code() == 200) {
                    ResponseBody body = response.body();

                    final byte[] buffer = new byte[4096];
                    long lastProgressReport = 0;
                    // contentLength is -1 when the server sends no length.
                    long fileLength = body.contentLength();
                    long total = 0;

                    inputStream = new BufferedInputStream(body.byteStream(), 8192);
                    outputStream = new FileOutputStream(targetFile);

                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                        // Disposal is checked after each buffer write, so cancel stops the
                        // transfer within one 4096-byte read; returning here skips onError and
                        // lets finally delete the partial file.
                        if (disposable != null && disposable.isDisposed()) {
                            cancelled = true;
                            return false;
                        }
                        total += count;
                        // Fraction of the length from body.contentLength(), e.g. 4096 of 16384 bytes gives
                        // 0.25; 0 while the length is unknown (-1).
                        progress = fileLength > 0 ? (float) total / (float) fileLength : 0;

                        if (System.currentTimeMillis() - lastProgressReport > 16) { // report at most once per frame
                            lastProgressReport = System.currentTimeMillis();
                            notifySafely(onProgress, progress);
                        }
                    }
                    // Flushing and closing here completes the file on disk before unpackIfNeeded
                    // reads it.
                    outputStream.flush();
                    StreamUtils.close(outputStream);
                    StreamUtils.close(inputStream);
                } else if (response.code() == 404) {
                    notifySafely(onError, new FileNotFoundException("Sound download failed with 404: " + source));
                    return false;
                } else {
                    notifySafely(onError, new DownloadException("Got status code " + response.code() + " for url: " + source));
                    return false;
                }
            } catch (Exception ex) {
                cancelled = true;
                if (disposable == null || !disposable.isDisposed()) {
                    notifySafely(onError, new DownloadException(ex));
                }
                return false;
            } finally {
                // release call, response and streams; drop the partial file if cancelled
                try {
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                    if (response != null) {
                        response.close();
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                        StreamUtils.close(outputStream);
                    }
                    if (inputStream != null) {
                        StreamUtils.close(inputStream);
                    }
                    // A non-200 response never opened the file, so only the disposal and exception
                    // paths delete it.
                    if (cancelled) {
                        targetFile.delete();
                    }
                } catch (IOException ex) {
                    Timber.e(ex);
                }
            }
            // Reached only after the 200 path; every other path returns inside try or catch.
            return true;
        }

        /**
         * Progress goes to result.onNext and errors to result.onError. result.onComplete() is called only when
         * both the download and any unpacking succeed; a cancelled download makes none of these
         * calls.
         */
        private void download(ObservableEmitter<Object> result) {
            // With useTempFile the data goes to the same path plus ".tmp", e.g. a/b.zip becomes
            // a/b.zip.tmp.
            final String source = downloadable.getDownloadUrl();
            File targetFile = downloadable.getFile(this.context);
            if (useTempFile) {
                targetFile = new File(targetFile.getAbsolutePath() + ".tmp");
            }

            // result::onNext carries the progress Float, which subscribe hands to the onProgress
            // consumer.
            boolean completed = downloadFile(source, targetFile, result::onNext, error -> result.onError((Throwable) error));
            if (completed) {
                // Unpacking runs only after a full download and uses the written file, temporary
                // or not, as the archive.
                completed = unpackIfNeeded(targetFile, error -> result.onError((Throwable) error));
            }

            if (completed) {
                result.onComplete();
            }

        }

        /**
         * Extracts each entry below targetDirectory in archive order, creating files and folders
         * as it goes; an IOException leaves already written entries in place for the caller to
         * remove.
         */
        private void unzip(File zipFile, File targetDirectory) throws IOException {
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            // The trailing separator keeps siblings out: for target /x/pkg an entry "../pkg2/a"
            // resolves to /x/pkg2/a, which does not start with "/x/pkg/".
            String targetPath = targetDirectory.getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                File newFile = new File(targetDirectory, filename);
                // refuse entries that would end up outside the target directory
                if (!newFile.getCanonicalPath().startsWith(targetPath)) {
                    zis.close();
                    throw new IOException("Zip entry outside target directory: " + filename);
                }
                // Directory entries only create the folder and carry no data.
                if (ze.isDirectory()) {
                    newFile.mkdirs();
                    continue;
                }

                // An archive may hold files in folders that have no entry of their own.
                newFile.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(newFile);
                while ((count = zis.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                zis.closeEntry();
            }
            zis.close();
        }

        /**
         * Unpack the downloaded sound package. Returns true if this was successful.
         */
        private boolean unpackSoundPackage(File tempFile, Consumer onError) {
            // The cast relies on unpackIfNeeded calling this only when isSoundPackage is true.
            SoundPackage soundPackage = (SoundPackage) this.downloadable;

            // Always the non-temporary path from getFile; an empty file is created here after a
            // successful extraction.
            File targetFile = downloadable.getFile(this.context);
            File targetDirectory = soundPackage.getSoundsDirectory(context);
            try {
                // Clearing first means files absent from the new archive do not remain beside its
                // contents.
                deleteIfExists(targetDirectory); // remove old contents
                targetDirectory.mkdirs();

                unzip(tempFile, targetDirectory);
                // Without useTempFile, tempFile and targetFile are the same path, so the archive
                // is deleted here and createNewFile below recreates it empty.
                tempFile.delete();
            } catch (IOException ex) {
                // On failure the archive, the file at targetFile and the partial directory are all
                // removed, and false keeps download from calling onComplete.
                try {
                    notifySafely(onError, ex);
                } catch (Exception ignore) {
                }
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                deleteIfExists(targetDirectory);
                return false;
            }
            // A failing createNewFile is ignored; the method still reports success.
            try {
                targetFile.createNewFile();
            } catch (IOException ex) {
            }

            return true;
        }

        /**
         * Does nothing before subscribe or once disposable.isDisposed() is already true.
         */
        public void cancel() {
            if (disposable == null || disposable.isDisposed()) {
                return;
            }
            // The read loop sees this at its next isDisposed check and stops.
            disposable.dispose();
        }

        float getProgress() {
            return this.progress;
        }

        /**
         * Runs download on the io scheduler and delivers results on the main thread; RxJava takes
         * consumers in the order onNext, onError, onComplete, so onProgress receives the Float
         * values. Each call subscribes again and replaces disposable.
         */
        public void subscribe(io.reactivex.functions.Action onCompleted, Consumer onError, Consumer onProgress) {
            disposable = observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(onProgress, onError, onCompleted);
        }
    }

    /**
     * Its methods are called on the main thread through the task callbacks.
     */
    public interface DownloadListener {
        void onComplete(Sound sound);

        void onProgress(Sound sound, float progress);

        void onError(Sound sound);
    }

    /**
     * Carries non-404 status failures and any exception raised during the transfer.
     */
    public static class DownloadException extends Exception {

        public DownloadException(String msg) {
            super(msg);
        }

        public DownloadException(Throwable cause) {
            super(cause);
        }
    }

}
