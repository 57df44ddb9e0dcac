/*
 * Collects rewind and forward presses into running totals and hands them on in two stages. Each
 * emit method adds to its own total, pushes it into its subject and posts it to the UI LiveData at
 * once. The matching init method subscribes a debounced observer that posts the settled total to
 * the data LiveData and resets the total to zero. Rewind and forward keep separate totals,
 * subjects and observers, so a press of one never clears the other.
 */
package com.talroza.newhometv.ui.tvplaying;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

/**
 * Turns repeated rewind/forward presses into one seek. Each press adds 15000 ms to a running
 * total, and the total is posted right away to rewindUI/forwardUI. The total reaches
 * rewindData/forwardData only after 1000 ms with no further press. For example, three quick presses
 * post 15000, 30000 and 45000 to the UI, but only 45000 to the data.
 */
public class TvPlayingViewModel extends ViewModel {
    /**
     * BehaviorSubject keeps the most recent total, so a press made before the init method runs is
     * still delivered once the observer subscribes.
     */
    private final BehaviorSubject<Integer> rewindSubject = BehaviorSubject.create();
    private final BehaviorSubject<Integer> forwardSubject = BehaviorSubject.create();
    /**
     * Running totals in milliseconds. They grow by REWIND_FORWARD_DURATION per press and go back
     * to zero only when the debounced observer fires, so the first press after a settled seek
     * starts again at 15000.
     */
    private int currentRewind = 0;
    private int currentForward = 0;
    private final int REWIND_FORWARD_DURATION = 15000;
    private final int DEBOUNCE_DURATION = 1000;

    /**
     * The UI fields receive every running total and the data fields only the settled one.
     * postValue may merge several posts made before the main thread runs into the last one.
     */
    public MutableLiveData<Integer> rewindData;
    public MutableLiveData<Integer> rewindUI;
    public MutableLiveData<Integer> forwardUI;
    public MutableLiveData<Integer> forwardData;


    public TvPlayingViewModel() {
        rewindData = new MutableLiveData<>();
        rewindUI = new MutableLiveData<>();
        forwardUI = new MutableLiveData<>();
        forwardData = new MutableLiveData<>();
    }

    /**
     * Each call adds another subscription, and each subscription posts the settled value and
     * clears the total, so calling this twice posts every settled total twice.
     */
    public void initRewindObserver() {
        rewindSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(DEBOUNCE_DURATION, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Integer rewind) {
                        Log.d("binh", rewind.toString());
                        // Resetting here rather than in emitRewindValue lets presses keep adding
                        // until a 1000 ms gap settles the seek.
                        currentRewind = 0;
                        // The debounce delivers on the main thread, where the presses add to the
                        // total, so the clearing cannot race with a press.
                        rewindData.postValue(rewind);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors are only logged. After onError the Rx subscription has ended, so
                        // later presses no longer reach rewindData.
                        Log.e("binh", e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The total is updated before it is pushed, so the subject and rewindUI both see a value that
     * includes this press.
     */
    public void emitRewindValue() {
        currentRewind += REWIND_FORWARD_DURATION;
        Log.d("binh", "currentRewind = " + currentRewind);
        rewindSubject.onNext(currentRewind);
        rewindUI.postValue(currentRewind);
    }

    /**
     * Mirror of initRewindObserver for the forward total; the two debounce timers run
     * independently.
     */
    public void initForwardObserver() {
        forwardSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(DEBOUNCE_DURATION, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Integer forward) {
                        Log.d("binh", forward.toString());
                        // Clearing the total here starts the next burst of forward presses from
                        // zero.
                        currentForward = 0;
                        forwardData.postValue(forward);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("binh", e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Forward counterpart of emitRewindValue; it never touches currentRewind.
     */
    public void emitForwardValue() {
        currentForward += REWIND_FORWARD_DURATION;
        Log.d("binh", "currentForward = " + currentForward);
        forwardSubject.onNext(currentForward);
        forwardUI.postValue(currentForward);
    }
}
