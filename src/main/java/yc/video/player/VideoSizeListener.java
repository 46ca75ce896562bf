package yc.video.player;

import android.media.MediaPlayer;

// 视频大小发生变化的事件
final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener 
{

    VideoSizeListener(VideoPlayerView view) 
    {
        videoView = view;
    }

    // 视频大小发生变化时
    public final void onVideoSizeChanged(MediaPlayer mp, int w, int h) 
    {
        // 首先读取视频的宽高
        videoView.videoWidth = mp.getVideoWidth();
        // Both values come from the player, not the callback arguments. A zero in either keeps the
        // previous fixed size.
        videoView.videoHeight = mp.getVideoHeight();
        if(videoView.itemLookup != null) {
            ItemLookup lookup = videoView.itemLookup;
        }
        // 如果视频宽高有效，则重新设置画面大小
        if(videoView.videoWidth != 0 && videoView.videoHeight != 0)
            videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
    }

    // 所属视频视图的引用
    final VideoPlayerView videoView;
}
