package yc.video.player;

import android.media.MediaPlayer;

// 当视频准备完成之后
final class PreparedListener implements MediaPlayer.OnPreparedListener 
{

    // 保存视频视图的引用
    PreparedListener(VideoPlayerView view) 
    {
        videoView = view;
    }

    // 当视频准备完成之后
    public final void onPrepared(MediaPlayer mp) 
    {
        // 通知视频视图已准备完成
        videoView.onMediaPrepared();
        // 底层监听方处理
        if(videoView.onPreparedListener != null)
            videoView.onPreparedListener.onPrepared(videoView.mediaPlayer);
        // 把媒体控制器装载进来，并准备在界面创建完成之后进行播放
        if(videoView.mediaController != null)
            videoView.mediaController.setEnabled(true);
        // A zero width or height takes the else branch, which seeks and starts without waiting for
        // the surface size.
        videoView.videoWidth = mp.getVideoWidth();
        videoView.videoHeight = mp.getVideoHeight();
        // 如果视频的宽高有效
        if(videoView.videoWidth != 0 && videoView.videoHeight != 0) 
        {
            videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
            // Playback starts here only if the surface already has the video's size. Otherwise
            // SurfaceCallback.surfaceChanged starts it once the fixed size takes effect.
            if(videoView.surfaceWidth == videoView.videoWidth && videoView.surfaceHeight == videoView.videoHeight) 
            {
                // A saved position is restored before any start, and onSeekRestored follows right
                // after the seek.
                if(videoView.seekPosition != 0) 
                {
                    videoView.mediaPlayer.seekTo(videoView.seekPosition);
                    videoView.onSeekRestored();
                }
                if(videoView.startOnPrepare) 
                {
                    videoView.mediaPlayer.start();
                    videoView.onPlaybackStarted();
                    if(videoView.mediaController != null)
                        videoView.mediaController.show();
                } else
                if(!videoView.isPlaying() && (videoView.seekPosition != 0 || videoView.getCurrentPosition() > 0) && videoView.mediaController != null)
                    videoView.mediaController.show(0);
            }
        } else 
        {
            if(videoView.seekPosition != 0) 
            {
                videoView.mediaPlayer.seekTo(videoView.seekPosition);
                videoView.onSeekRestored();
            }
            if(videoView.startOnPrepare) 
            {
                videoView.mediaPlayer.start();
                videoView.onPlaybackStarted();
            }
        }
    }

    // 所属视频视图的引用
    final VideoPlayerView videoView;
}
