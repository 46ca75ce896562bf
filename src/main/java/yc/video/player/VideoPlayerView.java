/*
 * Plays a video URI on a SurfaceView through a MediaPlayer. setVideoUri stores the address, and
 * openVideo builds a fresh player only once both the URI and a surface holder exist, then prepares
 * it asynchronously. Helper listener objects are each constructed with this view, and its
 * package-private fields and hook methods such as onMediaPrepared hold the state they can update.
 * Until the prepared flag is set, start records a pending request and the query methods return
 * defaults.
 */
package yc.video.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.IOException;

// 视频播放视图：介质容器创建之后，用 MediaPlayer 打开视频地址进行播放
public class VideoPlayerView extends SurfaceView
{

    public VideoPlayerView(Context context)
    {
        super(context);
        this.context = context;
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    // 设置视频地址，介质容器已存在时立即打开
    public void setVideoUri(Uri uri)
    {
        videoUri = uri;
        // Clears the pending start request and saved seek position so neither carries over from a
        // previous URI.
        startOnPrepare = false;
        seekPosition = 0;
        // The constructor never sets surfaceHolder, so while it is null this only stores the URI;
        // openVideo must run again once the holder is assigned.
        openVideo();
        requestLayout();
        invalidate();
    }

    // 打开视频：注册各个监听，并异步准备播放
    void openVideo()
    {
        if(videoUri == null || surfaceHolder == null)
            return;
        // Resets and releases the previous player first, so only one native player is held and
        // each open gets a new instance.
        if(mediaPlayer != null)
        {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try
        {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            // prepared stays false until onMediaPrepared, so start, isPlaying and
            // getCurrentPosition leave the player alone while prepareAsync is pending.
            prepared = false;
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            bufferPercent = 0;
            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once: completion goes to preparedListener, and later failures reach
            // errorListener rather than these catch blocks.
            mediaPlayer.prepareAsync();
        }
        catch(IOException e)
        {
            // mediaPlayer is already the new, unprepared instance here, so the listeners receive
            // it rather than null.
            onOpenFailed(e);
        }
        catch(IllegalArgumentException e)
        {
            onOpenFailed(e);
        }
    }

    // 打不开视频时按播放出错处理，错误未被处理则当作播放结束
    private void onOpenFailed(Exception e)
    {
        Log.w(logTag, "Unable to open content: " + videoUri, e);
        // A false result means the error went unhandled, so completion runs as though playback had
        // ended.
        if(!errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0))
            completionListener.onCompletion(mediaPlayer);
    }

    // 开始播放，尚未准备好时等准备完成后再播放
    public void start()
    {
        if(mediaPlayer != null && prepared)
        {
            mediaPlayer.start();
            startOnPrepare = false;
        } else
        {
            // Not ready yet: the request stays in startOnPrepare until onPlaybackStarted or a
            // later successful start clears it.
            startOnPrepare = true;
        }
    }

    public boolean isPlaying()
    {
        // Returns false before preparation instead of querying a player that is still preparing.
        if(mediaPlayer != null && prepared)
            return mediaPlayer.isPlaying();
        return false;
    }

    public int getCurrentPosition()
    {
        if(mediaPlayer != null && prepared)
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    // 视频准备完成
    void onMediaPrepared()
    {
        prepared = true;
    }

    // 已开始播放
    void onPlaybackStarted()
    {
        startOnPrepare = false;
    }

    // 已跳到保存的进度
    void onSeekRestored()
    {
        seekPosition = 0;
    }

    // 介质容器销毁后播放器已释放
    void onSurfaceReleased()
    {
        // Only drops the reference, so the next openVideo creates a player without resetting or
        // releasing this one again.
        mediaPlayer = null;
    }

    String logTag = "VideoView";
    Context context;
    private Uri videoUri;
    SurfaceHolder surfaceHolder;
    MediaPlayer mediaPlayer;
    MediaController mediaController;
    ItemLookup itemLookup;
    int videoWidth;
    int videoHeight;
    int surfaceWidth;
    int surfaceHeight;
    int seekPosition;
    int bufferPercent;
    boolean startOnPrepare;
    boolean prepared;
    /**
     * Caller-supplied listeners, kept apart from the internal listener objects below.
     */
    MediaPlayer.OnCompletionListener onCompletionListener;
    MediaPlayer.OnErrorListener onErrorListener;
    MediaPlayer.OnPreparedListener onPreparedListener;
    /**
     * Each internal listener is created once per view and attached again to every new MediaPlayer
     * in openVideo.
     */
    private final PreparedListener preparedListener = new PreparedListener(this);
    private final VideoSizeListener videoSizeListener = new VideoSizeListener(this);
    private final CompletionListener completionListener = new CompletionListener(this);
    private final ErrorListener errorListener = new ErrorListener(this);
    private final BufferingListener bufferingListener = new BufferingListener(this);
    private final SeekCompleteListener seekCompleteListener = new SeekCompleteListener(this);
    private final SurfaceCallback surfaceCallback = new SurfaceCallback(this);
}
