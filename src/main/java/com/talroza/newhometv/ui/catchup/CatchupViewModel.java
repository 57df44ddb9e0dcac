/*
 * Downloads a catch-up video and reports how it ended. downloadCatchupVideo builds a deferred task
 * that streams an HTTP GET response into a file in external media storage. The task runs on an
 * RxJava IO thread, and its result is delivered on the main thread. Success becomes a DOWNLOADED
 * status and any thrown error becomes NOT_DOWNLOAD, each paired with the caller's row number and
 * set on downloadFileData. Observers of that LiveData field are the only way the result leaves
 * this class.
 */
package com.talroza.newhometv.ui.catchup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talroza.newhometv.data.model.DownloadFileModel;
import com.talroza.newhometv.data.model.DownloadStatus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Downloads one catch-up video into external media storage. It publishes the outcome on
 * downloadFileData, tagged with the number the caller gave the download.
 */
public class CatchupViewModel extends ViewModel {
    /**
     * Package-private, so classes in this package can observe it; each value pairs a status with
     * the row number given to downloadCatchupVideo.
     */
    MutableLiveData<DownloadFileModel> downloadFileData = new MutableLiveData<>();


    /**
     * The observer that subscribeWith returns is not kept, and this annotation silences the lint
     * warning about the unused result.
     */
    @SuppressLint("CheckResult")
    public void downloadCatchupVideo(Context context, String videoLink, String videoName, int pos) {
        // fromCallable does nothing until subscription, then emits the single value call returns
        // and completes; an exception thrown from call goes to onError instead.
        Observable<DownloadStatus> downloadObservable =
                Observable.fromCallable(new Callable<DownloadStatus>() {
                    public DownloadStatus call() throws Exception {
                        try {
                            URL url = new URL(videoLink);
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.connect();

                            // getExternalMediaDirs gives one directory per shared storage volume;
                            // index 1, when present, is a secondary volume such as a removable
                            // card, otherwise the primary volume is used.
                            File[] listContext = context.getExternalMediaDirs();

                            String pathSDcardAddress;

                            if (listContext.length > 1) {
                                pathSDcardAddress = listContext[1].getAbsolutePath();
                            } else {
                                pathSDcardAddress = listContext[0].getAbsolutePath();
                            }

                            // For a videoName of "news" the file is "news.MP4"; opening a
                            // FileOutputStream on an existing file truncates it, so an earlier
                            // download of the same name is replaced.
                            String nameAll = videoName + ".MP4";
                            File myFile = new File(pathSDcardAddress, nameAll);

                            if (!myFile.exists()) {
                                myFile.createNewFile();
                            }

                            // Both streams are closed when the copy ends, whether it completes or fails.
                            try (FileOutputStream fileOutput = new FileOutputStream(myFile);
                                 InputStream inputStream = urlConnection.getInputStream()) {
                                // Each read may fill fewer than 1024 bytes, so only bufferLength
                                // bytes are written; a 2500-byte body is copied as 1024, 1024 and
                                // 452, and read returns -1 at the end.
                                byte[] buffer = new byte[1024];
                                int bufferLength = 0;

                                while ((bufferLength = inputStream.read(buffer)) != -1) {
                                    fileOutput.write(buffer, 0, bufferLength);
                                }
                            } finally {
                                urlConnection.disconnect();
                            }
                            // Reached only when the copy loop finished without an exception; an
                            // HTTP error status makes getInputStream throw IOException, which ends
                            // in onError.
                            return DownloadStatus.DOWNLOADED;

                        } catch (IOException e) {
                            throw e;
                        }

                    }
                });


        // subscribeOn keeps the network and file work off the main thread, and observeOn brings
        // callbacks back to it, which setValue requires.
        downloadObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<DownloadStatus>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.e("binh", "start download");
                    }

                    @Override
                    public void onNext(DownloadStatus downloadStatus) {
                        // Called once on success, on the main thread. pos lets the observer update
                        // the row that started this download; setValue hands on every result, where
                        // postValue would keep only the last of two arriving together.
                        downloadFileData.setValue(new DownloadFileModel(downloadStatus, pos));
                    }

                    // Any failure (bad URL, connection, HTTP error or file write) is reported as
                    // NOT_DOWNLOAD for the same row, so the observer can leave the downloading
                    // state.
                    @Override
                    public void onError(Throwable e) {
                        Log.e("binh", "onError " + e.getMessage());
                        downloadFileData.setValue(new DownloadFileModel(DownloadStatus.NOT_DOWNLOAD, pos));
                    }

                    @Override
                    public void onComplete() {
                        Log.e("binh", "onComplete ");

                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

}
