package yc.video.player;

import android.view.SurfaceHolder;

// 介质容器的创建与销毁
final class SurfaceCallback implements SurfaceHolder.Callback
{
	
	// 初始化容器，负责视频介质与播放的工作
    SurfaceCallback(VideoPlayerView view)
    {
        videoView = view;
    }

    // 当介质容器发生变化时
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        videoView.surfaceWidth = w;
        videoView.surfaceHeight = h;
        // This is the second half of PreparedListener's wait. It starts only when the player
        // exists, is prepared and the surface matches the video size.
        boolean flag = videoView.mediaPlayer != null && videoView.prepared && videoView.videoWidth == w
                && videoView.videoHeight == h;
        if(flag)
        {
            if(videoView.seekPosition != 0)
            {
                videoView.mediaPlayer.seekTo(videoView.seekPosition);
                videoView.onSeekRestored();
            }
            videoView.mediaPlayer.start();
            if(videoView.mediaController != null)
                videoView.mediaController.show();
        }
    }

    // 创建新的容器，进行视频的相关播放
    public final void surfaceCreated(SurfaceHolder holder)
    {
        videoView.surfaceHolder = holder;
        // The holder is stored first, so openVideo sees the new surface.
        videoView.openVideo();
    }

    // 销毁视频播放内容
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        videoView.surfaceHolder = null;
        if(videoView.mediaController != null)
            videoView.mediaController.hide();
        if(videoView.mediaPlayer != null)
        {
            // Whenever the surface goes away the player is reset and released. A new surface
            // reopens the video through surfaceCreated.
            videoView.mediaPlayer.reset();
            videoView.mediaPlayer.release();
            videoView.onSurfaceReleased();
        }
    }

    // 所属视频视图的引用
    final VideoPlayerView videoView;
}
