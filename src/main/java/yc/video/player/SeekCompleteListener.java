package yc.video.player;

import android.media.MediaPlayer;

// 拖动进度
final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener 
{

    // 初始化拖动事件
    SeekCompleteListener(VideoPlayerView view) 
    {
        videoView = view;
    }

    // 视频拖动完成时不做处理
    public final void onSeekComplete(MediaPlayer mp) 
    {
    }

    final VideoPlayerView videoView;
}
