/*
 * Shows a video ad's control overlay, with a donut progress ring, a percent label, mute and close
 * buttons and a loading spinner, over a MediaPlayer it is handed. setAnchorView builds and binds
 * the layout, and setMediaPlayer supplies the player. show attaches the overlay to the anchor and
 * starts a handler loop that calls updateProgress once a second to move the ring, the label, the
 * elapsed time and the VideoTracker quartile flags. The static videoState is shared by every
 * instance and decides whether a tick restarts a paused player or ends the loop. Closing records
 * and reports the close, notifies AdManager and finishes the activity.
 */
package com.dallero.sdk.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.core.AdManager;
import com.dallero.sdk.core.Logger;
import com.dallero.sdk.network.api.events.EventReporter;
import com.dallero.sdk.util.AssetPaths;
import com.dallero.sdk.util.ClickStore;
import com.dallero.sdk.util.ErrorReporter;
import com.dallero.sdk.video.progress.ProgressOverlay;
import com.dallero.sdk.video.tracking.TextFormatter;
import com.dallero.sdk.video.tracking.VideoTracker;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VideoAdView extends FrameLayout {

    /**
     * Created on the constructing thread, so every tick and hide request runs on that thread's
     * looper.
     */
    private Handler handler;
    private ViewGroup anchorView;
    private VideoLayout videoLayout;
    private ProgressOverlay progressOverlay;
    private ImageView muteButton, closeButton;
    private ProgressBar loadingBar;

    private boolean soundEnabled = true;

    private Activity activity;

    /**
     * Set by show when it adds this view to the anchor and cleared by hide; the loop reschedules
     * only while it is true.
     */
    private boolean attached;
    private int adId;
    private int placement;
    private String sessionId;

    private int adPosition;

    private String adunitId;
    private boolean showClose;
    private AdManager adManager;

    private static int videoState;
    MediaPlayer mediaPlayer;
    /**
     * Formatter writes into timeBuilder; both are created in bindLayout, so formatTime needs the
     * content built first.
     */
    Formatter formatter;
    StringBuilder timeBuilder;

    public VideoAdView(Activity activity, int adId, int placement, ADResultListener listener, boolean showClose, int adPosition, String sessionId) {
        this(activity, null, adId, placement, listener, showClose, adPosition, sessionId);
    }

    /**
     * Only stores the ids later sent with the close report; child views stay unbound until
     * setAnchorView builds the content.
     */
    public VideoAdView(Activity activity, AttributeSet attrs, int adId, int placement, ADResultListener listener, boolean showClose, int adPosition, String sessionId) {
        super(activity, attrs);

        this.activity = activity;
        handler = new PlaybackHandler(this);

        this.adId = adId;
        this.showClose = showClose;
        this.placement = placement;
        this.adPosition = adPosition;
        this.sessionId = sessionId;
        videoLayout = null;
        adManager = AdManager.getInstance(this.activity);
    }

    /**
     * Takes the child views from the new layout and wires the buttons; every method that touches
     * these fields needs this to have run.
     */
    private void bindLayout(VideoLayout videoLayout) {
        progressOverlay = videoLayout.getmProgress();
        muteButton = videoLayout.getmMute();
        closeButton = videoLayout.getmClose();
        loadingBar = videoLayout.getLoading();

        muteButton.setOnClickListener(new MuteClickListener());
        closeButton.setOnClickListener(new CloseClickListener());

        // A maximum of 100 lets updateProgress pass its percentage to the ring unchanged.
        progressOverlay.getDonutProgress().setMax(100);

        if (showClose)
            closeButton.setVisibility(View.VISIBLE);
        else
            closeButton.setVisibility(View.INVISIBLE);

        loadingBar.setVisibility(View.INVISIBLE);
        timeBuilder = new StringBuilder();
        formatter = new Formatter(timeBuilder, Locale.getDefault());
    }

    /**
     * Formats the seconds part of a time as two digits.
     *
     * @param timeMs integer time in milliseconds to be formatted
     * @return the seconds as a two-digit {@link String}
     */
    private String formatTime(int timeMs) {
        // Integer division already truncates, so the floor changes nothing: 65432 ms gives 65
        // seconds, and 65 % 60 gives 5.
        int totalSeconds = (int) Math.floor(timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Formatter appends, so clearing the builder first keeps the result to this value alone,
        // "05" for 65432 ms.
        timeBuilder.setLength(0);
        return (formatter.format("%02d", seconds)).toString();
    }

    /**
     * Any exception from the player is reported rather than thrown, so a mute click cannot end the
     * activity.
     */
    private void applyVolume() {
        try {
            if (soundEnabled) {
                mediaPlayer.setVolume(0.8f, 0.8f);
            } else {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
        } catch (Exception e) {
            ErrorReporter.report(activity, e);
        }

    }

    /**
     * Returns the milliseconds left to play, or -1 with no player, in state 6, or when a call
     * throws; the handler loop continues only on values above -1.
     */
    private int updateProgress() {

        if (mediaPlayer != null) {
            int position = -1;
            try {
                // States 3 to 5 and above 7 restart a paused player on every tick; states up to 2
                // and state 7 leave it alone.
                if (videoState > 2 && videoState != 7) {
                    if (videoState == 6)
                        return -1;
                    if (!mediaPlayer.isPlaying())
                        mediaPlayer.start();
                }
                position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (progressOverlay != null && duration > 0) {
                    // Position 15000 ms of a 20000 ms video gives 75.0, and the remaining time
                    // returned below is 5000.
                    float progress = ((float) position / (float) duration * 100.0f);
                    progressOverlay.getDonutProgress().setProgress((int) progress);

                    VideoTracker.setElapsedTime(activity, TextFormatter.formatSeconds(formatTime(position)));
                    // The checks are strict and rerun on each tick: at exactly 75.0 only the
                    // midpoint and first quartile are set.
                    if (progress > 75)
                        VideoTracker.setThirdQuartile(activity, 1);
                    if (progress > 50)
                        VideoTracker.setMidpoint(activity, 1);
                    if (progress > 25)
                        VideoTracker.setFirstQuartile(activity, 1);
                }
                // The label is set even when the duration check skipped the ring; the cast
                // truncates, so 74.9 shows as 74.
                int digitPercent = (int) ((float) position / (float) duration * 100.0f);
                progressOverlay.getDonutPercent().setText(TextFormatter.formatPercent(String.valueOf(digitPercent) + "%"));
                return (duration - position);
            } catch (IllegalStateException e) {
                ErrorReporter.report(activity, e);
            } catch (Exception e) {
                ErrorReporter.report(activity, e);
            }
        }
        return -1;
    }


    public static void setVideoCurrentState(int state) {
        videoState = state;
    }

    protected View createContentView() {
        videoLayout = new VideoLayout(activity);

        bindLayout(videoLayout);

        return videoLayout;
    }

    /**
     * The spinner shows only for a pos of 0 or less: 0 shows it, 1200 hides it.
     */
    public void updateLoading(int pos) {
        loadingBar.setVisibility(View.INVISIBLE);
        if (pos > 0)
            loadingBar.setVisibility(View.INVISIBLE);
        else
            loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first call after setAnchorView refreshes once and adds this view full width at the
     * anchor's bottom; without an anchor it just posts a tick.
     */
    public void show() {
        if (!attached && anchorView != null) {
            updateProgress();

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            anchorView.addView(this, lp);
            attached = true;
        }

        // Posted on every call, also when already attached, so each touch queues another tick.
        handler.sendEmptyMessage(MSG_UPDATE_VIDEO);
    }

    /**
     * attached is cleared even when removal throws, though in that case pending ticks stay queued.
     */
    public void hide() {
        if (anchorView != null) {
            try {
                anchorView.removeView(this);
                handler.removeMessages(MSG_UPDATE_VIDEO);
            } catch (IllegalArgumentException e) {
                Logger.log("<<<------ Exception on Ad : Error 18100 ------>>>", 5);
                ErrorReporter.report(activity, e);
            }

            attached = false;
        }
    }

    public String getAdunitId() {
        return adunitId;
    }

    public ProgressOverlay getmProgress() {
        return progressOverlay;
    }

    /**
     * Rebuilds and rebinds only when a layout already exists; the new layout is not added to this
     * view here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (videoLayout != null) {
            createContentView();
        }
    }

    private static final int MSG_UPDATE_VIDEO = 2;
    private static final int MSG_HIDE_VIEW = 1;

    /**
     * Reads the owner through a weak reference and ignores messages when it is gone or has no
     * player yet.
     */
    private class PlaybackHandler extends Handler {
        private final WeakReference<VideoAdView> ownerRef;

        PlaybackHandler(VideoAdView owner) {
            this.ownerRef = new WeakReference<VideoAdView>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoAdView owner = ownerRef.get();

            if (owner != null && owner.mediaPlayer != null) {
                int pos;

                switch (msg.what) {
                    case MSG_UPDATE_VIDEO:
                        // Keep refreshing once a second while attached and playing
                        pos = owner.updateProgress();
                        // After a non-negative result the next tick is posted 1000 ms later only
                        // while attached and playing, so a pause stops the loop until show posts
                        // again.
                        if (pos > -1) {
                            if (owner.attached && owner.mediaPlayer.isPlaying())
                                sendMessageDelayed(obtainMessage(MSG_UPDATE_VIDEO), 1000);

                        }
                        break;

                    case MSG_HIDE_VIEW:
                        owner.hide();
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Any touch shows the overlay and consumes the event; trackball events below also show it but
     * are passed on by returning false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show();
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        show();
        return false;
    }

    public void setAdunitId(String adunitId) {
        this.adunitId = adunitId;
    }

    /**
     * Must be called before show, with a non-null view. It also builds the content and adds it
     * filling this view, which show adds to the anchor. A second call adds another layout and
     * rebinds the fields.
     */
    public void setAnchorView(ViewGroup view) {
        this.anchorView = view;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(createContentView(), lp);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    private class MuteClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (soundEnabled) {
                    VideoTracker.setMuted(activity, 1);
                    muteButton.setImageURI(Uri.fromFile(AssetPaths.getFile(activity, AssetPaths.MUTED_ICON)));
                } else {
                    VideoTracker.setMuted(activity, 0);
                    muteButton.setImageURI(Uri.fromFile(AssetPaths.getFile(activity, AssetPaths.UNMUTED_ICON)));
                }
                soundEnabled = !soundEnabled;
                applyVolume();
            } catch (Exception e) {
                ErrorReporter.report(activity, e);
            }
        }
    }

    private class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            // The close is stored for this ad id first, and the activity is finished only after
            // the tracker, the event report and the AdManager result.
            new ClickStore(activity).markClosed(adId);

            VideoTracker.setClosed(activity, 1);
            EventReporter.reportVideoClosed(activity, adId, adunitId, placement, adPosition, sessionId);
            adManager.notifyResult(ADResultListener.ADResult.adVideoClosedOnView, sessionId);

            activity.finish();
        }
    }
}
