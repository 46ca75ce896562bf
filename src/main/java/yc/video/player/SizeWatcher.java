package yc.video.player;

public interface SizeWatcher 
{
}
